/*
 * Runnable that builds and binds the wizard's pages and then dismisses its progress dialog if one
 * exists. Any exception stops the remaining steps and is swallowed.
 */
package com.zendezo.tutorial.slideit;

class WizardDismissTask implements Runnable {

    final HorizontalPagerWizard wizard;

    WizardDismissTask(HorizontalPagerWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void run() {
        try {
            wizard.buildPages();
            wizard.bindViews();
            if (wizard.progressDialog != null) {
                wizard.progressDialog.dismiss();
            }
        } catch (Exception e) {
            // do nothing
        }
    }
}
