package com.elsarix.extension.pdfreader.pdfview;

import android.app.Activity;

import com.elsarix.core.utils.IEventDispatcher;

import java.util.HashMap;

/**
 * Creates the view controllers and keeps them by identifier, the first being 0.
 */
public class PDFViewManager
{

	private final Activity _activity;
	private final IEventDispatcher _dispatcher;
	private final HashMap<Integer, PDFViewController> _views = new HashMap<Integer, PDFViewController>();
	private int _nextIdentifier = 0;


	public PDFViewManager( Activity activity, IEventDispatcher dispatcher )
	{
		_activity = activity;
		_dispatcher = dispatcher;
	}


	/**
	 * Returns the new view's identifier, or -1 when the controller refuses the options.
	 */
	public int createView( PDFViewOptions options )
	{
		PDFViewController controller = new PDFViewController( _activity, _dispatcher );
		// The identifier is used up even when create fails, so gaps can appear; e.g. a refused
		// first view makes the next one 1.
		controller.identifier = _nextIdentifier++;
		// Refused controllers are not stored, so getView returns null for their identifiers.
		if (!controller.create( options )) return -1;
		_views.put( controller.identifier, controller );
		return controller.identifier;
	}


	/**
	 * The view with the identifier, or null.
	 */
	public PDFViewController getView( int identifier )
	{
		return _views.get( identifier );
	}


	public void dispose()
	{
		// The counter is not reset, so identifiers are not reused after dispose.
		for (PDFViewController controller : _views.values())
		{
			controller.dispose();
		}
		_views.clear();
	}

}
