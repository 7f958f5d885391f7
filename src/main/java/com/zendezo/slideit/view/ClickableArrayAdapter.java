/*
 * Array adapter that routes clicks on every row view it returns to the owning SpeechInputView,
 * which acts as the click listener.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

final class ClickableArrayAdapter extends ArrayAdapter {

    final SpeechInputView owner;

    public ClickableArrayAdapter(SpeechInputView owner, Context context,
            int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.owner = owner;
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The listener is set on each call, so rows recycled through convertView also point at the
        // owner.
        view.setOnClickListener(owner);
        return view;
    }
}
