/*
 * Turns a small XML descriptor into a Drawable. The root element's drawable attribute names an
 * image file, which is opened from the asset manager or the file system and decoded through the
 * supplied DrawableLoader. When the result is a BitmapDrawable, it is given tile modes and alpha
 * read from the same root element. Any failure is swallowed, and the method returns null or
 * whatever was decoded before the failure.
 */
package com.zendezo.slideit.theme;

import android.content.res.AssetManager;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DrawableXmlParser extends AttributeParser {

    public Drawable loadDrawable(InputStream is, DrawableLoader loader, AssetManager am, boolean scaling, String prefixLocation, int source, boolean isLandscape,
                                 HashSet landscapeDrawables) {
        Drawable d = null;
        InputStream in = is;
        try {
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            // refuse external entities where the parser supports it
            try {
                // Turns off external entity loading where the factory accepts these features; a
                // factory that rejects them throws, which is ignored, and parsing goes ahead with
                // its own settings.
                documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
            }
            DocumentBuilder builder = documentFactory.newDocumentBuilder();
            Document document = builder.parse(in);
            document.getDocumentElement().normalize();
            Element root = document.getDocumentElement();
            String drawableName = getStringAttribute("drawable", root, null);
            // A descriptor without a drawable attribute returns null before any image stream is
            // opened.
            if (TextUtils.isEmpty(drawableName)) {
                return null;
            }
            // For example, prefixLocation "themes/dark/" and drawable "key.png" give
            // "themes/dark/drawable/key.png".
            String drawablePath = prefixLocation + "drawable/" + drawableName;
            InputStream stream;
            // A source of 2 reads from the asset manager and never uses the landscape folder; any
            // other value reads a file path.
            if (source == 2) {
                stream = am.open(drawablePath);
            } else {
                String pathD = drawablePath;
                if (isLandscape) {
                    // The landscape folder is used only when the name is listed in
                    // landscapeDrawables, so landscape mode with a null set or an unlisted name
                    // keeps the default folder.
                    if (landscapeDrawables != null && landscapeDrawables.contains(drawableName)) {
                        pathD = prefixLocation + "drawable-land/" + drawableName;
                    }
                }
                stream = new FileInputStream(pathD);
            }
            d = loader.loadFromStream(stream, null, scaling);
            if (d != null && d instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) d;
                applyTileModes(bd, root);
                return bd;
            }
        } catch (Exception e) {

        } finally {
            // Closes the descriptor stream whether parsing succeeded or not; close failures are
            // ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }

        return d;
    }

    private void applyTileModes(BitmapDrawable bd, Element root) {
        try {
            Shader.TileMode tileModeX = getTileModeAttribute("tileModeX", root, null);
            Shader.TileMode tileModeY = getTileModeAttribute("tileModeY", root, null);
            int alpha = getIntAttribute("alpha", root, -1);
            if (tileModeX != null) {
                bd.setTileModeX(tileModeX);
            }
            if (tileModeY != null) {
                bd.setTileModeY(tileModeY);
            }
            // The default of -1, and any value outside 0 to 255, leave the drawable's alpha
            // unchanged; "128" gives half opacity.
            if (alpha >= 0 && alpha <= 255) {
                bd.setAlpha(alpha);
            }
        } catch (Exception e) {
        }
    }

}
