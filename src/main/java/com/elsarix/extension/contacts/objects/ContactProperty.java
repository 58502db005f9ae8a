/*
 * One labelled value, such as an email, phone number, website or address part, with a flag marking
 * it as primary; the no-argument constructor starts label and value empty.
 */
package com.elsarix.extension.contacts.objects;

public class ContactProperty
{
	
			
	public String label;
	public String value;
	
	
	public ContactProperty() 
	{
		this.label = "";
		this.value = "";
	}

	/**
	 * 
	 * @param l Label
	 * @param v Value
	 */
	public ContactProperty(String l, String v) 
	{
		this.label = l;
		this.value = v;
	}
	
	public Boolean	isPrimary = false;
	
}
