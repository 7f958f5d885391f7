/*
 * Preference whose dialog shows an about panel: onCreateDialogView inflates the layout and
 * bindVersionText copies a version string resource into its text view.
 */
package com.zendezo.slideit.core.aitype;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zendezo.slideit.preference.BasePreference;
import com.zendezo.slideit.vt.lite.R;

public class PrefAboutAiType extends BasePreference {

    public PrefAboutAiType(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrefAboutAiType(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void bindVersionText(View dialogView) {
        try {
            // If the view is missing, the string is empty, or anything throws, the layout's own
            // text stays as it was.
            final TextView versionText = (TextView) dialogView.findViewById(R.id.text_aboutaitype);
            if (versionText != null) {
                String versionInfo = this.getContext().getString(R.string.txtabout_aitype_version);
                if (!TextUtils.isEmpty(versionInfo)) {
                    versionText.setText(versionInfo);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected View onCreateDialogView() {
        final LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout parameters from the XML are not applied
        // here.
        View dialogView = inflater.inflate(R.layout.dialog_about_aitype, null);
        bindVersionText(dialogView);
        return dialogView;
    }
}
