/*
 * Polls the update service's download progress on each message, shows it as a percent on the view,
 * and reschedules itself every 1.2 seconds until the download reaches 100% or stalls.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

import com.zendezo.slideit.rest.ServiceUpdate;

class DownloadProgressHandler extends Handler
{
	final ViewDownload view;
	
	DownloadProgressHandler(ViewDownload viewDownload)
	{
		super();
		view = viewDownload;
	}
	
    @Override
    public void handleMessage(Message msg)
    {
    	// Progress is a fraction, so 0.5 becomes 50; an unchanged percent counts as a stall, and
    	// four unchanged polls in a row (about 4.8 s) end the download.
    	int progressPercent = (int)(ServiceUpdate.getDownloadProgress() * 100.0);
    	if(progressPercent == view.lastProgress)
    	{
    		view.stallCount++;
    	}
    	else
    	{
    		view.stallCount = 0;
    	}

		if(view.stallCount > 3)
		{
			view.finishDownload();
			return;
		}

    	view.lastProgress = progressPercent;
    	if(progressPercent >= 0 && progressPercent <= 100)
    	{
    		if(view.percentText != null)
    		{
    			String percentString = Integer.toString(progressPercent) + "%"; //$NON-NLS-1$
    			view.percentText.setText(percentString);
    		}

    		if(view.progressBar != null)
    		{
    			view.progressBar.setProgress(progressPercent);				
    		}

    		if(progressPercent < 100)
    		{
    			view.handler.sendEmptyMessageDelayed(1, 1200L);
    		}
    		else if(progressPercent == 100)
    		{
    			view.finishDownload();	  						
    		}
    	}
    	else if(progressPercent > 100)	    	  			 
    	{
    		// A percent above 100 also finishes; a negative one falls through both branches, so
    		// nothing is rescheduled and polling stops.
    		view.finishDownload();			
    	}
    }
}
