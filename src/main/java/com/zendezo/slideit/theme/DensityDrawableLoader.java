/*
 * Decodes theme images from streams or file paths into drawables, using the image density given at
 * construction and the screen dpi read from the display metrics. decodeStream lets BitmapFactory
 * rescale the pixels from one density to the other. loadFromStream keeps the pixels as decoded and
 * only sets the density the drawable reports its size against. Each load closes the stream it was
 * given and returns null on any failure instead of throwing.
 */
package com.zendezo.slideit.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class DensityDrawableLoader extends DrawableLoader {

	private int density = 240;
	/**
	 * Screen dpi from the display metrics; stays 0 if the metrics are null.
	 */
	private int densityDpi = 0;

	public DensityDrawableLoader(Resources r, int drawableDensity, int deviceDensity) {
		super();
		density = drawableDensity;
		targetDensity = deviceDensity;
		DisplayMetrics metrics = r.getDisplayMetrics();
		if (metrics != null) {
			densityDpi = metrics.densityDpi;
		}
	}

	public Drawable decodeStream(InputStream ins, Resources r) {
		Drawable drawable = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inDither = false;
			// With inScaled on, pixels are scaled by inTargetDensity / inDensity: at density 240
			// and a 480 dpi screen, a 100-pixel-wide image decodes 200 pixels wide.
			options.inScaled = true;
			options.inDensity = density;
			options.inTargetDensity = densityDpi;
			drawable = Drawable.createFromResourceStream(r, null, ins, "", options);

		} catch (Exception ex) {
		} finally {
			try {
				if (ins != null) {
					ins.close();
				}
			} catch (Exception e) {
			}
		}

		return drawable;
	}

	@Override
	public Drawable loadFromStream(InputStream ins, ThemeSource source, boolean asDeviceDensity) {
		Drawable drawable = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inScaled = false;
			options.inDither = false;
			options.inDensity = density;
			Bitmap bitmap = BitmapFactory.decodeStream(ins, null, options);
			if (bitmap == null) {
				drawable = Drawable.createFromStream(ins, null);
			} else {
				BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
				try {
					// The target density sets the drawable's reported size, not its pixels: the
					// device dpi when asked for, otherwise the drawable density.
					if (asDeviceDensity)
						bitmapDrawable.setTargetDensity(densityDpi);
					else
						bitmapDrawable.setTargetDensity(density);

				} catch (Exception ret) {
				}
				drawable = bitmapDrawable;
			}

		} catch (Exception ex) {
		} finally {
			try {
				if (ins != null) {
					ins.close();
				}
			} catch (Exception e) {
			}
		}
		return drawable;
	}

	public Drawable loadFile(String path, ThemeSource source, boolean asDeviceDensity) {
		Drawable drawable = null;
		try {
			File file = new File(path);
			if (file.exists()) {
				// The stream is handed over here, and loadFromStream closes it.
				InputStream ins = new FileInputStream(file);
				return loadFromStream(ins, source, asDeviceDensity);
			}
		} catch (Exception ex) {
		}
		return drawable;
	}

}
