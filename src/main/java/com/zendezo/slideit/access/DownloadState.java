/*
 * Mutable holder for download checks and the target file. Every state flag starts true;
 * createDownloadState clears stateOk together with a specific flag when a check fails, and
 * showDownloadAlert only acts once stateOk is false.
 */
package com.zendezo.slideit.access;

public class DownloadState
{
	public boolean stateOk = true;
	public boolean stateInternet = true;
	public boolean stateExternal = true;
	public boolean stateAppInstall = true;
	public boolean isExternal = true;
	public String fileName = ""; //$NON-NLS-1$
	public String filePath = ""; //$NON-NLS-1$
	public boolean internalStorage = false;
	
	public DownloadState()
	{
		stateOk = true;
		stateInternet = true;
		stateInternet = true;
		stateAppInstall = true;
	}
	
	/**
	 * Reports the four state flags only; file name, path and storage flags are left out.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("StateDownload ["); //$NON-NLS-1$
		sb.append(" mStateOK=").append(stateOk); //$NON-NLS-1$
		sb.append(" mStateInternet=").append(stateInternet); //$NON-NLS-1$
		sb.append(" mStateExternal=").append(stateExternal); //$NON-NLS-1$
		sb.append(" mStateAppInstall=").append(stateAppInstall);	 //$NON-NLS-1$
		return sb.toString();
	}
}
