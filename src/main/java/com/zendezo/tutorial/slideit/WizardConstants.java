package com.zendezo.tutorial.slideit;

/**
 * Constants used by the wizard
 */
public final class WizardConstants {

    // Message IDS
    public static final int MSG_WIZARD_DONE = 1000;

}
