/*
 * String values for authorisation states. AuthorisationActivity chooses among AUTHORISED,
 * NOT_DETERMINED, SHOULD_EXPLAIN and DENIED, and sends the one it picks.
 */
package com.elsarix.extension.contacts.permissions;

public class AuthorisationStatus 
{

	public static final String	UNKNOWN				= "unknown";
	public static final String	DENIED				= "denied";
	public static final String	RESTRICTED			= "restricted";
	public static final String	SHOULD_EXPLAIN		= "should_explain";
	public static final String	NOT_DETERMINED		= "not_determined";
	public static final String	AUTHORISED			= "authorised";
	
}
