/*
 * Content of a popup with a title, a message and a cancel button. After inflation it wires cancel
 * to itself, and a cancel click finishes the hosting ActivityPopupAlert. onValuesChosen replaces
 * the title and message with any non-empty values and ignores failures.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendezo.slideit.access.ActivityPopupAlert;
import com.zendezo.slideit.vt.lite.R;

public class ViewAlertECL extends LinearLayout implements View.OnClickListener, DialogResultListener {

    //-------------------------------------------------------------------------------//
    // CONTROLS
    //-------------------------------------------------------------------------------//

    private Button cancelButton;


    public ViewAlertECL(Context context) {
        super(context);
    }
    
    
    public ViewAlertECL(Context context, AttributeSet attr) {
        super(context, attr);
    }

    
    //---------------------------------------------------------------------------//
    // INIT METHODS
    //---------------------------------------------------------------------------//
    
    private void initListeners() {
        // Depends on onFinishInflate having found cancelButton first.
        cancelButton.setOnClickListener(this);
    }
    
   
    private void closePopup() {
        try {
            Context context = getContext();
            if (context != null) {
                // Only an ActivityPopupAlert host is finished; under any other context nothing
                // happens.
                if (context instanceof ActivityPopupAlert) {
                    ((ActivityPopupAlert) context).finish();
                }
            }
        } 
        catch (Exception e) {}
    }

    
    //---------------------------------------------------------------------------//
    // LISTENERS
    //---------------------------------------------------------------------------//
    
    
    @Override
    public void onConfirm() {
    }


    @Override
    public void onValuesChosen(String value1, String value2) {
        try {
            // Null or empty values keep the text from the layout, and a missing text view is
            // ignored.
            if (!TextUtils.isEmpty(value1)) {
                ((TextView)findViewById(R.id.text_ecl_title)).setText(value1);
            }
            
            if (!TextUtils.isEmpty(value2)) {
                ((TextView)findViewById(R.id.text_ecl_msg)).setText(value2);
            }
        }
        catch (Exception e) {}
    }

    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
                
            // The cancel button is the only view with a click action here.
            case R.id.btn_ecl_cancel:
                closePopup();
                break;
        }
    }
    
    
    //---------------------------------------------------------------------------//
    // CALLBACKS
    //---------------------------------------------------------------------------//
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up before initListeners, which attaches the listener to it.
        cancelButton = (Button) findViewById(R.id.btn_ecl_cancel);
        
        initListeners();
    }
}
