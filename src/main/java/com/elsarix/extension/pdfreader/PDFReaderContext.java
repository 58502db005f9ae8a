package com.elsarix.extension.pdfreader;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.utils.IEventDispatcher;
import com.elsarix.extension.pdfreader.functions.VDKFunction;
import com.elsarix.extension.pdfreader.functions.pdfview.CreateViewFunction;
import com.elsarix.extension.pdfreader.pdfview.PDFViewManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Native side of the extension: exposes the functions callable from ActionScript, owns the views
 * through the manager and forwards their events as status events.
 */
public class PDFReaderContext extends FREContext implements IEventDispatcher
{

	/**
	 * Set by the vV2 function; createView gates on it.
	 */
	public boolean v = false;

	private PDFViewManager _manager = null;


	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		// These keys are the names ActionScript calls, so renaming one breaks the call from that
		// side.
		functionMap.put( "vV2",				new VDKFunction() );
		functionMap.put( "createView",		new CreateViewFunction() );
		return functionMap;
	}


	/**
	 * Created on first use, once the runtime has an activity, and kept until dispose.
	 */
	public PDFViewManager manager()
	{
		// Built lazily so getActivity is called only once the runtime has an activity.
		if (_manager == null)
		{
			_manager = new PDFViewManager( getActivity(), this );
		}
		return _manager;
	}


	@Override
	public void dispose()
	{
		if (_manager != null)
		{
			_manager.dispose();
			// Cleared so that a later manager() call builds a fresh manager.
			_manager = null;
		}
	}


	@Override
	public void dispatchEvent( String code, String data )
	{
		// Queued to the AIR side instead of being delivered during this call.
		dispatchStatusEventAsync( code, data );
	}

}
