/*
 * Panel that lists speech-to-text results with cancel and speak buttons and reports user actions
 * to a SyncCallback. After inflation it finds its list and buttons and wires them to itself. If
 * its context is a SyncCallback, it uses that context as the listener, and attachAdapter can later
 * replace the listener with an explicit callback. Cancel calls onAbort and speak calls onDone.
 * Picking a list row calls onStatus with that row's text.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zendezo.slideit.engine.SyncCallback;
import com.zendezo.slideit.vt.lite.R;

public class ViewSTTResults extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener
{
   private ListView resultsList;
   private Button cancelButton, speakButton;
   private SyncCallback listener;
   
   public ViewSTTResults(Context context)
   {
      super(context);
   }
   
   public ViewSTTResults(Context context, AttributeSet attrs) 
   {
       super(context, attrs);
   }
   
   private void bindListener()
   {
      try
      {
         Context theContext = getContext();
         // The hosting context becomes the callback only when it implements SyncCallback;
         // otherwise listener keeps its current value.
         if (theContext instanceof SyncCallback)
            listener = (SyncCallback) theContext;
      }
      catch (Exception e)
      {
         
      }      
   }
   
   /**
    * The callback is set even before inflation, but in that case the adapter is ignored because
    * resultsList is still null.
    */
   public void attachAdapter(ListAdapter results, SyncCallback callback)
   {
      listener = callback;
      if (resultsList != null)
         resultsList.setAdapter(results);
   }

   @Override
   public void onClick(View v) 
   {
      switch (v.getId())
      {
         case R.id.button_cancel_results:
         {
            if (listener != null)
               listener.onAbort();
            break;
         }
            
         case R.id.button_speak:
         {
            if (listener != null)
               listener.onDone();
            break;
         }
      }
   }
    
   @Override
   protected void onFinishInflate()
   {
      super.onFinishInflate();
      resultsList = (ListView)findViewById(R.id.list_results);
      cancelButton = (Button)findViewById(R.id.button_cancel_results); 
      speakButton = (Button) findViewById(R.id.button_speak);
      resultsList.setOnItemClickListener(this);
      cancelButton.setOnClickListener(this);
      speakButton.setOnClickListener(this);
      // This runs last, so a callback attached before inflation is replaced whenever the context
      // is a SyncCallback.
      bindListener();  // initialise the callback pointer
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id)
   {
      Object selected = parent.getItemAtPosition(position);
      // Rows that are not strings report an empty string rather than null.
      String theText = "";
      if (selected instanceof String)
         theText = (String)selected;
      
       if (listener!=null)
          listener.onStatus(theText);
   }
   
   /**
    * Unlike attachAdapter, this leaves the callback unchanged.
    */
   public void setListResultsAdapter(ListAdapter mListAdapter)
   {
       if (resultsList != null )
           resultsList.setAdapter(mListAdapter);
   }
}
