/*
 * Runs work for ServiceClientRest on the given looper. Message 1 processes an optional
 * LicenseRequest while holding the service's stateLock, and message 2 runs checkLicense. Both end
 * by calling ServiceClientRest.stopService, and other message codes are ignored.
 */
package com.zendezo.slideit.rest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendezo.slideit.access.LicenseRequest;

final class RestServiceHandler extends Handler
{
	final ServiceClientRest service;
	
	public RestServiceHandler(ServiceClientRest service, Looper looper)
	{
		super(looper);
		this.service = service;
	}
	
	@Override 
    public void handleMessage(Message msg) 
    {
        switch (msg.what) 
        {
            case 1:
            {
                try 
                {
                	// Holding stateLock keeps the retry reset and processRequest together against
                	// other code synchronized on the same lock.
                	synchronized (service.stateLock) 
                	{
                		service.retryCount = 0;                		
                		LicenseRequest request = null;                		
                		// Any other payload, including null, is passed on as a null request.
                		if (msg.obj != null && (msg.obj instanceof LicenseRequest))
                		{
                			request = (LicenseRequest) msg.obj;
                		}                		                	                
                		service.processRequest(request);
					}                                                                	                	                        
                }
                catch (Exception e) 
                {           	               
                	// Runs after the lock has been released, because the exception has already
                	// left the synchronized block; the stop in finally still follows.
                	service.scheduleRetry(301, null);
                }
                finally
                {
                	service.retryCount = 0;
                	ServiceClientRest.stopService(service);
                }
                break;
            }
            case 2:
            {
                try 
                {
                	// Exceptions are swallowed, and the service is stopped either way.
                	service.checkLicense();                	
                }
                catch (Exception e) 
                {
                }
                finally
                {
                	ServiceClientRest.stopService(service);
                }
                break;
            }    
        }
    }
}
