/*
 * Two fixed Uris serve as change keys: DBAdapter notifies the position one after position writes
 * and the holder one after holder writes.
 */
package com.brasavel.capsule.constants;

import android.net.Uri;

/**
 * Uris notified by DBAdapter when cached positions or holders change, so screens can observe
 * them with a ContentObserver.
 */
public class ContentUri {
	public static final Uri POSITION_CONTENT_URI = Uri.parse("content://com.brasavel.capsule/position");
	public static final Uri HOLDER_CONTENT_URI = Uri.parse("content://com.brasavel.capsule/capsule");
}
