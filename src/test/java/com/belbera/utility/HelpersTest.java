/*
 * Unit checks for small helpers: the sort comparators for stopovers, routes, tables and table
 * rows; the form bodies that two access-token requests post; Utility's formatting and counting
 * helpers; and ConnectionType's speed rules. The comparator checks share order(), which sorts a
 * copy and joins a chosen name of each item into one space-separated string. ConnectionType is
 * checked both with raw network and subtype numbers and against an active network set on a shadow
 * ConnectivityManager.
 */
package com.belbera.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belbera.data.Route;
import com.belbera.data.RouteSortByDate;
import com.belbera.data.RouteSortByName;
import com.belbera.data.StopoverList;
import com.belbera.data.StopoverListReverseSortByVisitSequence;
import com.belbera.data.StopoverListSortByAddressLineKey;
import com.belbera.data.StopoverListSortByLatitude;
import com.belbera.data.StopoverListSortByVisitSequence;
import com.belbera.fusiontables.FeatureEntry;
import com.belbera.fusiontables.FeatureEntrySortBySequence;
import com.belbera.fusiontables.FusionTable;
import com.belbera.fusiontables.FusionTableSortById;
import com.belbera.fusiontables.FusionTableSortByName;
import com.belbera.fusiontables.FusionTableSortByNameDescending;
import com.google.api.client.auth.oauth2.AssertionAccessTokenRequest;
import com.google.api.client.auth.oauth2.ResourceOwnerCredentialsAccessTokenRequest;
import com.google.api.client.http.UrlEncodedContent;

