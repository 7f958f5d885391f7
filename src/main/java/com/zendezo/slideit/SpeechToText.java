/*
 * Runs one speech-recognition round in an invisible activity and reports the outcome by broadcast.
 * On first resume it posts message 1 to its handler after 200 ms; startRecognition launches the
 * system recognizer with the language, result count and case state taken from the launching
 * intent. A single result is capitalised as needed and sent as insertText at once, several results
 * are listed in a ViewSTTResults view, and failures send a cancel command. Each command send ends
 * by killing the current process.
 */
package com.zendezo.slideit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.core.ShiftState;
import com.zendezo.slideit.engine.SyncCallback;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.view.ViewSTTResults;
import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;

public class SpeechToText extends Activity implements SyncCallback {

    /**
     * True from onCreate or onResume until onStop or onDestroy, readable by other classes as a
     * static flag.
     */
    public static boolean active = false;
    private final String logTag = "SpeechToText";
    /**
     * Request code for the recognizer activity; onActivityResult compares against this field
     * because its parameter has the same name.
     */
    private final int requestCode = 21;

    private ArrayList results= null;
    private boolean started =false;
    /**
     * Default upper bound on recognizer results, replaced by the launching intent's extra when
     * present.
     */
    private int maxResults=5;
    private ShiftState caseState=ShiftState.OFF;

    /**
     * Returns 5 unless the preferences exist and sttResult is false, which gives 1; a null
     * preferences object or a read failure keeps 5.
     */
    public static int resolveSttMode(Preferences2 preferences2){
        int preferredMode = 5;
        if (preferences2!=null){
            try{
                if (!preferences2.sttResult){
                    preferredMode= 1;
                }
            }catch (Exception e) {}
        }
        return preferredMode;
    }

    /**
     * Returns a language short code only when the stored STT-language preference equals
     * "langused", passing currentText to getLanguageShortCode; an empty or other preference, or
     * any exception, gives null.
     */
    public static String translateText(Context context, String currentText){
        try {
            String targetString = Preferences2.getString2(context, context.getResources().getString(R.string.pref_sttlanguage_key));
            if (TextUtils.isEmpty(targetString)) {//Do not translate language
            } else if (targetString.equals("langused")) { //Translate to current language
                LanguageManager lang = new LanguageManager();
                return lang.getLanguageShortCode(context, currentText);
            }
        } catch (Exception e) {
        }
        return null;
    }

    private Handler handler;

    public SpeechToText(){
        handler= new SpeechMessageHandler(this);
    }

    private void showResults(ArrayList results){

        Window window = this.getWindow();
        WindowManager.LayoutParams mParams = window.getAttributes();
        // The window is made opaque here because onCreate made it fully transparent while the
        // recognizer runs.
        mParams.alpha = 1.0f;
        window.setAttributes(mParams);
        setContentView(R.layout.view_sttresult);
        ViewSTTResults viewSTTResults =(ViewSTTResults)findViewById(R.id.view_results);
        ArrayList<String> filterResult= new ArrayList<String>();
        if (results!=null && results.size()>0){
            int len = results.size();
            for (int i=0; i<len; i++){
                String candidate=(String) results.get(i);
                if (!TextUtils.isEmpty(candidate)){
                    // SHIFT and CAPS both capitalise; the second argument is true only for CAPS,
                    // e.g. CAPS passes true and SHIFT passes false.
                    if (caseState!=null && (caseState==ShiftState.SHIFT || caseState==ShiftState.CAPS)){
                        candidate = SlideItUtil.capitalize(candidate,caseState==ShiftState.CAPS);
                    }
                    filterResult.add(candidate);
                }
            }
        }
        // If every candidate was empty, the now opaque window shows the layout with no adapter
        // attached.
        if (viewSTTResults!=null && filterResult.size()>0){

            final ArrayAdapter adapter =
                    new ArrayAdapter(this,
                            R.layout.view_stt_item, filterResult);

            // This activity is passed as the SyncCallback for the results view.
            viewSTTResults.attachAdapter(adapter,this);

        }
    }

