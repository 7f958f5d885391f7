/*
 * Reads contact display names, email addresses and formatted postal addresses from the
 * ContactsContract provider and feeds their text into the base class's word set. Each sync method
 * queries one content URI, walks the cursor while the shared running flag stays true, normalizes
 * each value, adds its words and increments one slot of counts. They query this.resolver directly,
 * so syncAll must have fetched it first. An exception is logged and ends that pass, and the cursor
 * is still closed.
 */
package com.zendezo.slideit.engine;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

public class ContactsContractManager extends DictionaryManager
{
	private final String logTag = "ContactManagerSDK5";

	public ContactsContractManager(Context context)
	{
		super(context);
	}

	/**
	 * Slot 0 of counts ends up as the number of contact rows read: syncAll resets it to 0 before
	 * calling this, so with 3 contacts it ends at 3.
	 */
	protected void syncNames()
	{
		Cursor cursor = null;
		try
		{
			String[] projection = new String[] { Contacts._ID, Contacts.DISPLAY_NAME };
			cursor = this.resolver.query(Contacts.CONTENT_URI, projection, null, null, "");
			// A null cursor or one with no rows skips the loop, leaving the count at the 0 set by
			// syncAll.
			if(cursor != null)
			{
				if(cursor.getCount() > 0)
				{
					boolean first = false;
					int nameColumn = 0;
					String displayName = "";

					while (cursor.moveToNext() && running)
					{
						if(!first)
						{
							// The column index is looked up once, on the first row, and reused for
							// every later row.
							nameColumn = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
							first = true;
						}

						displayName = cursor.getString(nameColumn);

						// Passing false makes addWords drop any token that looks like an email
						// address, so only name words are kept.
						addWords(normalizeText(displayName), false);
						if(counts != null)
							counts[0] = counts[0] + 1;
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(logTag, "Failed syncName " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				try
				{
					cursor.close();
				}
				catch (Exception e)
				{
					Log.e(logTag, "Failed close cursor syncName " + e.getMessage());
				}
			}
		}
	}

	protected void syncEmails()
	{
		Cursor cursor = null;
		try
		{
			String[] projection = new String[] { Email._ID, Email.DATA };
			cursor = this.resolver.query(Email.CONTENT_URI, projection, null, null, "");
			if(cursor != null)
			{
				if(cursor.getCount() > 0)
				{
					boolean first = false;
					int nameColumn = 0;
					String emailId = "";
					while (cursor.moveToNext() && running)
					{
						if(!first)
						{
							nameColumn = cursor.getColumnIndex(Email.DATA);
							first = true;
						}

						emailId = cursor.getString(nameColumn);

						// Passing true keeps tokens even when they match the email pattern, since
						// each value here is an address.
						addWords(normalizeText(emailId), true);
						if(counts != null)
							counts[1] = counts[1] + 1;
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(logTag, "Failed syncEmail " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				try
				{
					cursor.close();
				}
				catch (Exception e)
				{
					Log.e(logTag, "Failed close cursor syncEmail " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Slot 2 counts postal address rows, and address words go through the same email filter as
	 * names.
	 */
	protected void syncAddresses()
	{
		Cursor cursor = null;
		try
		{
			String[] projection = new String[] { StructuredPostal._ID, StructuredPostal.FORMATTED_ADDRESS };
			cursor = this.resolver.query(StructuredPostal.CONTENT_URI, projection, null, null, "");
			if(cursor != null)
			{
				if(cursor.getCount() > 0)
				{
					boolean first = false;
					int nameColumn = 0;
					String address = "";
					while (cursor.moveToNext() && running)
					{
						if(!first)
						{
							nameColumn = cursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS);
							first = true;
						}

						address = cursor.getString(nameColumn);

						addWords(normalizeText(address), false);
						if(counts != null)
							counts[2] = counts[2] + 1;
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(logTag, "Failed syncAddress " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				try
				{
					// Closing in finally releases the cursor even when the loop stopped early on
					// running or on an exception.
					cursor.close();
				}
				catch (Exception e)
				{
					Log.e(logTag, "Failed close cursor syncAddress " + e.getMessage());
				}
			}
		}
	}
	
	//-------------------------------------------------------------------------------
}
