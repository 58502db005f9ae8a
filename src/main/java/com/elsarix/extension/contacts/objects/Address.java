/*
 * Groups the labelled properties that together make up one postal address.
 */
package com.elsarix.extension.contacts.objects;

import java.util.ArrayList;

public class Address
{

	public ArrayList<ContactProperty>	properties	= new ArrayList<ContactProperty>();

}
