/*
 * Contract for sending an event code with a string payload.
 */
package com.elsarix.core.utils;

public interface IEventDispatcher 
{

	public void dispatchEvent( String code, String data );
	
}
