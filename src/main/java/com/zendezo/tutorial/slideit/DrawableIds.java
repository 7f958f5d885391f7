/*
 * Gathers the drawable resource ids that the tutorial component uses into one final class of int
 * constants, so other classes can refer to images by these names instead of going to R.drawable
 * directly. Most fields copy the matching generated R.drawable value, while a few hold plain
 * numeric literals.
 */
package com.zendezo.tutorial.slideit;

/**
 * These are the ids of all the drawables used by this component
 */
public final class DrawableIds {

    public static final int btn_disabled_focused_holo_dark = R.drawable.btn_disabled_focused_holo_dark;
    public static final int btn_disabled_holo_dark = R.drawable.btn_disabled_holo_dark;
    public static final int btn_focused_holo_dark = R.drawable.btn_focused_holo_dark;
    public static final int btn_normal_holo_dark = R.drawable.btn_normal_holo_dark;
    public static final int btn_pref_holo_dark = R.drawable.btn_pref_holo_dark;
    public static final int btn_pressed_holo_dark = R.drawable.btn_pressed_holo_dark;
    /**
     * Like bg_footer, bg_top and e3dots, this value is written as a number instead of being read
     * from R.drawable.
     */
    public static final int btn_radio_off_holo = 2130837532;
    public static final int btn_radio_on_disabled_holo_dark = R.drawable.btn_radio_on_disabled_holo_dark;
    public static final int btn_radio_on_holo_dark = R.drawable.btn_radio_on_holo_dark;
    public static final int button_shape = R.drawable.button_shape;
    public static final int bg_footer = 2130837513;
    public static final int close_button = R.drawable.close_button;
    public static final int denim = R.drawable.denim;
    public static final int bg_top = 2130837519;
    public static final int ic_menu_revert = R.drawable.ic_menu_revert;
    public static final int ic_next = R.drawable.ic_next;
    public static final int ic_play_video = R.drawable.ic_play_video;
    public static final int lightbulb_on_star = R.drawable.lightbulb_on_star;
    public static final int e3dots = 2130837540;
    public static final int slideit_logo = R.drawable.slideit_logo;
    public static final int wizard_bg = R.drawable.wizard_bg;
    public static final int wizard_top_bg = R.drawable.wizard_top_bg;
}
