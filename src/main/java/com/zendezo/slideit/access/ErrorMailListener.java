/*
 * Click handler that opens a chooser for a plain-text send intent to a fixed error mailbox, with
 * the subject "Initialization Error".
 */
package com.zendezo.slideit.access;

import android.content.Intent;
import android.view.View;

class ErrorMailListener implements View.OnClickListener {
    final MobirooActivity activity;
    
    final String title;
    final String details;
    
    ErrorMailListener(MobirooActivity activity, String title, String details) {
    	this.activity = activity;
    	this.title = title;
    	this.details = details;
    }
    
    public void onClick(View v) {
        // Launch mail client
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "moberror@mobiroo.com" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Initialization Error");
        // The body is the title and details joined by a newline; a null in either appears as the
        // text "null".
        intent.putExtra(Intent.EXTRA_TEXT, this.title + "\n" + this.details);
        activity.instance.startActivity(Intent.createChooser(intent, "Send error details..."));
    }
}