    final void startRecognition(){
        try{
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            Intent parentIntent = this.getIntent();
            if (parentIntent!=null){
                String language =parentIntent.getStringExtra("com.zendezo.slideit.KeyLanguage");
                if (!TextUtils.isEmpty(language)){
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
                }
                // The same count goes to the recognizer as EXTRA_MAX_RESULTS, and onActivityResult
                // uses it to decide whether to skip the choice list.
                maxResults = parentIntent.getIntExtra("com.zendezo.slideit.KeyResult", maxResults);
                caseState = ShiftState.fromCode(parentIntent.getIntExtra("com.zendezo.slideit.CaseState", ShiftState.OFF.code));
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS , maxResults );

            }

            this.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Log.e(logTag, "Failed to startSpeechRecognitionActivity " + e.getMessage());
            onAbort();
        }
    }


    @Override
    public void onAbort(){
        try{
            this.finishActivity(requestCode);
        }catch (Exception e){}
        // Sends empty text with the cancel command, which also kills this process.
        sendCommand("","com.zendezo.slideit.cmd.cancel");
    }

    @Override
    public void onStatus(String status){
        sendCommand(status,"com.zendezo.slideit.cmd.insertText");
    }

    public void sendCommand(String text, String command){
        try{
            // The broadcast carries the command and text as extras; killProcess sits in finally so
            // the process ends even if the broadcast or moveTaskToBack throws.
            Intent sttIntent = new Intent("com.zendezo.slideit.IMEBroadcast");
            sttIntent.putExtra("com.zendezo.slideit.KeyCommand", command);
            sttIntent.putExtra("com.zendezo.slideit.KeyText", text);
            sendBroadcast(sttIntent);
            moveTaskToBack(true);

        }catch (Exception e){
        }finally{
            try{
                android.os.Process.killProcess(android.os.Process.myPid());
            }catch (Exception e){
            }
        }

    }


    @Override
    public void onDone(){
        startRecognition();
    }

    @Override
    public void onCancel(){
    }

    @Override
    public void onError(){
        onAbort();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            this.finishActivity(this.requestCode);
        }catch (Exception e){}
        String mainResult=null;
        try {


            // Only a successful result for this request is used; a different request code, a
            // non-OK result or an empty list cancels the round.
            if (requestCode == this.requestCode && resultCode == RESULT_OK) {

                results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results !=null &&  results.size()>0){
                    // A lone result, or a limit of 1, is inserted directly, e.g. maxResults 1 with
                    // three results inserts only the first.
                    if ((results.size()==1)  || maxResults==1){
                        mainResult = (String) results.get(0);
                        if (caseState!=null && (caseState==ShiftState.SHIFT || caseState==ShiftState.CAPS)){
                            mainResult = SlideItUtil.capitalize(mainResult,caseState==ShiftState.CAPS);
                        }

                        sendCommand(mainResult,"com.zendezo.slideit.cmd.insertText");
                    }else{
                        showResults(results);

                    }
                }else{
                    onAbort();
                }
            }else{
                onAbort();
            }
        } catch (Exception e) {
            onAbort();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active =true;
        Window window = this.getWindow();
        WindowManager.LayoutParams mParams = window.getAttributes();
        mParams.alpha = 0.0f;
        window.setAttributes(mParams);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onDestroy() {
        active =false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        active =true;
        // Only the first resume starts the round, via message 1 after 200 ms; later resumes
        // redisplay the saved results instead.
        if (this.started==false){
            this.started =true;
            handler.sendEmptyMessageDelayed(1, 200);
        }else{
            //#show results here.
            if(results!=null && results.size()>0){
                showResults(results);
            }
        }
    }

    @Override
    protected void onStop(){
        active =false;
        // Results are dropped on stop, so a resume after stopping shows nothing.
        results = null;
        super.onStop();
    }
}
