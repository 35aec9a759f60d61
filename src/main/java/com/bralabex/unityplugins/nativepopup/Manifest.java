/*
 * Holds one permission name as a string constant in a nested class.
 */
package com.bralabex.unityplugins.nativepopup;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.fasten.wwrm.permission.C2D_MESSAGE";
	}
}
