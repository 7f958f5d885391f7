/*
 * Checks that the built-in JBStyle theme is listed, can be chosen and applied, and changes what
 * gets drawn. The list rows and the keyboard keys are rendered into bitmaps, and single pixels are
 * compared before and after the choice.
 */
package com.zendezo.slideit.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.ListView;

import com.zendezo.slideit.ImeHost;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.vt.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuiltInThemeTest {

	/** The colour drawn on the q key's lower left, away from its labels. */
	private static int keyColour() {
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
		// Renders the keyboard view at its laid-out size into an ARGB bitmap, so pixels can be
		// read back.
		Bitmap drawn = Bitmap.createBitmap(host.keys().getWidth(), host.keys().getHeight(), Bitmap.Config.ARGB_8888);
		host.keys().draw(new Canvas(drawn));
		// Letter points 0, 1 and 10 are used as q, w and a, which gives the key pitch across and
		// down.
		Point q = host.layout().getLetterPoint(0), w = host.layout().getLetterPoint(1), a = host.layout().getLetterPoint(10);
		// Samples a quarter of the way toward w and four fifths of the way toward a's row. For
		// example, with q (20,30), w (60,30) and a (30,90), the sample is x = 20 + 40/4 = 30 and y
		// = 30 + 60*4/5 = 78.
		int colour = drawn.getPixel(q.x + (w.x - q.x) / 4, q.y + (a.y - q.y) * 4 / 5);
		// The host is stopped before returning, so each call builds and tears down its own.
		host.stop();
		return colour;
	}

	private static int colour(View row) {
		Bitmap drawn = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(drawn));
		// Pixel (1,1), just inside the corner, stands for the row's background.
		return drawn.getPixel(1, 1);
	}

	@Test
	public void jbStyleIsListedChosenAndDrawnInItsOwnColours() {
		Preferences2.reset();
		// The baseline key colour is taken while the preferences still hold the default choice.
		int defaultKey = keyColour();

		ActivityThemeList activity = Robolectric.buildActivity(ActivityThemeList.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_theme);
		// row ends on the last JBStyle row and other on the last themed row that is not JBStyle.
		int row = -1, other = -1;
		for (int i = 0; i < activity.themeRows.size(); i++) {
			ThemeInfo theme = ((ThemeListItem) activity.themeRows.get(i)).theme;
			if (theme != null && "JBStyle".equals(theme.getDisplayName()))
				row = i;
			else if (theme != null)
				other = i;
		}
		assertTrue(row > 0);
		list.performItemClick(null, row, 0);
		activity.findViewById(R.id.btn_themelist_apply).performClick();
		// The chosen row shows in its own colour.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt indexes only visible children, so list positions are shifted by the first
		// visible position. Both rows must be on screen.
		assertNotEquals(colour(list.getChildAt(other - list.getFirstVisiblePosition())),
				colour(list.getChildAt(row - list.getFirstVisiblePosition())));

		Preferences2.reset();
		assertEquals("JBStyle", new ThemeManager(activity).loadCurrentTheme(false).getName());
		// After the reset, a newly built keyboard must draw keys in a colour different from the
		// baseline.
		assertNotEquals(defaultKey, keyColour());
	}
}
