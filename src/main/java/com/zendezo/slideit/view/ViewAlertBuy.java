/*
 * Content of a purchase prompt shown in a popup. After inflation it finds the cancel button and
 * inflates one of two ViewStubs, then registers itself as the click listener for that stub's
 * buttons and for cancel. Clicks either open a store page through an ACTION_VIEW intent in a new
 * task or finish the hosting ActivityPopupAlert. onValuesChosen replaces the title and message
 * with any non-empty values.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendezo.slideit.access.ActivityPopupAlert;
import com.zendezo.slideit.vt.lite.R;

public class ViewAlertBuy extends RelativeLayout implements View.OnClickListener, DialogResultListener {

    //-------------------------------------------------------------------------------//
    // IMAGES
    //-------------------------------------------------------------------------------//
    
    private ImageView demoBuyButton = null;
    
    /**
     * demoBuyText and the other button fields stay null until initButtons inflates a stub, and
     * only the buttons of the inflated stub are assigned.
     */
    private TextView demoBuyText = null;
    
    private Button vzBuyButton = null;
    
    //-------------------------------------------------------------------------------//
    // CONTROLS
    //-------------------------------------------------------------------------------//

    private Button cancelButton;


    public ViewAlertBuy(Context context) {
        super(context);
    }
    
    
    public ViewAlertBuy(Context context, AttributeSet attr) {
        super(context, attr);
    }

    
    //---------------------------------------------------------------------------//
    // INIT METHODS
    //---------------------------------------------------------------------------//
    
    private void initButtons() {
        // The condition picks which ViewStub is inflated. A stub is replaced by its layout on
        // inflate, so this method must run only once, as onFinishInflate does.
        if (!TextUtils.isEmpty("demomarket") && "demomarket".equals("logia_verizon")) {            
            // load vz version
            ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_alertbuyvz);
            View view = viewStub.inflate();
            
            vzBuyButton = (Button) view.findViewById(R.id.btntxt_vz_buy);
            vzBuyButton.setOnClickListener(this);
        }
        else {
            // load demo version
            ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_alertbuydemo);
            View view = viewStub.inflate();
            
            demoBuyButton = (ImageView) view.findViewById(R.id.btn_demo_buy);
            demoBuyText  = (TextView) view.findViewById(R.id.btntxt_demo_buy);
            
            demoBuyButton.setOnClickListener(this);
            demoBuyText.setOnClickListener(this);
        }
              
        // cancelButton must already be looked up, which onFinishInflate does before calling this.
        cancelButton.setOnClickListener(this);
    }
    
    
    //---------------------------------------------------------------------------//
    // HELPERS
    //---------------------------------------------------------------------------//
    
    private void openMarketPage() {
        try {
            Context context = getContext();
            String url = "market://details?id=com.zendezo.slideit";
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity.
            // Any failure, such as no app handling the URI, is ignored and the popup stays open.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
        }
    }
    
    
    private void openVerizonPage() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("vzw://ky/LGSlideIT"));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starts the activity the same way as openMarketPage, with the same handling of
            // failures.
            getContext().startActivity(i);
        } catch (Exception e) {
        }
    }
    
    private void closePopup() {
        try {
            Context context = getContext();
            if (context != null) {
                // Finishes only an ActivityPopupAlert host; under any other context the click does
                // nothing.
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
            // Null or empty values keep the layout's text, and a missing text view is ignored.
            if (!TextUtils.isEmpty(value1)) {
                ((TextView)findViewById(R.id.text_alertlicense_title)).setText(value1);
            }
            
            if (!TextUtils.isEmpty(value2)) {
                ((TextView)findViewById(R.id.text_alertlicense_msg)).setText(value2);
            }
        }
        catch (Exception e) {}
    }

    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The buy image and the buy text both open the market page.
            case R.id.btn_demo_buy:
            case R.id.btntxt_demo_buy:
                openMarketPage();
                break;
            
            case R.id.btntxt_vz_buy:
                openVerizonPage();
                break;
                
            case R.id.btn_alertdemo_cancel:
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
        // Looked up before initButtons, which attaches the listener to it.
        cancelButton = (Button) findViewById(R.id.btn_alertdemo_cancel);
        
        initButtons();
    }
}
