/*
 * Drives the map and table screens end to end through ShowLocations' real menu. A two-stop route
 * is seeded, and a menu item builds the manager's intent. The test then works the manager's
 * dialogs and lists, waits out its background work, and hands its result back with deliver.
 * ShowLocationsTest.stopovers gives the route afterward as one string per stop, with name,
 * sequence, stopover time and route name among its fields. Accounts and tokens are set in
 * Robolectric's AccountManager, and names carrying System.nanoTime keep each run apart from items
 * saved earlier on the same server. Other tests cover short URL expansion, the table factory's row
 * parsing and the cached server list.
 */
package com.belbera.bestroute;

import static com.belbera.bestroute.ShowLocationsTest.deliver;
import static com.belbera.bestroute.ShowLocationsTest.insertStopover;
import static com.belbera.bestroute.ShowLocationsTest.stopovers;
import static com.belbera.bestroute.ShowLocationsTest.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.location.Address;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belbera.bestroutefree.R;
import com.belbera.data.Stopover;
import com.belbera.fusiontables.FeatureEntry;
import com.belbera.fusiontables.FusionTable;
import com.belbera.fusiontables.FusionTableFactory;
import com.belbera.localsave.CraigslistServer;
import com.belbera.localsave.JSONData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the stand-in server (stubs/server), which the test command starts. */
@RunWith(RobolectricTestRunner.class)
public class RetiredServicesTest {

	/**
	 * The token type the fusion-table accounts get their token under; the My Maps accounts use
	 * "local".
	 */
	private static final String FUSION_SCOPE = "oauth2:https://www.googleapis.com/auth/fusiontables";

