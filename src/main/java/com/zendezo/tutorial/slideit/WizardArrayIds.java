package com.zendezo.tutorial.slideit;

/**
 * These are the ids of all the string arrays used by this component
 */
public final class WizardArrayIds {

    public static final int wizard_drawables = R.array.wizard_drawables;
    /**
     * wizard_group gives the group titles and wizard_titles the child titles read by the contents
     * adapter.
     */
    public static final int wizard_group = R.array.wizard_group;
    public static final int wizard_group_id = R.array.wizard_group_id;
    public static final int wizard_links = R.array.wizard_links;
    public static final int wizard_texts = R.array.wizard_texts;
    public static final int wizard_titles = R.array.wizard_titles;

}
