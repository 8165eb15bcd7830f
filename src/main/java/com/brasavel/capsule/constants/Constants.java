/*
 * Holds two fully qualified intent action names, for location changes and holder information
 * changes.
 */
package com.brasavel.capsule.constants;

public class Constants {
	public static final String ACTION_LOCATION_CHANGE = "com.brasavel.capsule.intent.action.ACTION_LOCATION_CHANGE";
	public static final String ACTION_HOLDER_INFO_CHANGE = "com.brasavel.capsule.intent.action.ACTION_HOLDER_INFO_CHANGE";
}
