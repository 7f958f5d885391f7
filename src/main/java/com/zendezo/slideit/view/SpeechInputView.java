package com.zendezo.slideit.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendezo.slideit.core.KeyboardLayout;
import com.zendezo.slideit.core.Releasable;
import com.zendezo.slideit.dataobject.ViewItem;
import com.zendezo.slideit.engine.SpeechController;
import com.zendezo.slideit.engine.SyncCallback;
import com.zendezo.slideit.language.ActivityLauncher;
import com.zendezo.slideit.language.MessageKey;
import com.zendezo.slideit.language.TextFormatter;
import com.zendezo.slideit.vt.lite.R;

import java.io.ByteArrayOutputStream;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/***
 * Custom view for STT.
 *
 */
public class SpeechInputView extends FrameLayout implements View.OnClickListener, Releasable {

    private final String logTag = "ViewSTT";
    /**
     * Settings.Secure keys read in loadResources; when a value is absent, the defaults of 15 and
     * 30 stay.
     */
    private final String minLevelKey = "latin_ime_min_microphone_level";
    private final String maxLevelKey = "latin_ime_max_microphone_level";

    /**
     * 1 is the recording screen and 2 is the result list. setMode builds the children for this
     * mode, and onLayout and onMeasure look up rects by it.
     */
    private int mode = 1;
    private VoiceButtonLayout viewStore = null;

    /**
     * Level-meter state. setLevel writes currentLevel, and LevelUpdater reads and adapts the rest
     * on its 50 ms ticks on the handler.
     */
    int currentLevelIndex;
    float minLevel, maxLevel;
    float levelSum, maxLevelSum;
    float lastLevel, lastMaxLevel;
    float levelCount, maxLevelCount;
    float currentLevel;
    
    Runnable levelUpdater;
    Drawable backgroundDrawable;
    Drawable cautionDrawable;
    private Drawable micSlashDrawable;
    List levelDrawables;
    ImageView levelView;
    private View progressView;
        
    private TextView statusText;
    Handler handler;

    private ImageView waveformView;

    private Button leftButton;
    private Button rightButton;
    private Button resultLeftButton;
    private Button resultRightButton;
    
    /**
     * Set by the posted runnables. LevelUpdater keeps polling only while this is LISTENING.
     */
    RecognizerState state;
    
    private ListView resultList;

    /** The callback used to notify the IME itself. */
    private SyncCallback callback = null;