	/**
	 * Polls up to 200 times at 50 ms, about ten seconds, running the main looper each round so
	 * posted callbacks reach the UI. A last idle and assert fail the test if the job never
	 * finished.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		assertTrue(done.getAsBoolean());
	}

	/** A request of the test's own, as another client of the service would send it; headers go in name, value pairs. */
	private static String send(String url, String method, String type, String body, String... headers) throws Exception {
		// Talks to the server directly, bypassing the app's classes, to set up data the app then
		// reads. An error status makes getInputStream throw.
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod(method);
		con.setRequestProperty("Content-Type", type);
		// Headers come as pairs: headers[0] is a name, headers[1] its value, and so on.
		for (int i = 0; i < headers.length; i += 2) con.setRequestProperty(headers[i], headers[i + 1]);
		con.setDoOutput(true);
		OutputStream out = con.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		InputStream in = con.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) bytes.write(b);
		return bytes.toString("UTF-8");
	}

	private static void addAccount(String name, String tokenType, String token) {
		// A null token adds the account with no token at all, the case
		// fusionTablesWithoutATokenIsRefused uses.
		Account account = new Account(name, "com.google");
		AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(manager).addAccount(account);
		if (token != null) manager.setAuthToken(account, tokenType, token);
	}

	/**
	 * Sets ROUTE on both rows before opening ShowLocations, so the screen reads that name from its
	 * first row.
	 */
	private static ShowLocations routeOfTwo(String routeName) {
		insertStopover("Home", 43.6, -79.4, 1);
		insertStopover("Office", 43.7, -79.3, 2);
		ContentValues route = new ContentValues();
		route.put(Stopover.ROUTE, routeName);
		RuntimeEnvironment.getApplication().getContentResolver().update(Stopover.CONTENT_URI, route, null, null);
		return ShowLocationsTest.open();
	}

	/**
	 * Table rows are FusionTable objects and My Maps rows are maps with a "title" key, so one
	 * helper reads names from both lists.
	 */
	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			names.add(item instanceof FusionTable ? ((FusionTable) item).getName() : (String) ((Map<?, ?>) item).get("title"));
		}
		return names;
	}

	/** Opens Fusion Tables from the route screen's menu and waits for the given account's table list. */
	private static FusionTablesManager openFusionTables(IntentForResult started, boolean pickAccount, String account) throws Exception {
		// Built from the intent ShowLocations started, so the manager gets the waypoints and route
		// name.
		FusionTablesManager manager = Robolectric.buildActivity(FusionTablesManager.class, started.intent).setup().get();
		// Without pickAccount no chooser is answered, and the screen is expected to show the
		// earlier account by itself.
		if (pickAccount) pickAccount(manager, 0, account);
		else waitForAccount(manager, account);
		return manager;
	}

	private static void pickAccount(FusionTablesManager manager, int which, String account) throws Exception {
		// Chooser items follow the order accounts were added in each test, 0 being the first.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		waitForAccount(manager, account);
	}

	private static void waitForAccount(FusionTablesManager manager, String account) throws Exception {
		waitFor(() -> account.equals(((TextView) manager.findViewById(R.id.account_name)).getText().toString()));
	}

	private static void save(FusionTablesManager manager, String name) {
		((EditText) manager.findViewById(R.id.newrouteName)).setText(name);
		manager.findViewById(R.id.route_add_button).performClick();
	}

	/** Saves the route screen's route as a new table after choosing the first account. */
	private static void saveAfterPickingAccount(ShowLocations screen, String account, String name) throws Exception {
		// Menu item 4 is MENU_FUSION_TABLES; 5 and 6 load and save My Maps.
		IntentForResult started = tapMenu(screen, 4);
		FusionTablesManager manager = openFusionTables(started, true, account);
		save(manager, name);
		waitFor(manager::isFinishing);
		// Hands the manager's result to ShowLocations under the request code of the started
		// intent.
		deliver(screen, started, manager);
	}

	@Test
	public void fusionTablesSaveListOverwriteLoadAndDelete() throws Exception {
		addAccount("ann@example.com", FUSION_SCOPE, "token-ann");
		String name = "Errands " + System.nanoTime();
		ShowLocations screen = routeOfTwo("My Route");

		// Save as a new route after choosing the account.
		saveAfterPickingAccount(screen, "ann@example.com", name);
		// The route takes the table's name, and the times stay at 0 as seeded.
		assertEquals("Home:1::0:" + name + " Office:2::0:" + name, stopovers());

		// The list holds it; saving again under its name asks first, then replaces the table.
		IntentForResult started = tapMenu(screen, 4);
		FusionTablesManager manager = openFusionTables(started, false, "ann@example.com");
		ListView list = (ListView) manager.findViewById(R.id.route_list);
		assertTrue(names(list.getAdapter()).contains(name));
		// The id is kept to show that overwriting creates a new table rather than editing this
		// one.
		String firstId = ((FusionTable) list.getAdapter().getItem(names(list.getAdapter()).indexOf(name))).getId();
		save(manager, name);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Overwrite Route", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(manager::isFinishing);
		deliver(screen, started, manager);

		// Load it back over a changed route.
		insertStopover("Gym", 43.5, -79.5, 3);
		started = tapMenu(screen, 4);
		manager = openFusionTables(started, false, "ann@example.com");
		list = (ListView) manager.findViewById(R.id.route_list);
		List<String> listed = names(list.getAdapter());
		// After overwriting, the name appears once and carries a new id.
		assertEquals(listed.indexOf(name), listed.lastIndexOf(name));
		int position = listed.indexOf(name);
		assertNotEquals(firstId, ((FusionTable) list.getAdapter().getItem(position)).getId());
		shadowOf(list).performItemClick(position);
		FusionTablesManager loading = manager;
		waitFor(loading::isFinishing);
		deliver(screen, started, manager);
		// Gym is gone, the sequences are 1 and 2 again, and each time is the 600000 ms default.
		assertEquals("Home:1::600000:" + name + " Office:2::600000:" + name, stopovers());

		// Delete it from its row.
		started = tapMenu(screen, 4);
		manager = openFusionTables(started, false, "ann@example.com");
		final ListView rows = (ListView) manager.findViewById(R.id.route_list);
		position = names(rows.getAdapter()).indexOf(name);
		// Scrolls the row into view so its view exists; its child index is the position minus the
		// first visible position.
		rows.setSelection(position);
		ShadowLooper.idleMainLooper();
		rows.getChildAt(position - rows.getFirstVisiblePosition()).findViewById(R.id.route_delete_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !names(rows.getAdapter()).contains(name));
		// Asked directly with the same token, the factory finds no table of that name.
		assertTrue(FusionTableFactory.getInstance("token-ann").getFusionTable(name, true) == null);
	}

	@Test
	public void fusionTablesSwitchAccountListsOnlyThatAccountsTables() throws Exception {
		// Tokens unique to each run give each account its own set of tables on the server.
		addAccount("lea@example.org", FUSION_SCOPE, "token-lea-" + System.nanoTime());
		addAccount("sam@example.org", FUSION_SCOPE, "token-sam-" + System.nanoTime());
		ShowLocations screen = routeOfTwo("My Route");
		saveAfterPickingAccount(screen, "lea@example.org", "Zulu trip");

		FusionTablesManager manager = openFusionTables(tapMenu(screen, 4), false, "lea@example.org");
		ListAdapter tables = ((ListView) manager.findViewById(R.id.route_list)).getAdapter();
		assertEquals(Arrays.asList("Zulu trip"), names(tables));
		manager.findViewById(R.id.switch_account).performClick();
		pickAccount(manager, 1, "sam@example.org");
		// The adapter taken before switching is emptied and refilled, not replaced, so the same
		// reference shows each account's list.
		assertEquals(0, tables.getCount());
		manager.findViewById(R.id.switch_account).performClick();
		pickAccount(manager, 0, "lea@example.org");
		assertEquals(Arrays.asList("Zulu trip"), names(tables));
	}

	@Test
	public void fusionTablesFailedLoadFailedCreateAndRotationLoseNoRoute() throws Exception {
		String token = "token-kim-" + System.nanoTime();
		addAccount("kim@example.com", FUSION_SCOPE, token);
		// A table with no columns is created directly on the server, for the load below to fail
		// on.
		send("https://www.googleapis.com/fusiontables/v1/tables?access_token=" + token, "POST", "application/json",
				"{\"name\":\"Broken\",\"columns\":[]}");
		ShowLocations screen = routeOfTwo("My Route");
		saveAfterPickingAccount(screen, "kim@example.com", "Errands");

		// A load that fails, then a save over "Errands" that is confirmed.
		IntentForResult started = tapMenu(screen, 4);
		FusionTablesManager manager = openFusionTables(started, false, "kim@example.com");
		ListView list = (ListView) manager.findViewById(R.id.route_list);
		shadowOf(list).performItemClick(names(list.getAdapter()).indexOf("Broken"));
		// A failed load shows "Load route failure" and leaves the screen open.
		waitFor(() -> "Load route failure".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The same screen can still save; "Errands" exists, so the button pressed next confirms
		// the overwrite.
		save(manager, "Errands");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(manager::isFinishing);
		deliver(screen, started, manager);

		// A save whose new table is refused, as after a 401 that cleared the token, is reported.
		started = tapMenu(screen, 4);
		FusionTablesManager refused = openFusionTables(started, false, "kim@example.com");
		// Clearing the static token makes the create fail. The screen reports it and stays open,
		// and the route is untouched.
		FusionTablesManager.authToken = null;
		save(refused, "Errands 2");
		waitFor(() -> "Could not create a new Fusion Table.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertFalse(refused.isFinishing());

		// Turned to landscape, the screen still lists and loads "Errands" with both stops.
		insertStopover("Gym", 43.5, -79.5, 3);
		started = tapMenu(screen, 4);
		// The controller is kept so a configuration change can be applied; turned.get() is read
		// again after it.
		ActivityController<FusionTablesManager> turned = Robolectric.buildActivity(FusionTablesManager.class, started.intent).setup();
		waitForAccount(turned.get(), "kim@example.com");
		Configuration landscape = new Configuration(turned.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		turned.configurationChange(landscape);
		list = (ListView) turned.get().findViewById(R.id.route_list);
		shadowOf(list).performItemClick(names(list.getAdapter()).indexOf("Errands"));
		waitFor(turned.get()::isFinishing);
		deliver(screen, started, turned.get());
		// The failed load, the refused create and the rotation leave the confirmed table loadable
		// with both stops, and Gym is removed.
		assertEquals("Home:1::600000:Errands Office:2::600000:Errands", stopovers());
	}

	@Test
	public void fusionTablesWithoutATokenIsRefused() throws Exception {
		addAccount("bob@example.com", FUSION_SCOPE, null);
		ShowLocations screen = routeOfTwo("My Route");
		IntentForResult started = tapMenu(screen, 4);
		FusionTablesManager manager = Robolectric.buildActivity(FusionTablesManager.class, started.intent).setup().get();
		// Choosing the only account, which has no token, makes the screen finish with the server's
		// message as a toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(manager::isFinishing);
		assertEquals("Message from Authentication Server: Authentication failure: app not setup correctly = please email support@mail.example",
				ShadowToast.getTextOfLatestToast());
		deliver(screen, started, manager);
		// The route keeps its seeded name and zero times.
		assertEquals("Home:1::0:My Route Office:2::0:My Route", stopovers());
	}

	@Test
	public void myMapsSaveListAndLoad() throws Exception {
		addAccount("ann@example.com", "local", "token-ann");
		String name = "Weekend " + System.nanoTime();
		// The route is named uniquely because a My Maps save uses the route name as the map name.
		ShowLocations screen = routeOfTwo(name);

		IntentForResult started = tapMenu(screen, 6);
		MyMapsManager manager = Robolectric.buildActivity(MyMapsManager.class, started.intent).setup().get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The saved map appears in the list once the account is chosen.
		waitFor(() -> manager.getListAdapter() != null && names(manager.getListAdapter()).contains(name));

		insertStopover("Gym", 43.5, -79.5, 3);
		shadowOf(manager.getListView()).performItemClick(names(manager.getListAdapter()).indexOf(name));
		waitFor(manager::isFinishing);
		deliver(screen, started, manager);
		// Loading the map replaces the three stops with the two saved.
		assertEquals("Home:1::600000:" + name + " Office:2::600000:" + name, stopovers());
	}

	@Test
	public void myMapsListAndLoadReadTheFirstPageOfALongFeed() throws Exception {
		String token = "token-pia-" + System.nanoTime();
		addAccount("pia@example.com", "local", token);
		StringBuilder csv = new StringBuilder("name,description,latitude,longitude");
		// 26 rows such as "Stop0","",43.10,-79.4, with latitudes 43.10 through 43.35.
		for (int i = 0; i < 26; i++) csv.append("\n\"Stop").append(i).append("\",\"\",43.").append(i + 10).append(",-79.4");
		for (int m = 0; m < 26; m++) {
			// Of the 26 maps, only Trip0 carries rows; each of the others has a body of just
			// "name".
			send("http://maps.google.com/maps/feeds/maps/default/full", "POST", "text/csv", m == 0 ? csv.toString() : "name",
					"Authorization", "GoogleLogin auth=" + token, "Slug", "Trip" + m);
		}
		ShowLocations screen = routeOfTwo("My Route");
		IntentForResult started = tapMenu(screen, 5);
		MyMapsManager manager = Robolectric.buildActivity(MyMapsManager.class, started.intent).setup().get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> manager.getListAdapter() != null);
		// Only 25 of the 26 maps are listed, and loading Trip0 below yields 25 of its 26 rows.
		assertEquals(25, manager.getListAdapter().getCount());

		shadowOf(manager.getListView()).performItemClick(names(manager.getListAdapter()).indexOf("Trip0"));
		waitFor(manager::isFinishing);
		deliver(screen, started, manager);
		assertEquals(25, screen.getListAdapter().getCount());
	}

	@Test
	public void shortUrlExpandsToItsLongUrl() throws Exception {
		// A fresh long URL each run makes the shortener return a fresh id.
		String longUrl = "https://maps.example/route?stops=" + System.nanoTime();
		String shortUrl = new JSONObject(send("https://www.googleapis.com/urlshortener/v1/url", "POST", "application/json",
				new JSONObject().put("longUrl", longUrl).toString())).getString("id");
		final Address[] expanded = new Address[2];
		final int[] calls = { 0 };
		// Expands the created short URL and then an unknown one. The call count makes each round
		// wait for its own callback and fills the array in order.
		for (final String url : new String[] { shortUrl, "http://goo.gl/unknown" }) {
			ExpandShortUrlTask task = new ExpandShortUrlTask();
			task.setListener(new ExpandShortUrlTask.ExpandShortUrlListener() {
				public void onExpanded(Address address) {
					expanded[calls[0]++] = address;
				}
			});
			task.execute(url);
			final int wanted = calls[0] + 1;
			waitFor(() -> calls[0] == wanted);
		}
		assertEquals(longUrl, expanded[0].getUrl());
		// The unknown URL gives a null address.
		assertNull(expanded[1]);
	}

	@Test
	public void fusionTableFactoryCreatesListsAndReadsRows() throws Exception {
		String title = "Factory " + System.nanoTime();
		FusionTableFactory factory = FusionTableFactory.getInstance("token-ann");
		// The string returned carries the new table's id on its second line.
		String id = factory.createFusionTable(title).split("\n")[1];
		factory.createFusionTable(title + " copy");
		// With true, only the table titled exactly title is found, not the one with " copy" added.
		List<FusionTable> found = factory.getFusionTable(title, true);
		assertEquals(1, found.size());
		assertEquals(id, found.get(0).getId());

		// The geometry holds coordinates as longitude,latitude with an optional altitude, so
		// -0.1,51.5 reads back as latitude 51.5 and longitude -0.1. The second row has no
		// altitude.
		send("https://www.googleapis.com/upload/fusiontables/v1/tables/" + id + "/import?access_token=token-ann", "POST",
				"application/octet-stream", "\"Home\",\"Gate\",\"<Point><coordinates>-0.1,51.5,0</coordinates></Point>\"\n"
						+ "\"Shop\",\"\",\"<Point><coordinates>-0.2,51.6</coordinates></Point>\"\n");
		List<FeatureEntry> rows = factory.getFusionTableRows(id);
		assertEquals(2, rows.size());
		assertEquals("Home", rows.get(0).getName());
		assertEquals("Gate", rows.get(0).getDescription());
		assertEquals(51.5, rows.get(0).getGeometry().getLatitude(), 0);
		assertEquals(-0.1, rows.get(0).getGeometry().getLongitude(), 0);
		assertEquals(51.6, rows.get(1).getGeometry().getLatitude(), 0);

		// A sequence cell that is not a number makes the table unreadable, not the caller's crash.
		String sequenced = new JSONObject(send("https://www.googleapis.com/fusiontables/v1/tables?access_token=token-ann", "POST",
				"application/json", "{\"name\":\"Numbered\",\"columns\":[{\"name\":\"sequence\",\"type\":\"NUMBER\"},"
						+ "{\"name\":\"name\",\"type\":\"STRING\"},{\"name\":\"geometry\",\"type\":\"LOCATION\"}]}")).getString("tableId");
		send("https://www.googleapis.com/upload/fusiontables/v1/tables/" + sequenced + "/import?access_token=token-ann", "POST",
				"application/octet-stream", "\"\",\"Home\",\"<Point><coordinates>-0.1,51.5,0</coordinates></Point>\"\n");
		// The caller gets null rather than an exception.
		assertNull(factory.getFusionTableRows(sequenced));
	}

	@Test
	public void serverListIsFetchedAndKeptOnExternalStorage() throws Exception {
		// A list holding one server in state ON.
		String list = new JSONObject().put("servers", new JSONArray()
				.put(new JSONObject().put("state", "ON").put("region", "Toronto").put("url", "http://toronto.example"))).toString();
		send("http://www.serverlist.example/_codebase/_dev/getServers.asp", "POST", "application/json", list);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// This refresh returns 0 and stores the JSON as ServerList.JSON.
		assertEquals(0, new CraigslistServer().webRefresh());
		assertEquals(list, new JSONData().getLocalJson("ServerList.JSON").toString());

		// A refresh that gets no JSON keeps the stored list; an empty file reads as no list.
		send("http://www.serverlist.example/_codebase/_dev/getServers.asp", "POST", "text/plain", "Service Unavailable");
		// A reply that is not JSON returns 3 and leaves the stored list as it was.
		assertEquals(3, new CraigslistServer().webRefresh());
		assertEquals(list, new JSONData().getLocalJson("ServerList.JSON").toString());
		// An empty file is created where JSONData reads its files.
		new File(Environment.getExternalStorageDirectory() + "/HotRodHotsheet/Empty.JSON").createNewFile();
		// The read runs on a daemon thread with a five-second limit, so a hang fails the test
		// instead of blocking it.
		FutureTask<JSONObject> read = new FutureTask<JSONObject>(() -> new JSONData().getLocalJson("Empty.JSON"));
		Thread reader = new Thread(read);
		reader.setDaemon(true);
		reader.start();
		assertNull(read.get(5, TimeUnit.SECONDS));
	}
}
