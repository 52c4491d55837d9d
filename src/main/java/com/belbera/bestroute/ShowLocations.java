/*
 * Keeps a route of stopovers in the Stopover content provider and shows it in visit order through
 * a managed cursor. The options menu opens the other screens with startActivityForResult, using
 * the menu item id as the request code, and onActivityResult applies each answer. Geocoded
 * addresses become stopovers appended at the end of the sequence. Settings results can rewrite
 * stopover times or start optimization, and map or table results can replace all stopovers and
 * rename the route. Every write goes through the content resolver at Stopover.CONTENT_URI, and
 * readStopovers queries that URI again whenever a count or order is needed. The route name lives
 * in a field, seeded from the first row and written back onto every row after a load.
 */
package com.belbera.bestroute;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.belbera.bestroutefree.R;
import com.belbera.data.Stopover;
import com.belbera.data.StopoverList;
import com.belbera.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The route screen: the stopovers in visit order, and a menu that opens every other screen and
 * applies what each one returns.
 */
public class ShowLocations extends ListActivity {

	/**
	 * Used only for toasts.
	 */
	private final Utility u = new Utility();

	/**
	 * Menu item ids, which also serve as request codes, so onActivityResult can tell which screen
	 * answered.
	 */
	private static final int MENU_ADD_LOCATION = 0;
	private static final int MENU_ADD_CONTACT = 1;
	private static final int MENU_OPTIMIZE = 2;
	private static final int MENU_SETTINGS = 3;
	private static final int MENU_FUSION_TABLES = 4;
	private static final int MENU_LOAD_MYMAPS = 5;
	private static final int MENU_SAVE_MYMAPS = 6;
	private static final int MENU_INFO = 7;

	/**
	 * Values sent as the "callerAction" extra. 20 and 21 open the preferences screen for plain
	 * settings or before optimizing, and the tests check that 21 shows the optimize button and 20
	 * hides it. 10 and 11 tell the map screen to load or to save.
	 */
	private static final int MENU_PREFS = 20;
	private static final int PREOPT_PREFS = 21;
	private static final int LOAD_MYMAPS = 10;
	private static final int SAVE_MYMAPS = 11;

	/**
	 * Written into every stopover row and sent with saves; stays "My Route" until the first row or
	 * a returned result gives another name.
	 */
	private String routeName = "My Route";
	private Cursor mCursor;
	Geocoder geocoder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		geocoder = new Geocoder(this);
		// Sorted by VISITSEQUENCE so rows follow visit order. The first row's ROUTE column names
		// the route, and an empty table keeps the default name.
		mCursor = managedQuery(Stopover.CONTENT_URI, null, null, null, Stopover.VISITSEQUENCE);
		if (mCursor.moveToFirst()) routeName = mCursor.getString(mCursor.getColumnIndex(Stopover.ROUTE));
		setListAdapter(new MySimpleCursorAdapter(this, R.layout.list_item, mCursor,
				new String[] { Stopover.VISITSEQUENCE, Stopover.ADDRESSLINEKEY, Stopover.CONTACT },
				new int[] { R.id.visitSequence, R.id.addressLineKey, R.id.contact }));

