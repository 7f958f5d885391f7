/*
 * Pairs an error code with a message; only the code has a getter.
 */
package com.zendezo.slideit.access;

public class ErrorStatus
{
	private int code = 0;
	private String message = null;
	
	public ErrorStatus(int errCode, String errMessage)
	{
		code = errCode;
		message = errMessage;
	}
	
	public int getCode()
	{
		return code;
	}
}
