/*
 * Names a messaging service and the contact's username on it.
 */
package com.elsarix.extension.contacts.objects;

public class InstantMessageService
{

	public String		service = "";
	public String		username = "";
	
}
