/*
 * Reads contact names, emails and postal addresses from the older Contacts provider tables and
 * feeds their text into the base class's word set, in the same way as the ContactsContract
 * subclass. Each method queries one table and walks its cursor while running is true. It
 * normalizes each value, adds its words and counts rows into one slot of counts. Exceptions from a
 * query or a read are logged, while failures when closing the cursor are ignored.
 */
package com.zendezo.slideit.engine;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;
import android.util.Log;

public class LegacyContactManager extends DictionaryManager
{
	private final String logTag = "ContactManagerSDK5";

	public LegacyContactManager(Context context)
	{
		super(context);
	}

	/**
	 * Names come from People.DISPLAY_NAME and are added with the email filter on, so email-looking
	 * tokens are dropped. Each row increments counts[0].
	 */
	protected void syncNames()
	{
		Cursor cursor = null;
		try
		{
			String[] projection = new String[] { Contacts.People._ID, Contacts.People.DISPLAY_NAME };
			cursor = this.resolver.query(Contacts.People.CONTENT_URI, projection, null, null, "");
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
							// The column index is fetched once, on the first row, and reused for
							// every later row.
							nameColumn = cursor.getColumnIndex(Contacts.People.DISPLAY_NAME);
							first = true;
						}

						displayName = cursor.getString(nameColumn);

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
				}
			}
		}
	}

	protected void syncEmails()
	{
		Cursor cursor = null;
		try
		{
			String[] projection = new String[] { Contacts.ContactMethods._ID, Contacts.ContactMethods.DATA };
			// Emails come from the ContactMethods email URI and use usePattern true so address
			// tokens are kept. Each row increments counts[1].
			cursor = this.resolver.query(Contacts.ContactMethods.CONTENT_EMAIL_URI,
			projection,
			null, /* No where clause, return all records. */
			null, /* No where clause, therefore no where column values. */
			""); /* Use the default sort order. */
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
							nameColumn = cursor.getColumnIndex(Contacts.ContactMethods.DATA);
							first = true;
						}

						emailId = cursor.getString(nameColumn);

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
				}
			}
		}
	}
	
	protected void syncAddresses()
	{
		Cursor cursor = null;
		try
		{
			// A null projection returns all columns, so the DATA column is looked up by name
			// below.
			String[] projection = null;
			// kind 2: postal addresses
			String[] selectionArgs = new String[] { Integer.toString(2) };
			// Rows are narrowed to kind 2 through a bound selection argument on the general
			// ContactMethods URI.
			cursor = this.resolver.query(Contacts.ContactMethods.CONTENT_URI,
			projection,
			"kind = ?",
			selectionArgs,
			""); /* Use the default sort order. */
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
							// The address text is read from the DATA column, and each row
							// increments counts[2].
							nameColumn = cursor.getColumnIndex(Contacts.ContactMethods.DATA);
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
					cursor.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	//-------------------------------------------------------------------------------
}
