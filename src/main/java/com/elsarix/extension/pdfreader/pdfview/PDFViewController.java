/*
 * Manages one PDF view for the extension. create() stores the options, load() resolves the file,
 * and show(), hide(), setViewport() and dispose() attach the view to or detach it from the
 * activity's content container. A network address is downloaded in the background into a
 * per-address cache folder, with loading, complete and error events sent through the dispatcher; a
 * local path is used as given. When isSupported() fails, show() opens the file in OpenPDFActivity
 * instead of embedding a view. _isLoading and _shouldShowAfterLoad let a show() requested during a
 * download take effect when the download finishes.
 */
package com.elsarix.extension.pdfreader.pdfview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.elsarix.extension.pdfreader.events.PDFViewEvent;
import com.elsarix.extension.pdfreader.pdfview.activities.OpenPDFActivity;
import com.elsarix.extension.pdfreader.pdfview.tasks.DownloadTask;
import com.elsarix.extension.pdfreader.util.FREUtils;
import com.elsarix.core.utils.IEventDispatcher;
import com.elsarix.pdfview.IPDFView;
import com.elsarix.pdfview.PDFView;
import com.elsarix.pdfview.PDFViewAlt;
import com.elsarix.pdfview.PDFViewListener;
import com.elsarix.pdfview.PDFViewSettings;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class PDFViewController implements PDFViewListener
{
	
	public static final String TAG = PDFViewController.class.getSimpleName();
	/**
	 * Decides both which support check isSupported() uses and whether createView() builds a
	 * PDFView or a PDFViewAlt.
	 */
	public static boolean USE_NATIVE = false;
	
	
	/**
	 * Sent with every event and in the external viewer intent so receivers can tell which view
	 * they concern. Nothing in this class assigns it, so it stays -1 unless set from outside.
	 */
	public int identifier = -1;
	
	
	
	private PDFViewOptions _options = null;
	private Rect _viewport = null;
		
	private IPDFView _view = null;
	private File _pdfFile = null;
	
	/**
	 * True only between the download task's onPreExecute and onPostExecute. While it is set,
	 * show() defers and downloadFile() starts nothing.
	 */
	private boolean _isLoading = false;
	/**
	 * Set when show() is called while a download is running, and cleared by hide() and create().
	 * onPostExecute reads it to decide whether to call show(false).
	 */
	private boolean _shouldShowAfterLoad = false;
	
	//	Contexts
	
	private Activity _activity;
	private IEventDispatcher _dispatcher;
	
	
	
	public static boolean isSupported()
	{
		if (USE_NATIVE) {
			return PDFView.isSupported();
		}
		return PDFViewAlt.isSupported();
	}
	
	
	
	public PDFViewController( Activity activity, IEventDispatcher dispatcher ) 
	{
		_activity = activity;
		_dispatcher = dispatcher;
	}
	
	
	
	/**
	 * Only stores the options and resets the load flags. No file is touched and no view is built
	 * until load() or show() runs.
	 */
	public boolean create( PDFViewOptions options )
	{
		FREUtils.log(TAG, "create()");
		
		_isLoading = false;
		_shouldShowAfterLoad = false;
		
		_options = options;
		
		return true;
	}
	
	
	
	
	/**
	 * Returns true only when a background download has just started. A local path, or a download
	 * already cached, sets _pdfFile and builds the view straight away but returns false, so show()
	 * goes on to display it. Exceptions go to FREUtils.handleException and yield false.
	 */
	public boolean load()
	{
		FREUtils.log(TAG, "load()");
		
		boolean result = false;
		
		try
		{
			if (URLUtil.isNetworkUrl(_options.filepath)) {
				result = downloadFile();
			}
			else 
			{			
				_pdfFile = new File(_options.filepath);
				createView();
			}
		}
		catch (Exception e)
		{
			FREUtils.handleException( e );
		}
		
		return result;
	}
	
	
	
	/**
	 * Returns true when the view was added to the container or the external activity was started.
	 * It returns false when showing is deferred to the end of a download.
	 */
	public boolean show( boolean resetState )
	{
		FREUtils.log(TAG, "show()");
		
		boolean result = false;
		
		//	load() returns true when a download has been started
		if (_isLoading || load())
		{
			_shouldShowAfterLoad = true;
		}
		else if (_pdfFile != null)
		{
			if (isSupported())
			{
				//	Show the native view
				//
				if (_view == null) {
					// _view can be null here if createView() failed or dispose() cleared it, so it
					// is built again before being attached.
					createView();
				}
				
				FrameLayout.LayoutParams params;
				
				// Without a viewport the view fills the container. Otherwise the rect gives the
				// offset and size: for example, left 10, top 20, right 310, bottom 420 gives
				// margins of 10 and 20 and a 300 by 400 view.
				if (_viewport == null) {
					params = new FrameLayout.LayoutParams( 
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
				} else {
					params = new FrameLayout.LayoutParams( 
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = _viewport.left;
					params.topMargin = _viewport.top;
					params.width = _viewport.width();
					params.height = _viewport.height();
				}
				
				try
				{
					ViewGroup mainContainer = (ViewGroup) _activity.findViewById(android.R.id.content);
					// Adding a view that already has a parent throws IllegalStateException. That
					// exception is caught below and leaves result false.
					mainContainer.addView((ViewGroup)_view, params);
					result = true;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				//	Open the PDF in an external viewer
				//
				Intent intent = new Intent( _activity, OpenPDFActivity.class );
				intent.putExtra("filepath", _pdfFile.getAbsolutePath());
				intent.putExtra("identifier", identifier);
				// The activity is started only if the package manager resolves the intent. An
				// unresolved intent leaves result false rather than failing in startActivity().
				List<ResolveInfo> list = _activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
								
				if (list.size() > 0)
				{
					_activity.startActivity(intent);	
					result = true;
				}
			}					
		}		
		
		return result;
	}
	
	
	
	public boolean hide()
	{
		FREUtils.log(TAG, "hide()");
		
		boolean result = false;			
		// Clearing this flag stops a running download from showing the view when it completes.
		_shouldShowAfterLoad = false;
		
		if (isSupported())
		{
			// A view that was never added, or is already hidden, has no parent, and the call
			// returns false.
			if (_view != null && _view.getParent() != null)
			{
				ViewGroup mainContainer = (ViewGroup) _view.getParent();
				mainContainer.removeView((ViewGroup)_view);
				result = true;
			}
		}
		
		return result;
	}	
	
	
	public boolean setViewport(Rect viewport)
	{
		FREUtils.log(TAG, "setViewport()");
		
		boolean result = false;
		
		// Stored even when no view exists yet, so the next show() builds its layout params from
		// it.
		_viewport = viewport;	

		if (isSupported())
		{
			if (_view != null)
			{
				//	Native view
				//

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( 
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = _viewport.left;
				params.topMargin = _viewport.top;
				params.width = _viewport.width();
				params.height = _viewport.height();
				// Uses the same mapping from rect to margins and size as show(), so a view already
				// on screen is moved and resized at once.
				_view.setLayoutParams(params);
				
				result = true;
			}
		}
		
		return result;
	}
	
	
	public boolean dispose()
	{
		boolean result = false;
		FREUtils.log(TAG, "dispose()");
		
		if (isSupported())
		{
			if (_view != null)
			{
				// Detaches the view before disposing it, so the container never holds a disposed
				// view.
				hide();
				_view.dispose();
				_view = null;
				result = true;
			}
		}
		
		return result;
	}
	
	
	
	//------------------------------------------------------------
	//------------------------------------------------------------
	//
	//	PDFView
	//
	//------------------------------------------------------------
	//------------------------------------------------------------

	
	private void createView()
	{
		// Builds nothing unless options are set and the file exists on disk. A missing file sends
		// no event at all.
		try
		{
			if (_options != null && _pdfFile.exists())
			{			
				if (_view == null)
				{
					PDFViewSettings settings = new PDFViewSettings();
					settings.showDoneButton = _options.showDoneButton;
					settings.showTitle = _options.showTitle;
					settings.scrollDirection = _options.scrollDirection;
					settings.fitMode = _options.fitMode;
					

					//	Wrap the context in a light dialog theme for the PDF view's UI
					//
					ContextThemeWrapper themedContext = new ContextThemeWrapper(_activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
					
					if (USE_NATIVE) {
						_view = new PDFView( themedContext, null );
						_view.fromFile( _pdfFile, settings );
						// With this listener set, the view's done button hides the view through
						// onDoneButtonClicked().
						_view.setListener( this );
					}
					else {						
						_view = new PDFViewAlt( themedContext, null );
						_view.fromFile( _pdfFile, settings );
						_view.setListener( this );
					}

					// The load-complete event fires once the view is built, and only when the
					// view is first made, so repeat calls do not send it again.
					_dispatcher.dispatchEvent( "pdfview:load:complete", PDFViewEvent.formatForEvent( identifier ) );
				}
			}					
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A view that could not be built is dropped and the failure reported.
			_view = null;
			_dispatcher.dispatchEvent( "pdfview:load:error",
									   PDFViewEvent.formatForErrorEvent( identifier, 0, String.valueOf( e.getMessage() ) ) );
		}
	}
	
	
	
	
	
	/**
	 * Returns true only when a new download task was started. If the address is already cached, or
	 * a download is running, it returns false without starting a task.
	 */
	private boolean downloadFile()
	{
		boolean result = false;
		
		FREUtils.log(TAG, "downloadFile()");
		
		if (!_isLoading)
		{
			// A file already cached for this address is reused without downloading; each address
			// has its own cache folder, so addresses ending in the same file name don't share one.
			if (new File(getTempFile(_options.filepath)).exists())
			{
				_pdfFile = new File(getTempFile(_options.filepath));
				createView();
			}
			else
			{
				new DownloadTask() 
				{
					@Override
					protected void onPreExecute() 
					{
						_isLoading = true;
						// The previous file is dropped until the new download finishes.
						_pdfFile = null;						

						_dispatcher.dispatchEvent( "pdfview:loading", PDFViewEvent.formatForEvent( identifier ) );
					}

					@Override
					protected void onPostExecute(String errorMsg) 
					{
						_isLoading = false;
						
						if (errorMsg == null)
						{
							//	Success
							//
							_pdfFile = new File(getTempFile(_options.filepath));
							createView();
							
							if (_shouldShowAfterLoad)
							{
								// show() calls load() again. load() now finds the cached file and
								// returns false, so show() reaches the branch that attaches the
								// view.
								show(false);
							}
						}
						else
						{
							//	Error
							//
							_dispatcher.dispatchEvent( "pdfview:load:error",
													   PDFViewEvent.formatForErrorEvent( identifier, 0, errorMsg ) );
						}
					}
				}.execute( _options.filepath, getTempFile(_options.filepath) );
				result = true;
			}
		}
				
		return result;
	}
	
	
	
	
	
	private String getTempFile(String filepath)
	{
		// The folder name is a name-based UUID of the address bytes, so it is the same on every
		// call and every run for the same address. That is what lets downloadFile() find a cached
		// copy.
		File dir = new File(new File(_activity.getFilesDir(), ".elsarix_files"), UUID.nameUUIDFromBytes(filepath.getBytes()).toString());
		// Called on every lookup, so both the exists() check and the download always have a folder
		// to look in or write to.
		dir.mkdirs();

		// The file name is guessed from the address alone, because no content disposition or MIME
		// type is passed.
		File f = new File( dir, URLUtil.guessFileName(filepath, null, null) );
		FREUtils.log( TAG, "getTempFile(): %s", f.getAbsolutePath() );
		
		return f.getAbsolutePath();
	}
	
	
	
	
	//------------------------------------------------------------
	//------------------------------------------------------------
	//
	//	EVENT LISTENERS
	//
	//------------------------------------------------------------
	//------------------------------------------------------------
	
	
	
	@Override
	public void onDoneButtonClicked() 
	{
		// Hides the view but does not dispose of it, so a later show() reattaches the same view.
		FREUtils.log(TAG, "onDoneButtonClicked()");
		hide();
	}

}
