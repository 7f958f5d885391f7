/*
 * Screen that offers to uninstall the app. Its button starts the system uninstall request for this
 * package and then closes the hosting activity. As a DialogResultListener it lets a caller replace
 * the title and message text, and onConfirm does nothing.
 */
package com.zendezo.slideit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendezo.slideit.vt.lite.R;

/**
 * The UI for the uninstall view
 */
public class ViewUninstall extends LinearLayout implements View.OnClickListener, DialogResultListener 
{
    private Button demoButton;

    public ViewUninstall(Context context)
    {
        super(context);
    }

    public ViewUninstall(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    private void setupListener()
    {
        demoButton.setOnClickListener(this);
    }
    
    private void launchUninstall()
    {
        try
        {
            // ACTION_DELETE with a package URI asks the system to uninstall that package.
            Uri packageUri = Uri.parse("package:com.zendezo.slideit.vt.lite");
            Intent donate = new Intent(Intent.ACTION_DELETE, packageUri);
            getContext().startActivity(donate);
        }
        catch (Exception e) {}
        finally
        {
            // Runs whether or not the uninstall screen started; if the context is not an Activity,
            // the cast fails quietly and nothing closes.
            try
            {
                ((Activity)getContext()).finish();
            }
            catch (Exception e) {}
        }
    }

    @Override
    protected void onFinishInflate()
    {
       super.onFinishInflate();
       demoButton = (Button)findViewById(R.id.btn_uninstall_demo);
       setupListener();
    }

    @Override
    public void onValuesChosen(String arg1, String arg2)
    {
        try 
        {
            // A null or empty value keeps the text already in the layout.
            if (!TextUtils.isEmpty(arg1))
                ((TextView)this.findViewById(R.id.text_uninstall_title)).setText(arg1);
            if (!TextUtils.isEmpty(arg2))
                ((TextView)this.findViewById(R.id.text_uninstall_msg)).setText(arg2);
        }
        catch (Exception e) {}
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_uninstall_demo:
               launchUninstall();
               break;    
        }
        
    }

    /**
     * No action is taken on confirmation.
     */
    @Override
    public void onConfirm()
    {
    }
}
