package com.zendezo.tutorial.slideit;

/**
 * These are the ids of all the layouts used by this component
 */
public final class LayoutIds {

    public static final int view_screen_item = R.layout.view_screen_item;
    public static final int dialog_progress = R.layout.dialog_progress;
    public static final int view_wizard = R.layout.view_wizard;
    public static final int view_contents = R.layout.view_contents;

    /**
     * These row layouts are inflated by the contents adapter and must contain txt_child_title and
     * txt_parent_title.
     */
    public static final int list_item_child = R.layout.list_item_child;
    public static final int list_item_parent = R.layout.list_item_parent;

}
