/*
 * Pairs a label with a date kept as text, serialized as label and value.
 */
package com.elsarix.extension.contacts.objects;

public class ContactDate
{
	
	public String 		label = "";
	public String		dateString = "";
	
}