    /**
     * Construction of SpeechInputView.
     * 
     * @param context - the context for the view. 
     * @param callback - the callback used to notify the IME itself.
     */
    public SpeechInputView( Context context, SpeechController callback ) {
        super( context );
        
        levelUpdater = new LevelUpdater(this);
        state = RecognizerState.READY;
        backgroundDrawable = null;
        
        // The defaults are set before init, because loadResources only overwrites minLevel and
        // maxLevel when the settings read succeeds.
        minLevel = 15f;
        maxLevel = 30f;
        
        levelSum = 0f;
        maxLevelSum = 0f;
        
        lastLevel = 0f;
        lastMaxLevel = 0f;
        
        levelCount = 0f;
        maxLevelCount = 0f;
        
        
        currentLevel = 0f;
        currentLevelIndex = 0;

        this.callback = callback;
        
        // init creates viewStore and handler. Until it has run, the other methods would hit null
        // fields.
        init();
    }

    
    
 
     /**
     * Display a waveform of the audio we got. Plotted on a bitmap, which is
     * presented in an ImageView widget.
     * 
     * @param buffer - Buffer containing the audio samples.
     * @param startAt - Index of the first sample to use; the first 2000 samples
     * before it are skipped as well.
     * @param length - The number of samples to use, or 0 for all available samples.
     */
    void drawWaveform( ShortBuffer buffer, int startAt, int length ) {

        // Any exception, such as a bitmap of zero height, leaves the shown waveform unchanged.
        try {
        
            Bitmap bitmap;
            int width = 0;
            int height = 0;
            
            // The size comes from the mode 1 waveform rect (111). Without that rect, width stays 0
            // and nothing is drawn.
            ViewItem r = viewStore.getRect(111, 1);
            if(r != null) {
                
                waveformView = (ImageView) r.getView();
                width = r.getWidth();
                height = r.getHeight();
            }
            
            if ( width > 0 ) {
                bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );

                Canvas canvas = new Canvas( bitmap );

                // Set up the paint
                Paint paint = new Paint();
                paint.setColor( Color.WHITE );
                paint.setAntiAlias( true );
                paint.setStyle( Paint.Style.STROKE );
                paint.setAlpha( 144 );
                paint.setPathEffect( new CornerPathEffect( 3 ) );
                
                // Limit the length to the samples we actually got
                int avaiableLength = buffer.remaining();
                if ( length == 0 ) {
                    // A length of 0 means all available samples
                    length = avaiableLength;
                }
                else {
                    length = Math.min( length, avaiableLength );
                }
    
                // Skip the first 2000 samples
                startAt -= 2000;
                // startAt is moved 2000 samples back and floored at 0, so 1500 gives 0 and 5000
                // gives 3000.
                if ( startAt < 0 ) {
                    startAt = 0;
                }
                
                // One line per 200 samples
                int numberOfLines = ( length - startAt ) / 200;
                // Example: 16000 samples from 2000 give (16000 - 2000) / 200 = 70 lines, and on a
                // 700 px bitmap each line is 10 px wide. Fewer than 200 samples give 0 lines and
                // an empty path.
                float widthPerLine = 1f * width / numberOfLines;
                
                // Max height of the waveform is half the height of the bitmap, less 8 pixels.
                int maxHeight = height / 2 - 8;
                
                Path path = new Path();
                
                // Start at the vertical middle of the bitmap
                canvas.translate( 0, height / 2 - 8 );
                // The canvas origin is shifted by the same height / 2 - 8 as maxHeight, so y stays
                // within [-maxHeight, maxHeight] around that baseline.
                path.moveTo( 0, 0 );
                
                float x = 0;
                for ( int l = 0; l < numberOfLines; l++ ) {
                    // Get the average value of the samples and scale it by the bitmap height
                    // (scale factor 5/2^15).
                    int avgValue = computeAverageAmplitude( buffer, startAt, l, 200 );
                    // Example: an average of 3277 on a 100 px bitmap gives 3277 * 100 * 5 / 32768
                    // = 50, which is then clamped to maxHeight 42.
                    float scaledValue = avgValue * height * 0.00015258789f;
                    
                    // Alternate the direction on odd/even lines
                    int lineDirection = ( l & 1 ) == 0 ? -1 : 1;
                    // Even lines go up (negative y) and odd lines go down, so the path zig-zags
                    // around the baseline.
                    float y = lineDirection * Math.min( maxHeight, scaledValue );
                    
                    // Each line is a flat step of width widthPerLine at height y. CornerPathEffect
                    // rounds the joins with radius 3.
                    path.lineTo( x, y );
                    
                    x += widthPerLine;
                    path.lineTo( x, y );
                }
                
                // Use a thicker stroke if each line is wide enough
                if ( widthPerLine > 4 ) {
                    paint.setStrokeWidth( 3 );
                }
                else {
                    // The stroke stays at least 1 and just under the line width, e.g. 2.5 px per
                    // line gives width 2.
                    paint.setStrokeWidth( Math.max( 1, (int) (widthPerLine - 0.05) ) );
                }
    
                canvas.drawPath( path, paint );
                
                // waveformView was reassigned from rect 111 above, so it is non-null whenever
                // width is positive.
                waveformView.setImageBitmap( bitmap );
                waveformView.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
        }

    }

