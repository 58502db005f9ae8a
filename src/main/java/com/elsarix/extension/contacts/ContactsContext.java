/*
 * Bridges the Android contacts code to the Adobe AIR runtime. getFunctions tells the runtime which
 * handler object answers each function name. controller() builds one ContactsController on first
 * use, from the current activity and this context, and hands out that same instance until dispose.
 * The controller reports results through dispatchEvent, which queues them as status events for the
 * ActionScript side. dispose finishes any open picker and releases the controller, so a later
 * controller() call starts with a fresh one.
 */
package com.elsarix.extension.contacts;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.extension.contacts.activities.ContactPickerActivity;
import com.elsarix.extension.contacts.controller.ContactsController;
import com.elsarix.extension.contacts.functions.AddContactFunction;
import com.elsarix.extension.contacts.functions.AddContactWithUIFunction;
import com.elsarix.extension.contacts.functions.AuthorisationStatusFunction;
import com.elsarix.extension.contacts.functions.GetContactDetailsFunction;
import com.elsarix.extension.contacts.functions.GetContactImageFunction;
import com.elsarix.extension.contacts.functions.GetContactListAsJSONFunction;
import com.elsarix.extension.contacts.functions.GetContactListBasicAsyncFunction;
import com.elsarix.extension.contacts.functions.GetContactListBasicFunction;
import com.elsarix.extension.contacts.functions.GetContactListExtendedAsyncFunction;
import com.elsarix.extension.contacts.functions.GetContactListExtendedFunction;
import com.elsarix.extension.contacts.functions.GetContactListModifiedSinceAsJSONFunction;
import com.elsarix.extension.contacts.functions.GetContactListModifiedSinceFunction;
import com.elsarix.extension.contacts.functions.GetLoadedContactsFunction;
import com.elsarix.extension.contacts.functions.GetNumContactsFunction;
import com.elsarix.extension.contacts.functions.HasAccessFunction;
import com.elsarix.extension.contacts.functions.ImplementationFunction;
import com.elsarix.extension.contacts.functions.IsSupportedFunction;
import com.elsarix.extension.contacts.functions.RequestAccessFunction;
import com.elsarix.extension.contacts.functions.SaveContactImageFunction;
import com.elsarix.extension.contacts.functions.SaveContactImagesFunction;
import com.elsarix.extension.contacts.functions.ShowContactPickerFunction;
import com.elsarix.extension.contacts.functions.VDKFunction;
import com.elsarix.extension.contacts.functions.VersionFunction;
import com.elsarix.core.utils.IEventDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementing IEventDispatcher lets the controller post events through this context without
 * depending on FREContext directly.
 */
public class ContactsContext extends FREContext implements IEventDispatcher
{
	/**
	 * Static and not final, so this value is shared by every context in the process and can be
	 * reassigned at runtime.
	 */
	public static String 								VERSION					= "3.7";
	public static String								IMPLEMENTATION			= "Android";
	
	// Pickers
	public static ContactPickerActivity					pickerActivity			= null;
	
	public boolean 										initialised				= false;
	
	
	
	
	/**
	 * Tears down in two steps: first the picker activity, then the controller.
	 */
	@Override
	public void dispose() 
	{
		// pickerActivity is static, so this closes the picker opened through any context. It is
		// then set to null so that a second dispose skips it.
		if ( pickerActivity != null )
		{
			pickerActivity.finish();
			pickerActivity = null;
		}
		
        // Nulling the reference after dispose makes controller() build a new controller if a call
        // comes in later, instead of handing back a disposed one.
        if (_controller != null)
        {
        	_controller.dispose();
        	_controller = null;
        }
	}
	
	
	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		// Each call builds a new map with new handler instances. Keys are the names the
		// ActionScript side calls by, and a repeated key would replace the earlier entry.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("isSupported", 							new IsSupportedFunction());
		functionMap.put("version", 								new VersionFunction());
		functionMap.put("implementation", 						new ImplementationFunction());
		functionMap.put("vV2", 									new VDKFunction());
		functionMap.put("authorisationStatus", 					new AuthorisationStatusFunction());
		functionMap.put("hasAccess", 							new HasAccessFunction());
		functionMap.put("requestAccess", 						new RequestAccessFunction());
		
		functionMap.put("showContactPicker", 					new ShowContactPickerFunction());
		
		functionMap.put("getContactDetails", 					new GetContactDetailsFunction());
		
		functionMap.put("getContactListBasic", 					new GetContactListBasicFunction());
		functionMap.put("getContactListBasicAsync", 			new GetContactListBasicAsyncFunction());
		functionMap.put("getContactListExtended", 				new GetContactListExtendedFunction());
		functionMap.put("getContactListExtendedAsync", 			new GetContactListExtendedAsyncFunction());
		functionMap.put("getContactListAsJSON", 				new GetContactListAsJSONFunction());
		functionMap.put("getContactListModifiedSince", 			new GetContactListModifiedSinceFunction());
		functionMap.put("getContactListModifiedSinceAsJSON", 	new GetContactListModifiedSinceAsJSONFunction());
		
		functionMap.put("saveContactImages", 					new SaveContactImagesFunction());
		functionMap.put("saveContactImage", 					new SaveContactImageFunction());
		
		functionMap.put("getContactImage", 						new GetContactImageFunction());
		
		functionMap.put("getNumContacts", 						new GetNumContactsFunction());
		functionMap.put("getLoadedContacts", 					new GetLoadedContactsFunction());
                
        functionMap.put("addContact", 							new AddContactFunction());
        functionMap.put("addContactWithUI", 					new AddContactWithUIFunction());

		return functionMap;
	}
	
	
	
	
	////////////////////////////////////////////////////////////
	//	CONTROLLER
	//
	
	private ContactsController _controller						= null;
	
	/**
	 * Lazy creation binds the controller to whatever getActivity() returns on the first call.
	 * Later calls reuse that instance even if the activity changes.
	 */
	public ContactsController controller() 
	{
		if (_controller == null) 
		{
			_controller = new ContactsController(getActivity(), this);
		}
		return _controller;
	}
	
	
        
        
    ////////////////////////////////////////////////////////////
    //  EVENT HANDLERS
    //
    
    
    @Override
    public void dispatchEvent(String code, String data)
    {
        // The async variant queues the event with the runtime and returns at once. The code string
        // becomes the StatusEvent code, and data arrives in its level field.
        dispatchStatusEventAsync(code, data);
    }
    
}
