/*
 * Runs the input method service's background work on this handler's thread, dispatching on the
 * message code. Code 1 carries a command intent that can insert text, force the keyboard visible
 * or restart it. Code 2 opens the dictionary-update popup, code 3 starts a dictionary save when
 * the flags allow, code 4 starts the component, language pack and theme pack checks, and code 1200
 * releases the engine lock and reloads settings. Flags 4 and 32, read through SlideITIME, gate the
 * save and the pending-update paths.
 */
package com.zendezo.slideit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.zendezo.slideit.engine.EngineAction;
import com.zendezo.slideit.engine.EngineMode;
import com.zendezo.slideit.engine.EngineTask;
import com.zendezo.slideit.core.IEngineLib;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.theme.ThemePackInstall;

class ImeMessageHandler extends Handler {
    final SlideITIME ime;

    ImeMessageHandler(SlideITIME slideitime) {
        ime = slideitime;

    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                return;

            case 1: // '\001'
                try {
                    Intent intent = (Intent) message.obj;
                    String command = intent.getStringExtra("com.zendezo.slideit.KeyCommand");
                    // A missing or empty command leaves the whole switch here, so
                    // currentInputConnection is not cleared on this path.
                    if (TextUtils.isEmpty(command))
                        break;
                    if (command.equalsIgnoreCase("com.zendezo.slideit.cmd.insertText")) {
                        String text = intent.getStringExtra("com.zendezo.slideit.KeyText");
                        InputConnection inputconnection;
                        // A connection stored on the service is preferred over asking the service
                        // for its current one.
                        if (ime.currentInputConnection != null)
                            inputconnection = ime.currentInputConnection;
                        else
                            inputconnection = ime.getCurrentInputConnection();
                        if (inputconnection != null && !TextUtils.isEmpty(text)) {
                            // Wrapping the commit in a batch edit makes the editor see it as one
                            // change; cursor position 1 leaves the caret just after the inserted
                            // text.
                            inputconnection.beginBatchEdit();
                            inputconnection.commitText(text, 1);
                            inputconnection.endBatchEdit();
                        }
                    }
                    // Both inserting text and cancelling force the keyboard's input view back on
                    // screen if it is hidden.
                    if ((command.equalsIgnoreCase("com.zendezo.slideit.cmd.insertText") || command.equalsIgnoreCase("com.zendezo.slideit.cmd.cancel")) && !ime.isInputViewShown()) {
                        InputMethodManager inputMethodManager = (InputMethodManager) ime.getSystemService("input_method");
                        IBinder token = ime.getWindow().getWindow().getAttributes().token;
                        inputMethodManager.showSoftInputFromInputMethod(token, InputMethodManager.SHOW_FORCED);
                    }
                    if (command.equalsIgnoreCase("zendezo.slideit.private.command.RestartKBD")) {
                        Bundle bundle = intent.getBundleExtra("zendezo.slideit.key.data");
                        if (bundle != null) {
                            int tokenID = bundle.getInt("zendezo.slideit.key.tokenID");
                            int savedTokenID = Preferences2.getInt2(ime, "tokenID", 0);
                            // The restart only proceeds when the intent's token is nonzero and
                            // matches the saved one, and the saved value is then zeroed so a token
                            // works once. For example, saved 42 and intent 42 restarts, but a
                            // second intent carrying 42 now meets 0 and is ignored.
                            if (tokenID != 0 && tokenID == savedTokenID) {
                                Preferences2.putInt(ime, "tokenID", 0);
                                if (ime.isInputViewShown()) {
                                    InputMethodManager inputMethodManager = (InputMethodManager) ime.getSystemService("input_method");
                                    IBinder token = ime.getWindow().getWindow().getAttributes().token;
                                    // Hiding and then showing the soft input rebuilds a keyboard
                                    // that is on screen; a hidden keyboard is left alone.
                                    inputMethodManager.hideSoftInputFromInputMethod(token, 0);
                                    inputMethodManager.showSoftInputFromInputMethod(token, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }
                        }
                        break;
                    }
                } catch (Exception exception) {
                    Log.e("SlideITIME", (new StringBuilder()).append("Failed on MESSAGE_SPEECH_RECOGNIZE ").append(exception.getMessage()).toString());
                }
                // Reached after insert, cancel, other commands or an exception, so a stored
                // connection serves one command only.
                ime.currentInputConnection = null;
                break;

            case 2: // '\002'
                // Dictionary has been updated
                try {
                    Intent intent1 = new Intent(ime, PopupActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ime.startActivity(intent1);
                } catch (Exception _ex) {
                    Log.e("SlideITIME", "Failed show MESSAGE_DIALOG_DICTIONARY_UPDATE");
                }
                break;

            case 3: // '\003'
                try {
                    // A save starts only while flag 32 is clear, flag 4 is set and no engine task
                    // runs; flag 4 is cleared only once a task was acquired and started, so
                    // otherwise a later code 3 tries again.
                    if (!SlideITIME.isFlagSet(32) && SlideITIME.isFlagSet(4) && !EngineTask.isAnyRunning()) {
                        EngineTask engineTask = EngineTask.acquireSilently(ime, EngineAction.SAVE_DICTIONARY, "", EngineMode.MODE_SAVE_DICTIONARY);
                        if (engineTask != null) {
                            engineTask.startTask();
                            SlideITIME.clearFlag(4);
                        }
                    }
                } catch (Exception _ex) {
                }
                break;

            case 4: // '\004'
                ComponentReceiver.startComponentCheck(ime, null);
                Intent intent2 = new Intent(ime, LanguagePackInstall.class);
                intent2.setAction("actioncheckinstall");
                intent2.putExtra("language.install.alert", false);
                ime.startService(intent2);
                Intent intent3 = new Intent(ime, ThemePackInstall.class);
                intent3.setAction("com.zendezo.slideit.checkinstalled.themepack");
                ime.startService(intent3);
                break;

            case 1200: // '\u04B0'
                // The lock is released first, so it stays released even if reloading settings
                // throws.
                IEngineLib.setEngineLock(false);
                try {
                    if (ime.viewKeyboard != null && ime.keyboardEngine != null)
                        ime.keyboardEngine.reloadSettings();
                    // Flag 32 also blocks the code 3 save; here it triggers the pending updates
                    // after the lock is released.
                    if (SlideITIME.isFlagSet(32))
                        ime.applyPendingUpdates();
                } catch (Exception _ex) {
                }
                break;
        }
    }
}
