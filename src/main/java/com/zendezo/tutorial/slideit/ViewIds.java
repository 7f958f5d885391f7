/*
 * Mirrors generated R.id view ids as named constants. The first group is for item and contents
 * views, the next for expandable-list row titles, and the last for the main screen's bar, logo,
 * buttons, indicator, pager and contents list.
 */
package com.zendezo.tutorial.slideit;

/**
 * These are the ids of all the views used by this component
 */
public final class ViewIds {

    public static final int item_title = R.id.item_title;
    public static final int item_image = R.id.item_image;
    public static final int link_img = R.id.link_img;
    public static final int btn_open_pref = R.id.btn_open_pref;
    public static final int item_text = R.id.item_text;
    public static final int contbtn_open_pref = R.id.contbtn_open_pref;
    public static final int contents_title = R.id.contents_title;

    /**
     * WizardContentsAdapter uses these two ids to find the title TextView in child rows and in
     * group rows.
     */
    public static final int txt_child_title = R.id.txt_child_title;
    public static final int txt_parent_title = R.id.txt_parent_title;

    // main
    public static final int top_bar_layout = R.id.top_bar_layout;
    public static final int img_zendezo_logo = R.id.img_zendezo_logo;
    public static final int txt_dialog_title = R.id.txt_dialog_title;
    public static final int btn_close = R.id.btn_close;
    public static final int PageIndicatorContainerLayout = R.id.PageIndicatorContainerLayout;
    public static final int indicator = R.id.indicator;
    public static final int img_go_back = R.id.img_go_back;
    public static final int btn_start = R.id.btn_start;
    public static final int horizontal_wizard_pager = R.id.horizontal_wizard_pager;
    public static final int contents_list = R.id.contents_list;

}
