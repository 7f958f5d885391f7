/*
 * Builds a map from integer theme resource ids to ThemeSource entries, each naming a drawable file
 * that a theme can supply.
 */
package com.zendezo.slideit.theme;

import android.util.SparseArray;

public final class ThemeResources
{
  /**
   * Creates a new map on every call, so each caller gets its own instance to keep or change.
   */
  public static SparseArray buildResourceMap()
  {
    // A capacity of 50 covers every key up to 45. Keys 40 to 43 are never assigned, so lookups for
    // them return null.
    SparseArray res = new SparseArray(50);

    // Each key equals the first constructor argument, and every entry passes -1 as the second.
    res.put(1, new ThemeSource(1, -1, "background"));
    res.put(2, new ThemeSource(2, -1, "btnletter_off_r"));
    res.put(3, new ThemeSource(3, -1, "btnletter_off_l"));
    res.put(4, new ThemeSource(4, -1, "btnletter_off_c"));
    res.put(5, new ThemeSource(5, -1, "btnletter_on_r"));
    res.put(6, new ThemeSource(6, -1, "btnletter_on_l"));
    res.put(7, new ThemeSource(7, -1, "btnletter_on_c"));

    res.put(8, new ThemeSource(8, -1, "topbar"));
    res.put(9, new ThemeSource(9, -1, "topbar_left"));
    res.put(10, new ThemeSource(10, -1, "topbar_right"));

    // Only keys 11 to 23 and 32 to 34 use the four-argument form with true; all other entries use
    // three arguments.
    res.put(11, new ThemeSource(11, -1, "abc_mode", true));
    res.put(12, new ThemeSource(12, -1, "slide_mode", true));

    res.put(13, new ThemeSource(13, -1, "add", true));
    res.put(14, new ThemeSource(14, -1, "sup", true));
    res.put(15, new ThemeSource(15, -1, "resize", true));
    res.put(16, new ThemeSource(16, -1, "abc_mode_rightlang", true));
    res.put(17, new ThemeSource(17, -1, "slide_mode_rightlang", true));
    res.put(18, new ThemeSource(18, -1, "add_rightlang", true));
    res.put(19, new ThemeSource(19, -1, "sup_rightlang", true));
    res.put(20, new ThemeSource(20, -1, "resize_rightlang", true));

    res.put(21, new ThemeSource(21, -1, "button_right", true));
    res.put(22, new ThemeSource(22, -1, "button_left", true));
    res.put(23, new ThemeSource(23, -1, "button_center", true));

    res.put(24, new ThemeSource(24, -1, "sym_space"));
    res.put(25, new ThemeSource(25, -1, "sym_action_return"));
    res.put(26, new ThemeSource(26, -1, "sym_action_done"));
    res.put(27, new ThemeSource(27, -1, "sym_action_search"));
    res.put(28, new ThemeSource(28, -1, "sym_speak"));
    res.put(29, new ThemeSource(29, -1, "sym_globe"));
    res.put(30, new ThemeSource(30, -1, "sym_backspace"));
    res.put(31, new ThemeSource(31, -1, "sym_shift"));
    res.put(32, new ThemeSource(32, -1, "sym_shift_on", true));
    res.put(33, new ThemeSource(33, -1, "sym_caps_lighton", true));
    res.put(34, new ThemeSource(34, -1, "sym_caps_lightoff", true));

    res.put(35, new ThemeSource(35, -1, "symb_bar_bg"));
    res.put(36, new ThemeSource(36, -1, "btnoptions_r"));
    res.put(37, new ThemeSource(37, -1, "btnoptions_l"));
    res.put(38, new ThemeSource(38, -1, "btnoptions_c"));
    res.put(39, new ThemeSource(39, -1, "sym_preference"));

    // These two names are the _on counterparts of the names at keys 15 and 20.
    res.put(44, new ThemeSource(44, -1, "resize_on"));
    res.put(45, new ThemeSource(45, -1, "resize_rightlang_on"));

    return res;
  }
}
