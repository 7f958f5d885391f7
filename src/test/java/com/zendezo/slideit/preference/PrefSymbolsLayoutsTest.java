/*
 * Checks the symbol layouts screen, which stores two comma-separated lists of layout codes: the
 * enabled layouts in order, and the disabled ones. Default layouts 1, 2 and 3 start enabled, and
 * layout 1 cannot be turned off. parseLayoutsPref rebuilds a stored list that lacks layout 1.
 */
package com.zendezo.slideit.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.core.SymbolsLayout;
import com.zendezo.slideit.vt.lite.R;

@RunWith(RobolectricTestRunner.class)
public class PrefSymbolsLayoutsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private String stored(int keyId) {
		return Preferences2.getString2(context, context.getString(keyId));
	}

	@Test
	public void enableAndReorderSymbolLayouts() {
		PrefSymbolsLayouts screen = SettingsHelper.open(PrefSymbolsLayouts.class);
		ListView list = screen.getListView();
		// the default layouts come first and checked, then the others
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(list.isItemChecked(0) && list.isItemChecked(1) && list.isItemChecked(2));
		// Rows 0 to 2 hold default codes 1 to 3, and the rest follow in code order from 4, so
		// math's row is 3 + code - 4: code 7 gives row 6.
		int math = 3 + SymbolsLayout.MATH_SYMBOLS.code - 4;
		assertEquals(SymbolsLayout.MATH_SYMBOLS.code, ((SymbolsLayoutItem) list.getAdapter().getItem(math)).layoutIndex);

		list.performItemClick(null, math, 0);
		assertEquals("1,2,3,7", stored(R.string.pref_symbolslayouts_key));
		// The order key keeps the disabled codes, now without 7 since it is enabled.
		assertEquals("4,5,6,8,9,10", stored(R.string.pref_symbolslayouts_order));

		// basic symbols stay on
		list.performItemClick(null, 0, 0);
		// Tapping basic symbols leaves it checked and the stored list unchanged.
		assertTrue(list.isItemChecked(0));
		assertEquals("1,2,3,7", stored(R.string.pref_symbolslayouts_key));

		// dragging math to the top
		SettingsHelper.drag(list, math, 0);
		// The dragged layout moves to the front of the enabled list.
		assertEquals("7,1,2,3", stored(R.string.pref_symbolslayouts_key));
		assertTrue(list.isItemChecked(0));
		assertEquals(4, PrefSymbolsLayouts.parseLayoutsPref(context, stored(R.string.pref_symbolslayouts_key)).length);
	}

	@Test
	public void aStoredListWithoutBasicSymbolsIsRebuilt() {
		String key = context.getString(R.string.pref_symbolslayouts_key);
		// The list 2,12 lacks code 1, so parsing replaces the stored value with the defaults and
		// returns three layouts.
		int[] layouts = PrefSymbolsLayouts.parseLayoutsPref(context, "2,12");
		assertEquals("1,2,3", Preferences2.getString2(context, key));
		assertEquals(3, layouts.length);
	}
}