		// The app_name resource chooses the startup dialog: one name gets the password prompt, and
		// every other name gets the what's-new dialog.
		if (getString(R.string.app_name).equals("BestRoute ProBeta")) {
			new ProBetaPassword(this).show();
		} else {
			new WhatsNewScreen(this).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ADD_LOCATION, 0, "Add Location");
		menu.add(0, MENU_ADD_CONTACT, 0, "Add Contact");
		menu.add(0, MENU_OPTIMIZE, 0, "Optimize Route");
		menu.add(0, MENU_SETTINGS, 0, "Settings");
		menu.add(0, MENU_FUSION_TABLES, 0, "Load/Save Fusion Tables");
		menu.add(0, MENU_LOAD_MYMAPS, 0, "Load My Map");
		menu.add(0, MENU_SAVE_MYMAPS, 0, "Save My Map");
		menu.add(0, MENU_INFO, 0, "Info");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case MENU_ADD_LOCATION:
			intent = new Intent(this, LocationMenu.class);
			break;
		case MENU_ADD_CONTACT:
			intent = new Intent(this, ContactSelector.class);
			break;
		case MENU_OPTIMIZE:
			// Optimizing does not start here. The preferences screen opens first, and optimize
			// runs only if its result sets pressedOptbutton.
			intent = new Intent(this, BestRoutePreferences.class).putExtra("callerAction", PREOPT_PREFS);
			break;
		case MENU_SETTINGS:
			intent = new Intent(this, BestRoutePreferences.class).putExtra("callerAction", MENU_PREFS);
			break;
		case MENU_FUSION_TABLES:
			// Fusion Tables receives the current stopovers packed by putWaypoints. Saving to My
			// Maps receives them too, plus the route name as mapName, while loading sends only
			// LOAD_MYMAPS.
			intent = putWaypoints(new Intent(this, FusionTablesManager.class));
			break;
		case MENU_LOAD_MYMAPS:
			intent = new Intent(this, MyMapsManager.class).putExtra("callerAction", LOAD_MYMAPS);
			break;
		case MENU_SAVE_MYMAPS:
			intent = putWaypoints(new Intent(this, MyMapsManager.class)).putExtra("callerAction", SAVE_MYMAPS)
					.putExtra("mapName", routeName);
			break;
		case MENU_INFO:
			intent = new Intent(this, InfoDetails.class);
			break;
		default:
			return false;
		}
		// MENU_OPTIMIZE and MENU_SETTINGS open the same screen but stay distinguishable because
		// the item id is the request code.
		startActivityForResult(intent, item.getItemId());
		return true;
	}

	/** The stopovers as "name<!---->description<!---->latitude<!---->longitude" under "0".."n-1". */
	private Intent putWaypoints(Intent intent) {
		// locationCount tells the receiver to read keys "0" through "n-1". Each value joins name,
		// address, latitude and longitude with the "<!---->" marker, for example Home<!---->1 Main
		// St<!---->43.6<!---->-79.4, and loadRoute splits on the same marker.
		List<StopoverList> stops = readStopovers();
		intent.putExtra("routeName", routeName).putExtra("locationCount", stops.size());
		for (int i = 0; i < stops.size(); i++) {
			StopoverList s = stops.get(i);
			intent.putExtra("" + i, s.addressLineKey + "<!---->" + s.addressLine0 + "<!---->" + s.latitude
					+ "<!---->" + s.longitude);
		}
		return intent;
	}

	/**
	 * Uses a fresh query rather than the managed cursor and closes it after reading; an empty
	 * table gives an empty list.
	 */
	private List<StopoverList> readStopovers() {
		List<StopoverList> stops = new ArrayList<StopoverList>();
		Cursor c = getContentResolver().query(Stopover.CONTENT_URI, null, null, null, Stopover.VISITSEQUENCE);
		while (c.moveToNext()) {
			StopoverList s = new StopoverList();
			s.id = c.getLong(c.getColumnIndex(Stopover._ID));
			s.addressLineKey = c.getString(c.getColumnIndex(Stopover.ADDRESSLINEKEY));
			s.addressLine0 = c.getString(c.getColumnIndex(Stopover.ADDRESSLINE0));
			s.latitude = c.getDouble(c.getColumnIndex(Stopover.LATITUDE));
			s.longitude = c.getDouble(c.getColumnIndex(Stopover.LONGITUDE));
			s.visitSequence = c.getInt(c.getColumnIndex(Stopover.VISITSEQUENCE));
			stops.add(s);
		}
		c.close();
		return stops;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen or a result without an intent changes nothing.
		if (resultCode != RESULT_OK || data == null) return;
		switch (requestCode) {
		case MENU_ADD_LOCATION:
			// Position 0 from LocationMenu means the current location; any other position,
			// including a missing extra (-1), opens the text search.
			if (data.getIntExtra("position", -1) == 0) {
				addCurrentLocation();
			} else {
				searchForLocation();
			}
			break;
		case MENU_ADD_CONTACT:
			// The "data" extra is a contact data URI in string form; addContact reads its display
			// name and formatted postal address.
			addContact(Uri.parse(data.getStringExtra("data")));
			break;
		case MENU_OPTIMIZE:
		case MENU_SETTINGS:
			// A null selection updates every row, so each stopover's time is reset to the new
			// default, not only new stops.
			if (data.getBooleanExtra("defSOChanged", false)) {
				ContentValues values = new ContentValues();
				values.put(Stopover.TIMESTOPOVER, defaultStopoverTime());
				getContentResolver().update(Stopover.CONTENT_URI, values, null, null);
			}
			// Both request codes reach this line, so optimizing follows whenever the optimize
			// button was pressed.
			if (data.getBooleanExtra("pressedOptbutton", false)) optimize();
			break;
		case MENU_FUSION_TABLES:
		case MENU_LOAD_MYMAPS:
		case MENU_SAVE_MYMAPS:
			// All three map and table screens answer through loadRoute; stopovers are replaced
			// only when the result carries locationCount.
			loadRoute(data.getExtras());
			break;
		}
	}

	private long defaultStopoverTime() {
		// Milliseconds; the default 10 * 60 * 1000 is 600000, ten minutes.
		return PreferenceManager.getDefaultSharedPreferences(this).getLong("defaultStopoverTime", 10 * 60 * 1000);
	}

	private void addCurrentLocation() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Tries the GPS fix first and then the network fix; with neither, a toast is shown and
		// nothing is added.
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			u.showToast(this, "Current location is not known");
			return;
		}
		// Asks for at most one address at the device position, added with an empty contact.
		geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1, addTo(""));
	}

	private void searchForLocation() {
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this).setTitle("Search For Location").setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Trimming turns blank input into empty text, which addSearched refuses.
						addSearched(input.getText().toString().trim(), "");
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void addContact(Uri contactData) {
		Cursor c = getContentResolver().query(contactData,
				new String[] { StructuredPostal.DISPLAY_NAME, StructuredPostal.FORMATTED_ADDRESS }, null, null, null);
		// Column 1 is the formatted address and column 0 the display name, following the
		// projection order; only the first row is used.
		if (c.moveToFirst()) addSearched(c.getString(1), c.getString(0));
		c.close();
	}

	/** Geocodes the text and adds its first match; empty text or no match adds nothing. */
	private void addSearched(String text, String contact) {
		if (text == null || text.length() == 0) {
			u.showToast(this, "Enter an address to search for");
			return;
		}
		// Geocoding answers later through the listener from addTo, so nothing is inserted before
		// this method returns.
		geocoder.getFromLocationName(text, 1, addTo(contact));
	}

	/** The first geocoded address becomes a new stopover, on the UI thread. */
	private Geocoder.GeocodeListener addTo(final String contact) {
		return new Geocoder.GeocodeListener() {
			public void onGeocode(final List<Address> addresses) {
				// Moves the insert and any toast onto the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						addAddress(addresses, contact);
					}
				});
			}
		};
	}

	private void addAddress(List<Address> addresses, String contact) {
		if (addresses == null || addresses.isEmpty()) {
			u.showToast(this, "No address found");
			return;
		}
		Address a = addresses.get(0);
		ContentValues values = new ContentValues();
		values.put(Stopover.ROUTE, routeName);
		// The first address line serves both as the list key and as ADDRESSLINE0.
		values.put(Stopover.ADDRESSLINEKEY, a.getAddressLine(0));
		values.put(Stopover.LATITUDE, a.getLatitude());
		values.put(Stopover.LONGITUDE, a.getLongitude());
		values.put(Stopover.ADDRESSLINE0, a.getAddressLine(0));
		values.put(Stopover.ADDRESSLINE1, a.getAddressLine(1));
		values.put(Stopover.ADDRESSLINE2, a.getAddressLine(2));
		values.put(Stopover.ADMINAREA, a.getAdminArea());
		values.put(Stopover.CONTACT, contact);
		// Appends the stop: with 3 stops stored, the new one gets sequence 4, which keeps
		// sequences 1..n when they already are.
		values.put(Stopover.VISITSEQUENCE, readStopovers().size() + 1);
		values.put(Stopover.TIMESTOPOVER, defaultStopoverTime());
		getContentResolver().insert(Stopover.CONTENT_URI, values);
	}

	private void optimize() {
		List<StopoverList> stops = readStopovers();
		// With fewer than three stops there is nothing to reorder: both ends stay fixed.
		if (stops.size() < 3) {
			u.showToast(this, "A route needs at least 3 stopovers to optimize");
			return;
		}
		// tsp rewrites visitSequence on these objects in place, as OptimizeTest checks, and the
		// loop writes each new value back to its row.
		new Optimize().tsp(stops, 1);
		for (StopoverList s : stops) {
			ContentValues values = new ContentValues();
			values.put(Stopover.VISITSEQUENCE, s.visitSequence);
			// Updates one row by its _ID and only its VISITSEQUENCE column.
			getContentResolver().update(Uri.withAppendedPath(Stopover.CONTENT_URI, "" + s.id), values, null, null);
		}
	}

	/** A load replaces the stopovers with the returned waypoints; any result may rename the route. */
	private void loadRoute(Bundle result) {
		// mapName from My Maps wins over routeName. A missing name or the text "null" keeps the
		// current name.
		String name = result.containsKey("mapName") ? result.getString("mapName") : result.getString("routeName");
		if (name != null && !name.equals("null")) routeName = name;
		if (result.containsKey("locationCount")) {
			// Every stopover is deleted first, so a load replaces the route rather than merging. A
			// three-stop route loaded from two waypoints ends with two stops.
			getContentResolver().delete(Stopover.CONTENT_URI, null, null);
			for (int i = 0; i < result.getInt("locationCount"); i++) {
				String[] waypoint = result.getString("" + i).split("<!---->");
				ContentValues values = new ContentValues();
				values.put(Stopover.ADDRESSLINEKEY, waypoint[0]);
				values.put(Stopover.ADDRESSLINE0, waypoint[1]);
				values.put(Stopover.LATITUDE, Double.valueOf(waypoint[2]));
				values.put(Stopover.LONGITUDE, Double.valueOf(waypoint[3]));
				// Stops are renumbered 1..count in the order received, and each gets the current
				// default time, so loaded stops show 600000 under the default setting.
				values.put(Stopover.VISITSEQUENCE, i + 1);
				values.put(Stopover.TIMESTOPOVER, defaultStopoverTime());
				getContentResolver().insert(Stopover.CONTENT_URI, values);
			}
		}
		// Runs for every result, load or not, and stamps the route name on all rows, including
		// rows just inserted without ROUTE.
		ContentValues values = new ContentValues();
		values.put(Stopover.ROUTE, routeName);
		getContentResolver().update(Stopover.CONTENT_URI, values, null, null);
	}
}
