package com.elsarix.core.utils;

import android.app.Activity;

/**
 * What the extension code needs of its extension context: the activity it runs in and the
 * dispatch of events to the AIR side.
 */
public interface IExtensionContext extends IEventDispatcher
{
	/**
	 * The activity the context runs in. Code that needs one reaches it through here.
	 */
	public Activity getActivity();
}
