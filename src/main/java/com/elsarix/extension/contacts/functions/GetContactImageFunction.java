/*
 * Exposes a native function that loads a contact's photo and draws it into a bitmap the caller
 * supplies. The caller passes one object holding contactId and image. The photo stream comes from
 * ContactsImageHelper through the activity's content resolver, is decoded to a Bitmap and is
 * copied into the caller's bitmap data. The function returns true only after the drawing step
 * completes.
 */
package com.elsarix.extension.contacts.functions;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.helpers.ContactsImageHelper;
import com.elsarix.extension.contacts.util.FREImageUtils;
import com.elsarix.extension.contacts.util.FREUtils;

import java.io.InputStream;

public class GetContactImageFunction implements FREFunction
{
	public static String TAG = GetContactImageFunction.class.getSimpleName();

	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;

		try
		{
			Boolean success = false;
			ContactsContext ctx = (ContactsContext) context;

			if (ctx.initialised)
			{
				int contactId = args[0].getProperty("contactId").getAsInt();
				
				ContentResolver resolver = context.getActivity().getContentResolver();  
				InputStream is = ContactsImageHelper.openPhoto( contactId, resolver );
				// A null stream skips decoding and leaves success false.
				if (is != null)
				{
					Bitmap image = BitmapFactory.decodeStream( is );					
					// The photo is drawn into the caller's own bitmap rather than returned. If
					// image is not bitmap data, the cast throws and the outer catch leaves the
					// result null.
					FREBitmapData bitmapData = (FREBitmapData) args[0].getProperty( "image" );
					if (bitmapData != null)
					{
						// This inner catch stops a drawing failure from reaching the outer
						// handler, so the call still returns false instead of null.
						try
						{
							FREImageUtils.drawBitmapToBitmapData( image, bitmapData );
							success = true;
						}
						catch (Exception e)
						{
							FREUtils.handleException(e);
						}
					}
				}
			}

			result = FREObject.newObject( success.booleanValue() );

		}
		catch (Exception e)
		{
			FREUtils.handleException(context,e);
		}

		return result;
	}

}
