/*
 * Exposes a native function that opens ContactPickerActivity from the current activity. The shared
 * static ContactsContext.pickerActivity is cleared first, so at most the new picker stays open.
 * True means only that the activity was started.
 */
package com.elsarix.extension.contacts.functions;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.activities.ContactPickerActivity;
import com.elsarix.extension.contacts.util.FREUtils;

public class ShowContactPickerFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] passedArgs )
	{
		FREObject result = null;
		
		try
		{
			// Close existing contact picker if it is already open
			if (ContactsContext.pickerActivity != null)
			{
				// Finishing and clearing the stored picker before launching keeps a second picker
				// from opening over the first.
				ContactsContext.pickerActivity.finish();
				ContactsContext.pickerActivity = null;
			}
			
			boolean success = false;
			
			// On activities where the picker is not supported, nothing is started and false is
			// returned.
			if (ContactPickerActivity.isSupported( context.getActivity() ))
			{
				Intent in = new Intent( context.getActivity(), ContactPickerActivity.class );			
				context.getActivity().startActivity( in );
				success = true;
			}
			
			result = FREObject.newObject( success );
		}
		catch (Exception e)
		{
			FREUtils.handleException(context,e);
		}
		
		return result;
	}
	

}
