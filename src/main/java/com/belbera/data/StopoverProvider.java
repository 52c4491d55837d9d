/*
 * Serves the stopover table through a content provider backed by one SQLite database, which
 * onCreate opens writable and every later call shares. URI_MATCHER sorts each request URI: the
 * stopovers path selects all rows, and stopovers/<id> narrows the where clause to one _id. Queries
 * return cursors that watch the collection URI. Insert fills a default for any missing column.
 * Insert, delete, and update without a selection notify observers of the changed URI.
 */
package com.belbera.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.belbera.utility.Log;

import java.util.HashMap;

public class StopoverProvider extends ContentProvider {
	private static final String CLASSNAME = StopoverProvider.class.getSimpleName();
	public static final String DB_NAME = "stopoverss_db";
	public static final String DB_TABLE = "stopover";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * the table and every stored stopover.
	 */
	public static final int DB_VERSION = 13;
	
	/**
	 * Codes returned by URI_MATCHER; a URI matching neither pattern falls to the default branches
	 * that throw IllegalArgumentException.
	 */
	private static final int STOPOVERS = 1;
	private static final int STOPOVER = 2;
	
	private static UriMatcher URI_MATCHER = null;
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(Stopover.AUTHORITY, Stopover.PATH_MULTIPLE, STOPOVERS);
		URI_MATCHER.addURI(Stopover.AUTHORITY, Stopover.PATH_SINGLE, STOPOVER);
	}
	
	/**
	 * Maps each table column to itself; the query builder uses it to translate and check a
	 * collection query's projection, and a null projection selects all its values.
	 */
	private static HashMap<String, String> PROJECTION_MAP;
	static {
		PROJECTION_MAP = new HashMap<String, String>();
		PROJECTION_MAP.put(Stopover._ID, Stopover._ID);
		PROJECTION_MAP.put(Stopover.ROUTE, Stopover.ROUTE);
		PROJECTION_MAP.put(Stopover.ADDRESSLINEKEY, Stopover.ADDRESSLINEKEY);
		PROJECTION_MAP.put(Stopover.LATITUDE, Stopover.LATITUDE);
		PROJECTION_MAP.put(Stopover.LONGITUDE, Stopover.LONGITUDE);
		PROJECTION_MAP.put(Stopover.ADDRESSLINE0, Stopover.ADDRESSLINE0);
		PROJECTION_MAP.put(Stopover.ADDRESSLINE1, Stopover.ADDRESSLINE1);
		PROJECTION_MAP.put(Stopover.ADDRESSLINE2, Stopover.ADDRESSLINE2);
		PROJECTION_MAP.put(Stopover.ADMINAREA, Stopover.ADMINAREA);
		PROJECTION_MAP.put(Stopover.CONTACT, Stopover.CONTACT);
		PROJECTION_MAP.put(Stopover.LOCNUM, Stopover.LOCNUM);
		PROJECTION_MAP.put(Stopover.PREVLINKLOC, Stopover.PREVLINKLOC);
		PROJECTION_MAP.put(Stopover.NEXTLINKLOC, Stopover.NEXTLINKLOC);
		PROJECTION_MAP.put(Stopover.TIMEARRIVE, Stopover.TIMEARRIVE);
		PROJECTION_MAP.put(Stopover.TIMESTOPOVER, Stopover.TIMESTOPOVER);
		PROJECTION_MAP.put(Stopover.TIMEDEPARTURE, Stopover.TIMEDEPARTURE);
		PROJECTION_MAP.put(Stopover.VISITSEQUENCE, Stopover.VISITSEQUENCE);
		PROJECTION_MAP.put(Stopover.TIMETOGETHERE, Stopover.TIMETOGETHERE);
		PROJECTION_MAP.put(Stopover.DISTANCETOHERE, Stopover.DISTANCETOHERE);
	}
	
	/**
	 * Opened once in onCreate and used by every query, insert, update and delete.
	 */
	private SQLiteDatabase db;
	
	private static class DBOpenHelper extends SQLiteOpenHelper  {
		
		/**
		 * Column order here fixes the positions noted in StopoverList, and the names must match
		 * the constants in Stopover.
		 */
		private static final String DB_CREATE = "CREATE TABLE stopover (_id INTEGER PRIMARY KEY, route TEXT NOT NULL, addressLineKey TEXT NOT NULL, latitude DOUBLE, longitude DOUBLE, addressLine0 TEXT, addressLine1 TEXT, addressLine2 TEXT, adminArea TEXT, contact TEXT, locNum INT, prevLinkLoc INT, nextLinkLoc INT, timeArrive LONG, timeStopover LONG, timeDeparture LONG, visitSequence INT, timeToGetHere LONG, distanceToHere LONG);";
		
		DBOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d("xxx", CLASSNAME + " OpenHelper Creating database");			
			// A SQLException here is logged and not rethrown, so opening the database goes on.
			try {
				db.execSQL(DB_CREATE);
			} catch (SQLException e) {				
				Log.e("ProviderLocations", CLASSNAME + " " + e.getMessage());
			}			
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			Log.d("xxx", CLASSNAME + " OpenHelper Opening database");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d("xxx", CLASSNAME + " OpenHelper Upgrading database from version " + oldVersion + " to " + newVersion + " all data will be lost");
			// Drops the table, then onCreate rebuilds it empty, so an upgrade from, say, version
			// 12 to 13 keeps no rows.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(db);
		}
	}
	
	@Override
	public boolean onCreate() {
		DBOpenHelper dbHelper = new DBOpenHelper(getContext());
		// getWritableDatabase opens or creates the file here, which runs DBOpenHelper.onCreate or
		// onUpgrade when needed.
		this.db = dbHelper.getWritableDatabase();
		// Reports success to the platform only when a database handle was obtained.
		return (db == null) ? false : true;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case STOPOVERS:
			return Stopover.MIME_TYPE_MULTIPLE;
		case STOPOVER:
			return Stopover.MIME_TYPE_SINGLE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.d("xxx", "(StoPro) Query");
		// The SQLiteQueryBuilder is a helper class that creates the
		// proper SQL syntax for us.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
		// Set the table we're querying.
		switch (URI_MATCHER.match(uri)) {
		// Only the collection case installs PROJECTION_MAP; the single-row case passes the
		// projection through as the caller gave it.
		case STOPOVERS:
			queryBuilder.setTables(DB_TABLE);			
			queryBuilder.setProjectionMap(PROJECTION_MAP);
			break;

		case STOPOVER:
			queryBuilder.setTables(DB_TABLE);			
			// If the query ends in a specific record number, we're
			// being asked for a specific record, so set the
			// WHERE clause in our query.
			queryBuilder.appendWhere(Stopover._ID + "=" + uri.getPathSegments().get(1));
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Set the default sort to the one specified in the
		// DB FIELDS class.
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = Stopover.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		
		// No GROUP BY or HAVING is applied; selectionArgs fill the ? placeholders in the caller's
		// selection.
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null,	null, orderBy); 
		// Because the cursor watches the collection URI, notices on it or on a row URI beneath it,
		// such as those insert sends, reach this cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), Stopover.CONTENT_URI);
		
		return cursor;	
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Log.d("xxx", "(StoPro) Insert");
        // Validate the requested uri
        if (URI_MATCHER.match(uri) != STOPOVERS) {
            throw new IllegalArgumentException("Unknown URI " + uri);            
        }
        
        ContentValues values;
        if (initialValues != null) {
        	// Copies the caller's values so the defaults added below leave the caller's object
        	// unchanged.
        	values = new ContentValues(initialValues);
        } else {
        	values = new ContentValues();
        }
        
        // Make sure that the fields are all set
        if (values.containsKey(Stopover.ROUTE) == false) {
        	// The table declares route and addressLineKey NOT NULL, so these two defaults keep an
        	// insert that omits them from failing.
        	values.put(Stopover.ROUTE, "My Route");
        }
        if (values.containsKey(Stopover.ADDRESSLINEKEY) == false) {
        	values.put(Stopover.ADDRESSLINEKEY, "none");
        }
        if (values.containsKey(Stopover.LATITUDE) == false) {
        	values.put(Stopover.LATITUDE, 0);
        }
        if (values.containsKey(Stopover.LONGITUDE) == false) {
        	values.put(Stopover.LONGITUDE, 0);
        }
        if (values.containsKey(Stopover.ADDRESSLINE0) == false) {
        	values.put(Stopover.ADDRESSLINE0, "");
        }
        if (values.containsKey(Stopover.ADDRESSLINE1) == false) {
        	values.put(Stopover.ADDRESSLINE1, "");
        }
        if (values.containsKey(Stopover.ADDRESSLINE2) == false) {
        	values.put(Stopover.ADDRESSLINE2, "");
        }
        if (values.containsKey(Stopover.ADMINAREA) == false) {
        	values.put(Stopover.ADMINAREA, "");
        }
        if (values.containsKey(Stopover.CONTACT) == false) {
        	values.put(Stopover.CONTACT, "");
        }
        if (values.containsKey(Stopover.LOCNUM) == false) {
        	values.put(Stopover.LOCNUM, 0);
        }
        // The link columns default to -1, while the other numeric columns default to 0.
        if (values.containsKey(Stopover.PREVLINKLOC) == false) {
        	values.put(Stopover.PREVLINKLOC, -1);
        }
        if (values.containsKey(Stopover.NEXTLINKLOC) == false) {
        	values.put(Stopover.NEXTLINKLOC, -1);
        }
        if (values.containsKey(Stopover.TIMEARRIVE) == false ) {
            values.put(Stopover.TIMEARRIVE, 0L);
        }
        if (values.containsKey(Stopover.TIMESTOPOVER) == false ) {
            values.put(Stopover.TIMESTOPOVER, 0L);
        }
        if (values.containsKey(Stopover.TIMEDEPARTURE) == false ) {
            values.put(Stopover.TIMEDEPARTURE, 0L);
        }
        if (values.containsKey(Stopover.VISITSEQUENCE) == false ) {
            values.put(Stopover.VISITSEQUENCE, 0);
        }
        if (values.containsKey(Stopover.TIMETOGETHERE) == false) {
        	values.put(Stopover.TIMETOGETHERE, 0L);
        }
        if (values.containsKey(Stopover.DISTANCETOHERE) == false) {
        	values.put(Stopover.DISTANCETOHERE, 0L);
        }
        
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long rowId = db.insert(DB_TABLE, "location_hack", values);

        if (rowId > 0) {
        	// If we successfully inserted the row,
            // create a new URI with the "_ID" appended.           
            Uri noteUri = ContentUris.withAppendedId(Stopover.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }

        // Raise an exception if the insert failed
        throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Log.d("xxx", "(StoPro) Update: " + selection);
		int count;
		// Starts true so that an update with no selection notifies observers of the request URI.
		boolean flagUpdate = true;
		
		if (selection != null) {
			// No change notification is sent for an update with a
			// caller-supplied where clause.
			flagUpdate = false;
		}
		
		switch (URI_MATCHER.match(uri)) {
		// The caller's selection applies to the whole table, and a null selection updates every
		// row.
		case STOPOVERS:
			count = db.update(DB_TABLE, values, selection, selectionArgs);
			break;

		case STOPOVER:
			// Get the stopover ID from the URI
			String updateId = uri.getPathSegments().get(1);
			// Any where clause is added as an extra condition on the id match.
			String updateWhere = (TextUtils.isEmpty(selection)) ? "" : " AND (" + selection + ")";
			// With selection route=? on stopovers/5, the clause becomes _id=5 AND (route=?), and
			// selectionArgs still bind to the ?.
			count = db.update(DB_TABLE, values, Stopover._ID + "=" + updateId + updateWhere, selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// An empty but non-null selection still suppresses this notice, while the STOPOVER branch
		// treats it as no clause.
		if (flagUpdate) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;	
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Log.d("xxx", "(StoPro) Delete: " + selection);
		int count;

		switch (URI_MATCHER.match(uri)) {
		case STOPOVERS:
			count = db.delete(DB_TABLE, selection, selectionArgs);
			break;

		case STOPOVER:
			// Get the stopover ID from the URI
			String id = uri.getPathSegments().get(1);
			// Any where clause is added as an extra condition on the id match.
			String stopoverWhere = (TextUtils.isEmpty(selection)) ? "" : " AND (" + selection + ")";
			// Builds the same clause as update, e.g. _id=5 AND (route=?) for stopovers/5 with
			// selection route=?.
			count = db.delete(DB_TABLE, Stopover._ID + "=" + id + stopoverWhere, selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		Log.d("xxx", "(StoPro) Delete Change notifier posted.  uri: " + uri);
		// Unlike update, delete notifies observers whether or not a selection was given, even when
		// count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
