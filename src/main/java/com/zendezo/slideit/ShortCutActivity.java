/*
 * Shows the user's text shortcuts in a list and lets the user add them through a dialog and update
 * or remove them through a ShortCutManager. Loading and refreshing are posted as runnables to a
 * Handler created in onCreate, and results are reported as toasts built from a string resource and
 * the shortcut key. While the activity is resumed, EngineTask is disabled. It is enabled again in
 * onPause, onStop and onDestroy, and onDestroy also resets Preferences2.
 */
package com.zendezo.slideit;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zendezo.slideit.core.ShortCutList;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.engine.EngineTask;
import com.zendezo.slideit.engine.ShortCutManager;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

public class ShortCutActivity extends Activity implements View.OnClickListener
{
    private final String logTag;
    /**
     * Created in onCreate on the thread that runs the activity, so posted load and refresh
     * runnables run on that same thread.
     */
    private Handler handler;
    ShortCutList shortCutList;
    ShortCutManager shortCutStore;
    ListView listView;

    public ShortCutActivity() {
        this.logTag = "ShortCutActivity";
        this.listView = null;
    }

    /**
     * Needs handler to be set first, because it posts the initial load right away; onCreate
     * creates handler before calling it.
     */
    private void setupViews() {
        this.findViewById(R.id.cont_addshortcut).setOnClickListener(this);
        this.shortCutStore = new ShortCutManager();
        this.handler.post(new ShortCutLoadThread(this));
    }

    public void showAddShortcutDialog() {
        final View dialogView = ((LayoutInflater)this.getSystemService("layout_inflater")).inflate(R.layout.dialog_add_shortcut, null);
        final EditText nameField = (EditText)dialogView.findViewById(R.id.edit_shortcut);
        final EditText valueField = (EditText)dialogView.findViewById(R.id.edit_fullword);
        // The watcher is attached only to the shortcut name field, not to the full-word field.
        nameField.addTextChangedListener(new AutoCapitalizeWatcher(this));
        final AlertDialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.add_shortcut).setTitle(R.string.dialog_addshortcut_title).create();
        // Zero spacing on all four sides, so the inflated layout fills the dialog body.
        dialog.setView(dialogView, 0, 0, 0, 0);
        final Button saveButton = (Button)dialogView.findViewById(R.id.button_save_addshortcut);
        // Each button is wired only if the layout provides it; a missing button simply has no
        // listener.
        if (saveButton != null) {
            saveButton.setOnClickListener(new AddShortCutListener(this, nameField, valueField, dialog));
        }
        final Button cancelButton = (Button)dialogView.findViewById(R.id.button_cancel_addshortcut);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new DismissListener(this, dialog));
        }
        dialog.show();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // Only the add-shortcut container is handled; clicks from any other view id fall
            // through and do nothing.
            case R.id.cont_addshortcut: {
                this.showAddShortcutDialog();
                break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setupViews, which posts the load runnable to this handler.
        this.handler = new Handler();
        final View contentView = ((LayoutInflater)this.getSystemService("layout_inflater")).inflate(R.layout.view_shortcut_list, null);
        this.setContentView(contentView);
        this.listView = (ListView)this.findViewById(R.id.listview_shortcut);
        this.registerForContextMenu(contentView);
        this.setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Item id 1 is the id matched in onOptionsItemSelected to open the add dialog.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_add_shortcut);
        return true;
    }

    @Override
    protected void onDestroy() {
        Preferences2.reset();
        EngineTask.setEnabled(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Returns false for any id other than 1, so the framework can handle items this activity
        // does not add.
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case 1: {
                this.showAddShortcutDialog();
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        EngineTask.setEnabled(true);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These null checks rebuild the store, list view and handler if they are missing when the
        // activity resumes, so later refresh, update and remove calls have objects to use.
        if (this.shortCutStore == null) {
            this.shortCutStore = new ShortCutManager();
        }
        if (this.listView == null) {
            this.listView = (ListView)this.findViewById(R.id.listview_shortcut);
        }
        if (this.handler == null) {
            this.handler = new Handler();
        }
        // Disabled only while this activity is in the foreground; onPause, onStop and onDestroy
        // each turn it back on.
        EngineTask.setEnabled(false);
    }

    @Override
    protected void onStop() {
        EngineTask.setEnabled(true);
        super.onStop();
    }

    public void refreshList() {
        try {
            // Posting defers the refresh until the current message finishes; any exception while
            // posting is swallowed, so the list may simply stay stale.
            this.handler.post(new ShortCutRefreshThread(this));
        }
        catch (Exception ex) {}
    }

    public void removeShortcut(final String key) {
        try {
            // The removal toast appears only when the store reports a removal, but the list is
            // refreshed in either case.
            if (this.shortCutStore.removeShortCut(key)) {
                this.showMessage(key, R.string.alert_shortcut_remove);
            }
            this.refreshList();
        }
        catch (Exception ex) {}
    }

    public boolean updateShortcut(final String key, final String value) {
        // n holds the outcome as 0 or 1, so an exception thrown before it is set makes the method
        // return false.
        int n = 0;
        try {
            final boolean updated = this.shortCutStore.updateShortCut(key, value);
            if (updated) {
                this.showMessage(key, R.string.alert_shortcut_update);
                this.refreshList();
                n = (updated ? 1 : 0);
            }
            else {
                // A failed update shows the illegal-update message and does not refresh the list.
                this.showMessage(key, R.string.alert_illegal_updateshortcut);
                n = (updated ? 1 : 0);
            }
            return n != 0;
        }
        catch (Exception ex) {
            return n != 0;
        }
    }

    void showMessage(final String key, final int messageId) {
        try {
            // The resource string is used as a format pattern with the key as its only argument,
            // and 4000 is passed on as the toast duration; formatting or lookup errors drop the
            // message silently.
            SlideItUtil.showToastText(this, String.format(this.getString(messageId), key), 4000);
        }
        catch (Exception ex) {}
    }
}
