/*
 * Shows the info preference screen from its XML resource and opens the privacy policy dialog on
 * creation when the policy is not yet accepted. showInfoIfNeeded lets a caller trigger the same
 * dialog based on its own accepted flag. Any failure while showing the dialog is ignored.
 */
package com.zendezo.slideit;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zendezo.slideit.view.PrivacyPolicyDialog;
import com.zendezo.slideit.vt.lite.R;

public class InfoActivity extends PreferenceActivity {

    private void showInfo() {
        try {
            final PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this, null, false, false);
            dialog.show();
        } catch (Exception e) { }
    }

    public void showInfoIfNeeded(boolean isPolicyAccepted) {
        if (!isPolicyAccepted) {
            showInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.info);
        if (!PrivacyPolicyDialog.isPolicyAccepted(getApplicationContext())) {
            showInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
}
