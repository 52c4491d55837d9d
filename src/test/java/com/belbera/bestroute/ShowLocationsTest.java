/*
 * Drives the route screen end to end under Robolectric: it seeds the stopover table through the
 * content resolver, opens the screen, taps its menu items and plays each launched screen's result
 * back into it. Menu taps go through tapMenu, which captures the started-for-result intent. That
 * same intent is then either used to build the launched screen, or paired with a hand-made result.
 * deliver carries a finished screen's result back into the route screen. The outcome is checked by
 * flattening the whole table with stopovers() and by reading row views built from the list
 * adapter.
 */
package com.belbera.bestroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belbera.bestroutefree.R;
import com.belbera.data.Stopover;

import devicecontacts.ContactsProvider;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowLocationsTest {

	/**
	 * Builds a geocoder answer whose first address line is what ends up as the stopover's address
	 * key in the assertions below.
	 */
	static Address address(String line0, double lat, double lng) {
		Address a = new Address(Locale.US);
		a.setAddressLine(0, line0);
		a.setAdminArea("Ontario");
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}

	/**
	 * Writes one stopover straight into the provider, bypassing the screen. No stop time or
	 * contact is set, so rows made here show a time of 0 and an empty contact in stopovers().
	 */
	static void insertStopover(String key, double lat, double lng, int visitSequence) {
		ContentValues values = new ContentValues();
		values.put(Stopover.ADDRESSLINEKEY, key);
		values.put(Stopover.ADDRESSLINE0, key + " line");
		values.put(Stopover.LATITUDE, lat);
		values.put(Stopover.LONGITUDE, lng);
		values.put(Stopover.VISITSEQUENCE, visitSequence);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Stopover.CONTENT_URI, values);
	}

	/** "key:visitSequence:contact:timeStopover:route" of each stopover, in visit order. */
	static String stopovers() {
		// Sorting by visit sequence and then by key keeps the flattened text stable even if two
		// rows share a sequence number.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Stopover.CONTENT_URI, null, null, null, Stopover.VISITSEQUENCE + ", " + Stopover.ADDRESSLINEKEY);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(c.getColumnIndex(Stopover.ADDRESSLINEKEY))).append(':')
					.append(c.getInt(c.getColumnIndex(Stopover.VISITSEQUENCE))).append(':')
					.append(c.getString(c.getColumnIndex(Stopover.CONTACT))).append(':')
					.append(c.getLong(c.getColumnIndex(Stopover.TIMESTOPOVER))).append(':')
					.append(c.getString(c.getColumnIndex(Stopover.ROUTE))).append(' ');
		}
		c.close();
		// The trim drops the space after the last row, so an empty table flattens to "".
		return sb.toString().trim();
	}

	static ShowLocations open() {
		// setup() runs the full create, start and resume cycle, so the list adapter is already
		// filled from the table when the screen is returned.
		return Robolectric.buildActivity(ShowLocations.class).setup().get();
	}

	/** Taps a menu item and hands back the screen it started. */
	static IntentForResult tapMenu(ShowLocations screen, int itemId) {
		// The item id here is the menu item's id; the tests use ids 0 to 6.
		shadowOf(screen).clickMenuItem(itemId);
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	/** Returns what the finished screen set to the route screen. */
	static void deliver(ShowLocations screen, IntentForResult started, Activity finished) {
		// Only a screen that has called finish() has a result worth sending back, so this fails
		// early if the launched screen stayed open.
		assertTrue(finished.isFinishing());
		shadowOf(screen).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		// Runs work the result handler posted to the main thread, such as toasts and list
		// refreshes, before the test looks at them.
		ShadowLooper.idleMainLooper();
	}

	static String rowText(ShowLocations screen, int row, int viewId) {
		ListView list = screen.getListView();
		// Builds the row view straight from the adapter, so the check does not depend on the list
		// having laid out its children.
		return ((TextView) screen.getListAdapter().getView(row, null, list).findViewById(viewId)).getText().toString();
	}

	@Test
	public void mainOpensShowLocationsOnATouchAndNothingAfterBack() throws Exception {
		ActivityController<Main> closed = Robolectric.buildActivity(Main.class).setup();
		// Shortens the splash wait so the one-second sleep below outlasts it; after back and
		// destroy, no next screen may be started even once that time has passed.
		closed.get()._splashTime = 300;
		closed.get().onBackPressed();
		closed.pause().stop().destroy();
		Thread.sleep(1000);
		assertNull(shadowOf(closed.get()).getNextStartedActivity());

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// A touch skips the splash wait. The launch may come from another thread, so the loop
		// polls for up to 20 × 100 ms.
		main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 0; i < 20 && shadowOf(main).peekNextStartedActivity() == null; i++) Thread.sleep(100);
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		// The component's package is com.belbera.bestroutefree while the class lives in
		// com.belbera.bestroute, so this checks the application id and the class name separately.
		assertEquals(new ComponentName("com.belbera.bestroutefree", "com.belbera.bestroute.ShowLocations"), next.getComponent());
		// Resolving the intent proves the manifest declares the screen, not only that an intent
		// was built.
		assertNotNull(main.getPackageManager().resolveActivity(next, 0));
		assertNotNull(Robolectric.buildActivity(ShowLocations.class, next).setup().get().getListAdapter());
	}

	@Test
	public void addsTheCurrentLocation() {
		insertStopover("first", 1, 1, 1);
		ShowLocations screen = open();
		LocationManager lm = (LocationManager) screen.getSystemService(Activity.LOCATION_SERVICE);

		IntentForResult started = tapMenu(screen, 0);
		LocationMenu menu = Robolectric.buildActivity(LocationMenu.class, started.intent).setup().get();
		// The first location-menu entry asks for the current location; with no fix yet the screen
		// only shows a toast and adds nothing.
		shadowOf(menu.getListView()).performItemClick(0);
		deliver(screen, started, menu);
		assertEquals("Current location is not known", ShadowToast.getTextOfLatestToast());

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(43.65);
		here.setLongitude(-79.38);
		// With a GPS fix and a geocoder answer in place, the same tap now adds a stopover.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(screen.geocoder).setFromLocation(Arrays.asList(address("100 Queen St W", 43.65, -79.38)));
		started = tapMenu(screen, 0);
		menu = Robolectric.buildActivity(LocationMenu.class, started.intent).setup().get();
		shadowOf(menu.getListView()).performItemClick(0);
		deliver(screen, started, menu);

		// The new stopover takes visit sequence 2, after the seeded one, gets the default time
		// 600000 and the default route name, and has an empty contact.
		assertEquals("first:1::0:My Route 100 Queen St W:2::600000:My Route", stopovers());
		assertEquals(2, screen.getListAdapter().getCount());
		assertEquals("2", rowText(screen, 1, R.id.visitSequence));
		assertEquals("100 Queen St W", rowText(screen, 1, R.id.addressLineKey));
	}

	@Test
	public void addsASearchedLocationButNotAnEmptySearch() {
		ShowLocations screen = open();
		shadowOf(screen.geocoder).setFromLocation(Arrays.asList(address("1 Yonge St", 43.64, -79.37)));
		// A blank entry runs first. It must be refused with a toast and leave the table empty, and
		// the real search then adds the only row.
		for (String typed : new String[] { "  ", "1 Yonge" }) {
			IntentForResult started = tapMenu(screen, 0);
			LocationMenu menu = Robolectric.buildActivity(LocationMenu.class, started.intent).setup().get();
			// The second location-menu entry opens a dialog with a text field; the dialog is read
			// back through ShadowAlertDialog.
			shadowOf(menu.getListView()).performItemClick(1);
			deliver(screen, started, menu);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(typed);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			if (typed.trim().isEmpty()) {
				assertEquals("Enter an address to search for", ShadowToast.getTextOfLatestToast());
				assertEquals("", stopovers());
			}
		}
		assertEquals("1 Yonge St:1::600000:My Route", stopovers());
		assertEquals("1 Yonge St", rowText(screen, 0, R.id.addressLineKey));
	}

	@Test
	public void addsTheContactChosenAfterASearch() throws Exception {
		// Registers a contacts provider under the platform contacts authority, so the picker reads
		// the two postal addresses inserted below.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		for (String[] contact : new String[][] { { "Ann Lee", "5 King St, Toronto" }, { "Bob Roy", "9 Bay St, Toronto" } }) {
			ContentValues values = new ContentValues();
			values.put(StructuredPostal.DISPLAY_NAME, contact[0]);
			values.put(StructuredPostal.FORMATTED_ADDRESS, contact[1]);
			RuntimeEnvironment.getApplication().getContentResolver().insert(StructuredPostal.CONTENT_URI, values);
		}
		ShowLocations screen = open();
		shadowOf(screen.geocoder).setFromLocation(Arrays.asList(address("9 Bay St", 43.64, -79.38)));

		IntentForResult started = tapMenu(screen, 1);
		ContactSelector picker = Robolectric.buildActivity(ContactSelector.class, started.intent).setup().get();
		assertEquals(2, picker.getListAdapter().getCount());
		((EditText) picker.findViewById(R.id.cq_searchbox)).setText("Bob");
		// The search box filters the list, and that may finish off the main thread; polling for up
		// to 50 × 100 ms while idling the looper waits until only the matching contact is left.
		for (int i = 0; i < 50 && picker.getListAdapter().getCount() != 1; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, picker.getListAdapter().getCount());
		shadowOf(picker.getListView()).performItemClick(0);
		deliver(screen, started, picker);

		// The chosen contact's address is geocoded to the key, and the contact's display name is
		// stored in the stopover's contact column.
		assertEquals("9 Bay St:1:Bob Roy:600000:My Route", stopovers());
		assertEquals("Bob Roy", rowText(screen, 0, R.id.contact));
	}

	/** Opens settings to optimize and presses its optimize button. */
	private static void pressOptimize(ShowLocations screen) {
		IntentForResult started = tapMenu(screen, 2);
		// The settings screen is started with callerAction 21 for optimizing and with 20 for plain
		// settings; the optimize button finishes it.
		assertEquals(21, started.intent.getIntExtra("callerAction", 0));
		BestRoutePreferences prefs = Robolectric.buildActivity(BestRoutePreferences.class, started.intent).setup().get();
		prefs.findViewById(R.id.btnOpt).performClick();
		deliver(screen, started, prefs);
	}

	@Test
	public void optimizeButtonReordersACrossingRoute() {
		insertStopover("start", 0, 0, 1);
		insertStopover("A", 1, 1, 2);
		ShowLocations screen = open();

		// With only two stopovers the optimize request is refused with a toast.
		pressOptimize(screen);
		assertEquals("A route needs at least 3 stopovers to optimize", ShadowToast.getTextOfLatestToast());

		insertStopover("B", 1, 0, 3);
		insertStopover("end", 0, 1, 4);
		pressOptimize(screen);
		// The points start (0,0), A (1,1), B (1,0) and end (0,1) in the order start, A, B, end
		// draw two crossing diagonals; the order start, B, A, end walks the square's edges. Start
		// and end keep their places, and the times stay 0.
		assertEquals("start:1::0:My Route B:2::0:My Route A:3::0:My Route end:4::0:My Route", stopovers());
		assertEquals("B", rowText(screen, 1, R.id.addressLineKey));
	}

	@Test
	public void aNewDefaultStopoverTimeReachesTheStopovers() {
		insertStopover("one", 0, 0, 1);
		insertStopover("two", 1, 1, 2);
		ShowLocations screen = open();
		IntentForResult started = tapMenu(screen, 3);
		assertEquals(20, started.intent.getIntExtra("callerAction", 0));
		BestRoutePreferences prefs = Robolectric.buildActivity(BestRoutePreferences.class, started.intent).setup().get();
		// Writes the preference directly and then finishes the settings screen. On the result, the
		// route screen copies the new default into every stopover, replacing the 0 that
		// insertStopover left.
		PreferenceManager.getDefaultSharedPreferences(prefs).edit().putLong("defaultStopoverTime", 5400000L).commit();
		prefs.finish();
		deliver(screen, started, prefs);
		assertEquals("one:1::5400000:My Route two:2::5400000:My Route", stopovers());
	}

	@Test
	public void aLoadFromEitherManagerReplacesTheRoute() {
		insertStopover("old", 5, 5, 1);
		insertStopover("older", 6, 6, 2);
		ShowLocations screen = open();

		IntentForResult started = tapMenu(screen, 4);
		assertEquals(FusionTablesManager.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("My Route", started.intent.getStringExtra("routeName"));
		assertEquals(2, started.intent.getIntExtra("locationCount", 0));
		// Each stopover travels as an extra keyed by its zero-based position, holding key, first
		// line, latitude and longitude joined by "<!---->"; "1" is therefore the second row.
		assertEquals("older<!---->older line<!---->6.0<!---->6.0", started.intent.getStringExtra("1"));
		Intent loaded = new Intent().putExtra("routeName", "Errands").putExtra("locationCount", 1)
				.putExtra("0", "Bank<!---->2 Main St<!---->43.1<!---->-79.2");
		// An OK result from the manager replaces the whole table. Its route name becomes every
		// row's route, and each row gets the default time 600000.
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, loaded);
		ShadowLooper.idleMainLooper();
		assertEquals("Bank:1::600000:Errands", stopovers());
		assertEquals(1, screen.getListAdapter().getCount());

		started = tapMenu(screen, 6);
		assertEquals(11, started.intent.getIntExtra("callerAction", 0));
		assertEquals("Errands", started.intent.getStringExtra("mapName"));
		assertEquals("Bank<!---->2 Main St<!---->43.1<!---->-79.2", started.intent.getStringExtra("0"));
		// A result whose map name is the text "null" leaves the table as it was.
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("mapName", "null"));
		assertEquals("Bank:1::600000:Errands", stopovers());

		started = tapMenu(screen, 5);
		assertEquals(10, started.intent.getIntExtra("callerAction", 0));
		loaded = new Intent().putExtra("mapName", "Trip").putExtra("locationCount", 2)
				.putExtra("0", "Park<!----><!---->43.2<!---->-79.3").putExtra("1", "Zoo<!---->Zoo Rd<!---->43.8<!---->-79.2");
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, loaded);
		ShadowLooper.idleMainLooper();
		assertEquals("Park:1::600000:Trip Zoo:2::600000:Trip", stopovers());
		assertEquals("Zoo", rowText(screen, 1, R.id.addressLineKey));
	}
}
