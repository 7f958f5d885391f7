/*
 * One row of the shortcut list, showing a shortcut and its full word with delete and edit icons.
 * After inflation it finds its children, routes both icons to its own onClick and takes the
 * ShortCutActivity from its context. Delete asks for confirmation and, on OK, removes the shortcut
 * by name. Edit opens a custom dialog prefilled with the current full word: its save button
 * updates the shortcut and its discard button just closes the dialog. In both cases the text of
 * titleText is the key passed to the activity.
 */
package com.zendezo.slideit.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendezo.slideit.ShortCutActivity;
import com.zendezo.slideit.vt.lite.R;

public class ViewShortCutItem extends RelativeLayout implements View.OnClickListener
{
   public ImageView deleteButton, editButton;
   public TextView titleText, fullwordText;
   /**
    * Package-private so the dialog listeners can call removeShortcut and updateShortcut on it.
    */
   ShortCutActivity activity;
   
   public ViewShortCutItem(Context context)
   {
      super(context);
   }
   
   public ViewShortCutItem(Context context, AttributeSet attrs, int defStyle) 
   {
       super(context, attrs, defStyle);
   }
   
   public ViewShortCutItem(Context context, AttributeSet attrs) 
   {
       super(context, attrs);
   }

   // Bind to the activity
   private void bindActivity()
   {
      // The cast requires this view to be inflated inside a ShortCutActivity; any other context
      // throws here.
      activity = (ShortCutActivity)getContext();
   }
   
   // Confirm then delete an individual shortcut
   private void confirmDelete()
   {
      // Read before the dialog opens, so the shortcut deleted is the one shown when delete was
      // pressed.
      final String theShortcut = titleText.getText().toString();
      
      AlertDialog dialog;
      AlertDialog.Builder builder; 
      builder = new AlertDialog.Builder(activity)
      .setIcon(android.R.drawable.ic_dialog_alert)
      .setTitle(R.string.alert_deleteshortcut_title)
      .setMessage(R.string.alert_deleteshortcut_message)
      .setPositiveButton(R.string.alert_button_ok, new DeleteShortcutListener(this, theShortcut))
      .setNegativeButton(R.string.alert_button_cancel, new CancelDialogListener(this));
      dialog = builder.create();
      dialog.show();
   }
   
   // Edit a given shortcut->fullword
   private void showEditDialog()
   {
      // Inflated through the activity, so the dialog view uses the activity's context.
      LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View shortcutDialogView = inflater.inflate(R.layout.dialog_update_shortcut, null);
      TextView shortcutpre = (TextView) shortcutDialogView.findViewById(R.id.text_shortcut);
      EditText fullwordView = (EditText) shortcutDialogView.findViewById(R.id.edit_fullword);
      // Appends the shortcut name after the label text already in the layout, separated by two
      // spaces.
      shortcutpre.setText(shortcutpre.getText().toString() + "  " + titleText.getText().toString());
      fullwordView.setText(fullwordText.getText().toString());
      final String theShortcut = titleText.getText().toString();
      
      AlertDialog dialog = new AlertDialog.Builder(activity)
      .setIcon(R.drawable.edit_shortcut)
      .setTitle(R.string.dialog_updateshortcut_title)
      .create();
      // Zero spacing on all four sides lets the custom layout fill the dialog body, and its own
      // buttons stand in for the standard ones.
      dialog.setView(shortcutDialogView, 0, 0, 0, 0);
      
      // save the shortcut
      Button saveBtn = (Button)shortcutDialogView.findViewById(R.id.button_save_updateshortcut);
      // A missing save or discard button is skipped, which leaves that action unavailable.
      if (saveBtn != null)
         saveBtn.setOnClickListener(new SaveShortcutListener(this, shortcutDialogView, theShortcut, dialog));
      
      //discard the changes
      Button discardButton = (Button)shortcutDialogView.findViewById(R.id.button_cancel_updateshortcut);
      if (discardButton != null)
         discardButton.setOnClickListener(new DismissDialogListener(this, dialog));
      
      dialog.show();
   }
   
   // User clicked the delete or edit button
   public void onClick(View v)
   {
      // Only the two icons are wired to this listener, so other ids are ignored.
      switch (v.getId())
      {
         case R.id.cmd_delete_shortcut:
            confirmDelete();
            break;
         
         case R.id.cmd_edit_shortcut:
            showEditDialog();
            break;
      }
   }
   
   @Override
   protected void onFinishInflate()
   {
      super.onFinishInflate();
      deleteButton = (ImageView)findViewById(R.id.cmd_delete_shortcut);
      editButton = (ImageView)findViewById(R.id.cmd_edit_shortcut);
      titleText = (TextView)findViewById(R.id.text_shortcut); 
      fullwordText = (TextView)findViewById(R.id.text_fullword);
      deleteButton.setOnClickListener(this);
      editButton.setOnClickListener(this);
      // Runs after the children are found; the activity must be bound before any click can open a
      // dialog.
      bindActivity();
   }
}
