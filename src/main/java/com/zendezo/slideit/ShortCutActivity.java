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

/**
 * Lists shortcuts and adds new ones through a dialog. EngineTask is disabled only while this
 * screen is resumed.
 */
public class ShortCutActivity extends Activity implements View.OnClickListener
{
    private final String logTag;
    private Handler handler;
    ShortCutList shortCutList;
    ShortCutManager shortCutStore;
    ListView listView;

    public ShortCutActivity() {
        this.logTag = "ShortCutActivity";
        this.listView = null;
    }

    private void setupViews() {
        this.findViewById(R.id.cont_addshortcut).setOnClickListener(this);
        this.shortCutStore = new ShortCutManager();
        // The load is posted to the main-thread handler, so it runs after onCreate returns and the
        // list view exists.
        this.handler.post(new ShortCutLoadThread(this));
    }

    public void showAddShortcutDialog() {
        final View inflate = ((LayoutInflater)this.getSystemService("layout_inflater")).inflate(R.layout.dialog_add_shortcut, null);
        final EditText editText = (EditText)inflate.findViewById(R.id.edit_shortcut);
        final EditText editText2 = (EditText)inflate.findViewById(R.id.edit_fullword);
        editText.addTextChangedListener(new AutoCapitalizeWatcher(this));
        final AlertDialog create = new AlertDialog.Builder(this).setIcon(R.drawable.add_shortcut).setTitle(R.string.dialog_addshortcut_title).create();
        create.setView(inflate, 0, 0, 0, 0);
        final Button button = (Button)inflate.findViewById(R.id.button_save_addshortcut);
        if (button != null) {
            button.setOnClickListener(new AddShortCutListener(this, editText, editText2, create));
        }
        final Button button2 = (Button)inflate.findViewById(R.id.button_cancel_addshortcut);
        if (button2 != null) {
            button2.setOnClickListener(new DismissListener(this, create));
        }
        create.show();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.cont_addshortcut: {
                this.showAddShortcutDialog();
                break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // This must come before setupViews, which posts to this handler.
        this.handler = new Handler();
        final View inflate = ((LayoutInflater)this.getSystemService("layout_inflater")).inflate(R.layout.view_shortcut_list, null);
        this.setContentView(inflate);
        this.listView = (ListView)this.findViewById(R.id.listview_shortcut);
        this.registerForContextMenu(inflate);
        this.setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Item id 1 must match the case handled in onOptionsItemSelected.
        menu.add(0, 1, 0, R.string.menu_add_shortcut);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Resets Preferences2 and re-enables the engine disabled in onResume.
        Preferences2.reset();
        EngineTask.setEnabled(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean b = true;
        switch (menuItem.getItemId()) {
            case 1: {
                this.showAddShortcutDialog();
                break;
            }
            default: {
                b = false;
                break;
            }
        }
        return b;
    }

    @Override
    protected void onPause() {
        // Every exit path (pause, stop, destroy) re-enables the engine, so it cannot stay disabled
        // after leaving.
        EngineTask.setEnabled(true);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreates fields if they are missing, so later calls do not hit null.
        if (this.shortCutStore == null) {
            this.shortCutStore = new ShortCutManager();
        }
        if (this.listView == null) {
            this.listView = (ListView)this.findViewById(R.id.listview_shortcut);
        }
        if (this.handler == null) {
            this.handler = new Handler();
        }
        // The engine stays off while the user edits shortcuts.
        EngineTask.setEnabled(false);
    }

    @Override
    protected void onStop() {
        EngineTask.setEnabled(true);
        super.onStop();
    }

    public void refreshList() {
        try {
            this.handler.post(new ShortCutRefreshThread(this));
        }
        catch (Exception ex) {}
    }

    public void removeShortcut(final String s) {
        try {
            if (this.shortCutStore.removeShortCut(s)) {
                // The toast appears only when a shortcut was actually removed. The list is
                // refreshed either way.
                this.showMessage(s, R.string.alert_shortcut_remove);
            }
            this.refreshList();
        }
        catch (Exception ex) {}
    }

    /**
     * Returns true only when the store accepted the update. If the store call throws, the result
     * is false.
     */
    public boolean updateShortcut(final String s, final String s2) {
        int n = 0;
        try {
            final boolean updateShortCut = this.shortCutStore.updateShortCut(s, s2);
            if (updateShortCut) {
                this.showMessage(s, R.string.alert_shortcut_update);
                this.refreshList();
                n = (updateShortCut ? 1 : 0);
            }
            else {
                this.showMessage(s, R.string.alert_illegal_updateshortcut);
                n = (updateShortCut ? 1 : 0);
            }
            return (boolean)(n != 0);
        }
        catch (Exception ex) {
            return n != 0;
        }
    }

    void showMessage(final String s, final int n) {
        try {
            // The resource string is used as a format string, with the shortcut as its argument.
            SlideItUtil.showToastText(this, String.format(this.getString(n), s), 4000);
        }
        catch (Exception ex) {}
    }
}
