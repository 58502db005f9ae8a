/*
 * Logs every column of the cursor's current row, using the getter that fits each column's stored
 * type. It leaves the cursor position unchanged, so it can be called inside a row loop.
 */
package com.elsarix.extension.contacts.controller;

import android.database.Cursor;

import com.elsarix.extension.contacts.util.FREUtils;

public class CursorDebug 
{
	public static final String TAG = CursorDebug.class.getSimpleName();

	
	public static void listColumns( Cursor cursor )
	{
		FREUtils.log( TAG, " +++++ ENTRY ++++++++++++++++++++++++ " );
		for (int i=0; i<cursor.getColumnCount(); i++ )
		{
			int type = cursor.getType(i);
			
			// Integer, float and string columns log their values. Blob and null columns fall to
			// the default case and show as "...".
			switch (type)
			{
				case Cursor.FIELD_TYPE_INTEGER:
					FREUtils.log( TAG, "cursor[%d] %s = %d", i, cursor.getColumnName(i), cursor.getInt(i) );
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					FREUtils.log( TAG, "cursor[%d] %s = %f", i, cursor.getColumnName(i), cursor.getFloat(i) );
					break;
				case Cursor.FIELD_TYPE_STRING:
					FREUtils.log( TAG, "cursor[%d] %s = %s", i, cursor.getColumnName(i), cursor.getString(i) );
					break;
				default:
					FREUtils.log( TAG, "cursor[%d] %s = ...", i, cursor.getColumnName(i) );
					break;				
					
			}
		}
		FREUtils.log( TAG, " ++++++++++++++++++++++++++++++++++++ " );
	}
	

}
