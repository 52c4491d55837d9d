/*
 * Gathers the constants shared with the content provider: its authority, URI paths, MIME types and
 * the column names of the stopover table, with _id inherited from BaseColumns. The provider
 * registers PATH_MULTIPLE and PATH_SINGLE with its URI matcher and reports the MIME types from
 * getType. It uses the column names as projection-map keys and to fill insert defaults.
 */
package com.belbera.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class Stopover implements BaseColumns {
	
	public static final String AUTHORITY = "com.belbera.data.Stopover.free";
	
	public static final String MIME_ITEM = "vnd.belbera.dbpro";
	public static final String MIME_ITEM_PREFIX = ContentResolver.CURSOR_ITEM_BASE_TYPE;
	public static final String MIME_DIR_PREFIX = ContentResolver.CURSOR_DIR_BASE_TYPE;
	/**
	 * The # wildcard makes the URI matcher accept only a numeric segment, such as stopovers/5.
	 */
	public static final String PATH_SINGLE = "stopovers/#";
	public static final String PATH_MULTIPLE = "stopovers";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_MULTIPLE );

	/**
	 * Expands to vnd.android.cursor.item/vnd.belbera.dbpro; the multiple type uses the dir prefix
	 * instead.
	 */
	public static final String MIME_TYPE_SINGLE = MIME_ITEM_PREFIX + "/" + MIME_ITEM;
	public static final String MIME_TYPE_MULTIPLE = MIME_DIR_PREFIX + "/" + MIME_ITEM;
	
	/**
	 * The provider's query passes this as ORDER BY whenever the caller's sortOrder is null or
	 * empty.
	 */
	public static final String DEFAULT_SORT_ORDER = "null";
	
	public static final String ROUTE = "route";
	public static final String ADDRESSLINEKEY = "addressLineKey";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String ADDRESSLINE0 = "addressLine0";
	public static final String ADDRESSLINE1 = "addressLine1";
	public static final String ADDRESSLINE2 = "addressLine2";
	public static final String ADMINAREA = "adminArea";
	public static final String CONTACT = "contact";
	public static final String LOCNUM = "locNum";
	public static final String PREVLINKLOC = "prevLinkLoc";
	public static final String NEXTLINKLOC = "nextLinkLoc";
	public static final String TIMEARRIVE = "timeArrive";
	public static final String TIMESTOPOVER = "timeStopover";
	public static final String TIMEDEPARTURE = "timeDeparture";
	public static final String VISITSEQUENCE = "visitSequence";
	public static final String TIMETOGETHERE = "timeToGetHere";
	public static final String DISTANCETOHERE = "distanceToHere";
}