import java.io.ByteArrayOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private static StopoverList stop(String key, double lat, int visitSequence) {
		// Only the address key, latitude and visit sequence vary; every other field is fixed, so
		// each comparator is judged by one column.
		return new StopoverList(0, "r", key, lat, 0, "", "", "", "", "", 0, 0, 0, 0, 0, 0, visitSequence, 0, 0);
	}

	private static <T> String order(List<T> items, Comparator<T> comparator, java.util.function.Function<T, String> name) {
		// Sorting a copy leaves the shared input list in the same order for every comparator.
		List<T> sorted = new ArrayList<T>(items);
		Collections.sort(sorted, comparator);
		StringBuilder sb = new StringBuilder();
		for (T t : sorted) sb.append(name.apply(t)).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void comparatorsOrderStopoversRoutesAndTables() {
		List<StopoverList> stops = Arrays.asList(stop("Cedar", 3.0, 2), stop("Ash", 1.0, 3), stop("Birch", 2.0, 1));
		assertEquals("Ash Birch Cedar", order(stops, new StopoverListSortByAddressLineKey(), s -> s.addressLineKey));
		// Sequences Birch 1, Cedar 2, Ash 3 give Birch Cedar Ash; the reverse comparator gives Ash
		// Cedar Birch.
		assertEquals("Birch Cedar Ash", order(stops, new StopoverListSortByVisitSequence(), s -> s.addressLineKey));
		assertEquals("Ash Cedar Birch", order(stops, new StopoverListReverseSortByVisitSequence(), s -> s.addressLineKey));
		assertEquals("Ash Birch Cedar", order(stops, new StopoverListSortByLatitude(), s -> s.addressLineKey));

		List<Route> routes = Arrays.asList(new Route("beta", 1, 0), new Route("Alpha", 2, 1));
		assertTrue(routes.get(0).StopoverList.isEmpty());
		assertEquals("Alpha beta", order(routes, new RouteSortByName(), r -> r.routeName));
		// The date comparator puts beta, built with the smaller numbers, first, which is the
		// opposite of the name order.
		assertEquals("beta Alpha", order(routes, new RouteSortByDate(), r -> r.routeName));

		List<FusionTable> tables = new ArrayList<FusionTable>();
		for (String[] t : new String[][] { { "9", "beta" }, { "10", "Alpha" } }) {
			FusionTable table = new FusionTable();
			table.setId(t[0]);
			table.setName(t[1]);
			tables.add(table);
		}
		assertEquals("Alpha beta", order(tables, new FusionTableSortByName(), FusionTable::getName));
		assertEquals("beta Alpha", order(tables, new FusionTableSortByNameDescending(), FusionTable::getName));
		// Ids compare as text.
		assertEquals("10 9", order(tables, new FusionTableSortById(), FusionTable::getId));

		List<FeatureEntry> rows = new ArrayList<FeatureEntry>();
		for (int sequence : new int[] { 10, 7, 100 }) {
			FeatureEntry row = new FeatureEntry();
			row.setSequence(sequence);
			rows.add(row);
		}
		// Sequences compare as numbers: 7, 10, 100, where text would give 10, 100, 7.
		assertEquals("7 10 100", order(rows, new FeatureEntrySortBySequence(), r -> "" + r.getSequence()));
	}

	/** The form that AccessTokenRequest.execute() posts. */
	private static String form(Object request) throws Exception {
		UrlEncodedContent content = new UrlEncodedContent();
		// UrlEncodedContent writes the fields of the object in data as a form body, which shows
		// the parameters a request would send.
		content.data = request;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		content.writeTo(out);
		return out.toString("UTF-8");
	}

	@Test
	public void tokenRequestsSendPasswordAndScope() throws Exception {
		ResourceOwnerCredentialsAccessTokenRequest owner = new ResourceOwnerCredentialsAccessTokenRequest("https://accounts.example/token");
		owner.username = "ann";
		owner.password = "secret";
		owner.scope = "maps";
		String sent = form(owner);
		assertTrue(sent, sent.contains("username=ann") && sent.contains("password=secret") && sent.contains("scope=maps"));

		AssertionAccessTokenRequest assertion = new AssertionAccessTokenRequest("https://accounts.example/token");
		assertion.assertion = "signed";
		assertion.scope = "tables";
		sent = form(assertion);
		assertTrue(sent, sent.contains("assertion=signed") && sent.contains("scope=tables"));
	}

	@Test
	public void utilityFormatsTimesAndText() {
		Utility u = new Utility();
		// Read as minutes, 1500 splits into 1 day (1440), 1 hour (60) and 0 minutes. timeHM drops
		// the day and pads the hours to two digits.
		assertEquals("1:1:0", u.timeDHM(1500));
		assertEquals("01:00", u.timeHM(1500));
		// "null" is removed wherever it appears, even inside a word.
		assertEquals("ify x", u.stripNull("nullify x"));
		assertEquals("say hi", u.stripQuote("\"say hi\""));
		assertEquals("", u.stripQuote(null));
		assertEquals("a%20b%7c+c", u.forURL("a b|%c\\"));
		// The "]]>" sequence would end a CDATA section, so it is split across two sections, and
		// the output never holds a raw terminator inside one.
		assertEquals("<![CDATA[a]]]]><![CDATA[>b]]>", Utility.stringAsCData("a]]>b"));
		u.pluralize(1);
		assertEquals("", u.grmPlural);
		assertEquals("is", u.grmIsAre);
		// A count of 0 takes the plural forms, like any count other than 1.
		u.pluralize(0);
		assertEquals("s", u.grmPlural);
		assertEquals("are", u.grmIsAre);
		assertTrue(u.isEven(-4));
		assertFalse(u.isEven(-3));
	}

	@Test
	public void connectionTypeRules() {
		// WiFi counts as fast whatever the subtype. Mobile depends on the subtype (EDGE and
		// UNKNOWN slow, LTE fast), and ethernet counts as slow.
		assertTrue(ConnectionType.isConnectionFast(ConnectivityManager.TYPE_WIFI, 0));
		assertFalse(ConnectionType.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
		assertTrue(ConnectionType.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
		assertFalse(ConnectionType.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN));
		assertFalse(ConnectionType.isConnectionFast(ConnectivityManager.TYPE_ETHERNET, 0));

		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP, true, NetworkInfo.State.CONNECTED));
		assertEquals("HSPAP", ConnectionType.connectionName(context));
		assertTrue(ConnectionType.isConnectedFast(context));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true, NetworkInfo.State.CONNECTED));
		assertEquals("OTHER", ConnectionType.connectionName(context));
		// With no active network, the name is "NONE" and both the fast check and Utility's
		// connected check are false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("NONE", ConnectionType.connectionName(context));
		assertFalse(ConnectionType.isConnectedFast(context));
		assertFalse(new Utility().isConnected(context));
	}
}