    /***
     * 
     * Computes the average absolute value of <code>samples</code> consecutive elements of
     * <code>buffer</code>, starting with <code>buffer[startAt + index*samples]</code>.
     * 
     * @return The average absolute value, or 1 if it can't be computed.
     */
    private static int computeAverageAmplitude( ShortBuffer buffer, int startAt, int index, int samples ) {
        
        try {
            // The absolute get(i) ignores the buffer's position. A window past the buffer end
            // throws and yields 1, and so does samples of 0.
            startAt = startAt + index * samples;
            int stopAt = startAt + samples;
            // For 200 samples the int sum cannot overflow, since it is at most 200 * 32768.
            // Math.abs on the widened short also handles -32768.
            int totPower = 0;
    
            for ( int i = startAt; i < stopAt; i++ ) {
                totPower += Math.abs( buffer.get( i ) );
            }
    
            return totPower / samples;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Change the state shown by the view.
     * 
     * @param recording - if set, the progress view is shown instead of the level image.
     * @param workingText - status text to show, if not empty.
     * @param levelDrawable - image for the level view.
     * @param buttonCaption - caption of the left button, if not empty.
     */
    void updateView(final boolean recording, final CharSequence workingText, final Drawable levelDrawable, final CharSequence buttonCaption) {

        // An exception at any step, e.g. from a view that setMode never found, silently skips the
        // remaining steps.
        try {
            
            if (recording) {
                // While recording, the indeterminate progress view replaces the level image.
                // Otherwise the level image returns and any waveform is hidden.
                progressView.setVisibility(VISIBLE);
                ((ProgressBar)progressView).setIndeterminate(true);
                levelView.setVisibility(GONE);
            } else {
                progressView.setVisibility(GONE);
                levelView.setImageDrawable(levelDrawable);
                levelView.setVisibility(VISIBLE);
                
                if(waveformView != null) {
                    waveformView.setVisibility(GONE);
                }
            }
    
            // Status text
            if (!TextUtils.isEmpty(workingText)) {
                // Empty text or an empty caption keeps what is already shown.
                statusText.setText(workingText);
            }
            
            // Button caption
            if (!TextUtils.isEmpty(buttonCaption)) {
                leftButton.setText(buttonCaption);
            }
        }catch(Exception e) {
        }
    }

    @Override
    public void release() {
    } 


    /***
     * Load resources for the view.
     */
    private void loadResources() {

        // Read config values for min and max level, if available
        ContentResolver cr = getContext().getContentResolver();
        try {
            // An exception keeps whichever of the two values has not been read yet.
            minLevel = Settings.Secure.getFloat(cr, minLevelKey, 15f);
            maxLevel = Settings.Secure.getFloat(cr, maxLevelKey, 30f);
        } catch (Exception e) {
        }
        
        // Load background drawable
        Resources resources = getContext().getResources();
        backgroundDrawable = resources.getDrawable(R.drawable.bg_stt);
        
        // Load level images
        levelDrawables = new ArrayList();
        // Order matters: LevelUpdater maps quiet to index 0 and loud to the last index, and
        // ShowListeningRunnable resets to index 0.
        levelDrawables.add(resources.getDrawable( R.drawable.speak_level1 ));
        levelDrawables.add(resources.getDrawable( R.drawable.speak_level2 ));
        levelDrawables.add(resources.getDrawable( R.drawable.speak_level3 ));
        levelDrawables.add(resources.getDrawable( R.drawable.speak_level4 ));
        levelDrawables.add(resources.getDrawable( R.drawable.speak_level5 ));
        levelDrawables.add(resources.getDrawable( R.drawable.speak_level6 ));
        levelDrawables.add(resources.getDrawable( R.drawable.speak_level7 ));
        
        // Must be loaded before setMode(1), which puts it on the level view as the idle icon.
        micSlashDrawable = resources.getDrawable(R.drawable.mic_slash);  
        
    }

    /***
     * Stop (cancel) the recognition.
    */
    private void stopRecognition() {
        
        try {
            
            // The callback hears of the cancel, then of an error, and only then is the preferences
            // screen opened. An exception skips the remaining steps.
            callback.onCancel();
            
            callback.onError();
            ActivityLauncher.openScreenPreferences(this.getContext());
        } catch(Exception e) {
        }
       
    }

    /***
     * Switch to the level image.
     */
    final void showLevelImage() {

        try {
            
            progressView.setVisibility(GONE);
            ((ProgressBar)progressView).setIndeterminate(false);
            levelView.setVisibility(VISIBLE);
        } catch(Exception e) {
        }
    }
    
    /***
     * Set buttons we show. Either the two result buttons or the two recognizer buttons.
     * 
     * @param showResultLayout - show buttons for result layout.
     */
    final void setButtonMode(boolean showResultLayout) {
        
        // The selectable flags persist in viewStore, so the next setMode rebuild shows the same
        // button set. Rects 104, 106 and 107 must exist, since a null rect throws here. Rect 105
        // keeps its own flag.
        if(showResultLayout) {
            
            // Show result buttons
            viewStore.getRect(104, 1).selectable = false;
            
            viewStore.getRect(106, 1).selectable = true;
            viewStore.getRect(107, 1).selectable = true;
            
            leftButton.setVisibility(View.INVISIBLE);
            rightButton.setVisibility(View.INVISIBLE);
            
            resultLeftButton.setVisibility(View.VISIBLE);
            resultRightButton.setVisibility(View.VISIBLE);
            
        } else {
            
            // Show recognizer buttons
            viewStore.getRect(104, 1).selectable = true;
            
            viewStore.getRect(106, 1).selectable = false;
            viewStore.getRect(107, 1).selectable = false;
            
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            
            resultLeftButton.setVisibility(View.INVISIBLE);
            resultRightButton.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Set the current speech level.
     * 
     * @param level Level of speech.
     */
    public void setLevel( float level ) {
        // The level is only stored here. LevelUpdater picks it up on its next 50 ms tick while
        // LISTENING.
        this.currentLevel = level;
    }

    /**
     * Switch the view to the given mode and rebuild its children.
     **/
    public synchronized void setMode(int mode, ArrayList scores) {

        // Clear existing content
        removeAllViews();
        
        // Set selected mode
        this.mode = mode;
        
        // Add content of the view for the selected mode.
        HashMap modeRects = viewStore.getRectMap(this.mode);
        // Children are re-added in HashMap iteration order, which is unspecified, so overlapping
        // views have no defined drawing order. A mode other than 1 or 2 only gets these children.
        if (modeRects != null) {

            Iterator rectList = modeRects.values().iterator();

            while (rectList.hasNext()) {

                final ViewItem r = (ViewItem) rectList.next();

                if (r != null && r.getView() != null) {
                    View view = r.getView();
                    if (view != null) {
                        // Visibility comes from the rect's selectable flag, as last set by
                        // setButtonMode.
                        if(r.selectable) {
                            view.setVisibility(VISIBLE);
                        } else {
                            view.setVisibility(INVISIBLE);
                        }
                        addView(view);
                    }
                }
            }
        }
        
        // Mode 1 caches the child views by rect id: 104 and 105 are the recorder buttons, 106 and
        // 107 the result buttons, 108 the level image, 109 the progress view, 110 the status text
        // and 111 the waveform. Other methods use these fields without looking them up again.
        if (this.mode == 1) {
            // Working screen
            
            Resources resources = getResources();
            
            // Set background
            if(backgroundDrawable == null) {
                backgroundDrawable = resources.getDrawable(R.drawable.bg_stt);
            }
            
            if(backgroundDrawable != null) {
                setBackgroundDrawable(backgroundDrawable);
            }
            
            // Find and set listener for the left button.
            ViewItem leftButtonRect = viewStore.getRect(104, 1 );
            if (leftButtonRect != null && leftButtonRect.getView() != null ) {
                leftButton = (Button)leftButtonRect.getView();
                leftButton.setOnClickListener(this);
            }

            // Find and set listener for the right button.
            ViewItem rightButtonRect = viewStore.getRect(105, 1 );
            if (rightButtonRect != null && rightButtonRect.getView() != null ) {
                rightButton = (Button)rightButtonRect.getView();
                rightButton.setOnClickListener(this);
            }
            
            // Find the level view.
            ViewItem progressViewRect = viewStore.getRect(108, 1 );
            if (progressViewRect != null && progressViewRect.getView() != null ) {
                levelView = (ImageView)progressViewRect.getView();
                levelView.setImageDrawable(micSlashDrawable); // Set default icon for level view.
            } 
            
            // Find working string.
            ViewItem statusRect = viewStore.getRect(110, 1 );
            if (statusRect != null && statusRect.getView() != null) {
                statusText = (TextView)statusRect.getView();
                String working = TextFormatter.getTranslation(MessageKey.VOICE_INITIALIZING);
                if(!TextUtils.isEmpty(working)) {
                    statusText.setText(working);
                }
            }
            
            // Find the left result button and set its listener.
            ViewItem resultLeftButtonRect = viewStore.getRect(106, 1 ); 
            if (resultLeftButtonRect != null && resultLeftButtonRect.getView() != null ) {
                resultLeftButton = (Button)resultLeftButtonRect.getView();
                resultLeftButton.setOnClickListener(this);
            }

            // Find the right result button and set its listener.
            ViewItem resultRightButtonRect = viewStore.getRect(107, 1 ); 
            if (resultRightButtonRect != null && resultRightButtonRect.getView() != null ) {
                resultRightButton = (Button)resultRightButtonRect.getView();
                resultRightButton.setOnClickListener(this);
            }
            
            // Find the progress view.
            ViewItem levelRect = viewStore.getRect(109, 1 );
            if (levelRect != null && levelRect.getView() != null) {
                
                progressView = levelRect.getView();
            }
            
            // Find waveform form view
            ViewItem waveformRect = viewStore.getRect(111, 1 );
            if (waveformRect != null && waveformRect.getView() != null) {
                waveformView = (ImageView)waveformRect.getView();
            }
            
        } else if (this.mode == 2) {
            
            // Set background
            setBackgroundResource(R.drawable.bg_stt_result);

            // Find and set listener for the buttons.
            ViewItem leftButtonRect = viewStore.getRect(103, 2 );
            // Mode 2 only wires listeners. The fields cached in mode 1 keep pointing at the mode 1
            // views.
            if (leftButtonRect != null && leftButtonRect.getView() != null ) {
                leftButtonRect.getView().setOnClickListener(this);
            }

            ViewItem rightButtonRect = viewStore.getRect(102, 2 );
            if (rightButtonRect != null && rightButtonRect.getView() != null ) {
                rightButtonRect.getView().setOnClickListener(this);
            }
            
            // Set list of scores
            ViewItem resultListRect = viewStore.getRect(100, 2 );
            // scores is used only here. init passes null because mode 1 ignores it.
            if (resultListRect != null && resultListRect.getView() != null) {
                
                resultList = (ListView)resultListRect.getView();
                ClickableArrayAdapter adapter = new ClickableArrayAdapter(
                        this, getContext(), R.layout.view_stt_item, scores );
                resultList.setAdapter( adapter );
            }
        }
    }

   
    

    /**
     * Update the audio waveform image taking into account the current mode.
     * 
     * @param audioData - buffer containing complete audio chunk.
     * @param offSet - offset where to start to show 
     * @param length - number of bytes to show, or 0 for all
     */
    public void onAudioData(final ByteArrayOutputStream audioData, final int offSet, final int length ) {

        // Drawing runs on the handler thread. The runnable copies and then resets audioData, so
        // the stream passed in ends up empty. offSet and length are byte counts.
        handler.post(new ProcessAudioRunnable(this, audioData, offSet, length));
    }
    
    /***
     * Show we are listening.
     * @param text - text to show as recognizer info.
     */
    public void showListening(String text) {
        
        // Both go through the same handler, so the listening runnable sets LISTENING before the
        // updater's first tick 50 ms later. If that order were lost, the updater would stop at
        // once.
        handler.post(new ShowListeningRunnable(this, text));
        
        handler.postDelayed(levelUpdater, 50);
    }
        
    /***
     * Initialize view.
     */
    public void init() {
        
        Context context = getContext();
        mode = 1;
        
        // viewStore and handler must exist before setMode runs and before any show* call posts to
        // the handler. Resources are loaded before setMode because it uses micSlashDrawable.
        viewStore = new VoiceButtonLayout(context);
        handler = new Handler();
        
        // Load resources
        loadResources();
        setMode(mode, null);
    }
    
    /***
     * Show user an error.
     * @param workingText - text to show as error text. 
     */
    public void showError(String workingText) {
        handler.post(new ShowCautionRunnable(this, workingText));
    }
    
    /***
     * Starts the speech view.
     */
    public synchronized void start() {
        
        if(viewStore != null) {
            
            // An existing layout is refreshed. Otherwise init rebuilds everything in mode 1.
            viewStore.refresh(true);
        } else {
            
            viewStore = new VoiceButtonLayout(getContext());
            init();
        }
    }
    
    /***
     * Show user "Working" of "Thinking".
     */
    public void showWorking() {
        handler.post(new ShowWorkingRunnable(this));
    }
    
    /***
     * Show the idle view.
     */
    public void showIdle() {
        
        try {
            
            handler.post(new ReadyStateRunnable(this));
        } catch(Exception e) {
        }
        
    }
    
    /***
     * Called when user clicks either of the buttons (cancel etc.)
     */
    @Override
    public void onClick( View view ) {
        
        // These ids match the rect ids used by setMode: 102 and 103 in mode 2, and 104 to 107 in
        // mode 1. For 107 the recorder buttons are restored before done is reported.
        switch ( view.getId() ) {
        
        case 102:
            callback.onDone();
            break;
            
        case 103:
            callback.onAbort();
            break;
            
        case 104:
        case 106:
            callback.onAbort();
            break;
            
        case 105:
            stopRecognition();
            break;
            
        case 107:
            setButtonMode(false);
            callback.onDone();
            break;
            
        case R.id.item_stt_results:
            
            // A tapped result row passes its text to the callback.
            if(view != null && view instanceof TextView) {
                
                CharSequence text = ((TextView)view).getText();
                if(text != null && callback != null) {
                    callback.onStatus(text.toString());
                }
            }
            
            break;
            
        default: 
            break;
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Each child is placed at its rect for the current mode, looked up by the view's id, and
        // children without a rect are not laid out. Exceptions are caught per child, so the
        // remaining children still get placed.
        final int childCount = this.getChildCount();
        for (int i = 0; i < childCount; ++i) {

            try {
    
                final View view = this.getChildAt(i);
                if(view != null) {
                    
                    final int id = view.getId();
                    final ViewItem r = viewStore.getRect(id, this.mode);

                    if (r != null) {    
                        view.layout( r.left, r.top, r.right, r.bottom );
                    }
                }
            } catch(Exception e) {
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Use the keyboard layout size, if there is one
        boolean useParentSize = false;
        
        // When a keyboard layout is available, the view takes the keyboard's full size and covers
        // exactly the keyboard area.
        if(this.callback != null && this.callback instanceof SpeechController) {
            
            SpeechController engine = (SpeechController)callback;
            KeyboardLayout layout = engine.getLayout();
            if(layout != null) {
                
                setMeasuredDimension(layout.keyWidth, layout.anchorX);
                useParentSize = true;
            }
        }
        
        if(!useParentSize) {
            
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        
        
        // Children are measured at exactly their rect size, so the bounds set in onLayout match
        // the measured size.
        try {
            
            final int childCount = this.getChildCount();
            for (int i = 0; i < childCount; ++i) {
    
                final View view = this.getChildAt(i);
                if(view != null) {
                    
                    final int id = view.getId();
                    final ViewItem r = viewStore.getRect(id, this.mode);

                    if (r != null) {
                        int w = MeasureSpec.makeMeasureSpec(r.getWidth(), MeasureSpec.EXACTLY);
                        int h = MeasureSpec.makeMeasureSpec(r.getHeight(), MeasureSpec.EXACTLY);
                        
                        view.measure(w,h);
                    }
                }
            }
        } catch(Exception e) {
        }
    }

    /**
     * Consuming every touch keeps events from reaching views behind this one. Child buttons still
     * get their touches first.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        
        // Block the passing of touch events
        return true;
    }
}
