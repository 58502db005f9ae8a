package com.elsarix.extension.contacts.events;

/**
 * Holds the single event type for errors outside the contacts-specific event sets.
 */
public class ExtensionEvent
{

	/** Event type for general errors */
	public static String ERROR = "extension:error";
}
