package com.belbera.bestroute;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.api.client.apache.ApacheHttpTransport;
import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.xml.atom.AtomParser;
import com.belbera.bestroutefree.R;
import com.belbera.mymaps.model.FeatureFeed;
import com.belbera.mymaps.model.MapFeed;
import com.belbera.mymaps.model.MapsUrl;
import com.belbera.mymaps.model.Util;
import com.belbera.utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Controlling class for the Export to MyMaps function.
 *
 * It manages the short user interaction with MyMaps to pick the account and select the Map.
 * It also handles exceptions from networking/authentication.
 *
 * The callerAction passed in decides the flow:
 *		SAVE_MYMAPS sends the passed in locations as a new Map, then lists the Maps.
 *		LOAD_MYMAPS lists the Maps and passes back the Points of the selected Map.
 */

/**
 * An activity that works with a user's MyMaps: it lists the existing MyMaps,
 * uploads locations as a new MyMap and reads back the placemarks of a
 * selected MyMap.
 */
public final class MyMapsManager extends ListActivity {

	private final Utility u = new Utility();

	private static final String TAG = "MyMapsAndroidSample";

	private static final int DIALOG_ACCOUNTS = 0;

	private static final int MENU_ADD = 0;
	private static final int MENU_ACCOUNTS = 1;

	private static final int CONTEXT_EDIT = 0;
	private static final int CONTEXT_DELETE = 1;
	private static final int CONTEXT_LOGGING = 2;

	/**
	 * Both transports are static, so every instance of this activity rebuilds and shares them; the
	 * auth token set on them applies to all later requests.
	 */
	private static HttpTransport transport;
	private static HttpTransport feature_transport;
	private static final String PREF = "MyMapsPrefs";
	private static final int REQUEST_AUTHENTICATE = 0; // request code for the
														// account authentication
														// screen

	public MyMapsManager() {
		// Set up the map and feature transports with their Atom parsers
		HttpTransport.setLowLevelHttpTransport(ApacheHttpTransport.INSTANCE);

		// The map list feed and the feature feed use separate transports because each needs an
		// Atom parser with its own namespace dictionary.
		transport = GoogleTransport.create();
		GoogleHeaders headers = (GoogleHeaders) transport.defaultHeaders;
		headers.setApplicationName("mymapslist-1.0");
		headers.gdataVersion = "2";
		AtomParser parser = new AtomParser();
		parser.namespaceDictionary = Util.NAMESPACE_DICTIONARY;
		transport.addParser(parser);

		feature_transport = GoogleTransport.create();
		GoogleHeaders feature_headers = (GoogleHeaders) feature_transport.defaultHeaders;
		feature_headers.setApplicationName("mymapslist-1.0");
		feature_headers.gdataVersion = "2";
		AtomParser feature_parser = new AtomParser();
		feature_parser.namespaceDictionary = Util.FEED_NAMESPACE_DICTIONARY;
		feature_transport.addParser(feature_parser);
	}

	private static final String AUTH_TOKEN_TYPE = "local";

	private String authToken;

	/**
	 * Despite its name, this sorts on the "updated" string with a locale collator, so the order is
	 * only chronological while every value has the same fixed-width format.
	 */
	private static final Comparator<Map> sDisplayNameComparator = new Comparator<Map>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(Map map1, Map map2) {
			return collator.compare(map1.get("updated"), map2.get("updated"));
		}
	};

	/**
	 * Set from the intent extras in onCreate; after a save it is switched to LOAD_MYMAPS so that a
	 * later tap on a map loads its points.
	 */
	private int callerAction = 0;
	private String routeName = null;

	private static final int LOAD_MYMAPS = 10;
	private static final int SAVE_MYMAPS = 11;

	private final List<HashMap<String, String>> mymaps = new ArrayList<HashMap<String, String>>();
	private final List<HashMap<String, String>> mapFeatures = new ArrayList<HashMap<String, String>>();
	private final Bundle myMapsData = new Bundle();
	private String postLink;
	private AdView adView;
	private boolean isAdFilled = true; // will be true if free app
	private boolean isFreeVersion = true; // false for the Pro versions
	private Vibrator vib;
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up action type passed from BestRoute
		String uidValue = getString(R.string.app_name);
		// Only the exact app name "BestRoute Free" keeps ads enabled; any other name, including
		// the Pro names, turns them off.
		if (!uidValue.equals("BestRoute Free")) {
			isAdFilled = false;
		}
		if (uidValue.equals("BestRoute Pro")
				|| uidValue.equals("BestRoute ProBeta"))
			isFreeVersion = false;

		// set up logging for first time here
		SharedPreferences settings = getSharedPreferences(PREF, Context.MODE_PRIVATE);
		boolean logging = settings.getBoolean("logging", false);
		setLogging(logging);

		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// get data passed from BestRoute
		Intent mapRoute = getIntent();
		// getExtras returns null when the intent carries no extras, and the next line would then
		// throw, so callers must always pass "callerAction".
		bundle = mapRoute.getExtras();
		callerAction = bundle.getInt("callerAction");
		routeName = bundle.getString("routeName");

		setContentView(R.layout.manage_mymaps);

		// ads are currently switched off on this screen
		isAdFilled = false;
		if (isAdFilled) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView = (AdView) this.findViewById(R.id.adview); // pick up the
																// view from
																// the .xml
			adView.loadAd(adRequest); // load it up
			adView.setVisibility(View.VISIBLE); // set it visible
			adView.bringToFront();  // bring it in front of the listView
		}
		// Authentication starts straight away on create; the list or upload only runs once a token
		// has arrived.
		gotAccount(false);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ACCOUNTS:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Select a Google account");
			final AccountManager manager = AccountManager.get(this);
			// With no Google accounts on the device the dialog shows an empty list, and the flow
			// stops until an account is added.
			final Account[] accounts = manager.getAccountsByType("com.google");

			final int size = accounts.length;
			String[] names = new String[size]; // one entry per Google account
			for (int i = 0; i < size; i++) {
				names[i] = accounts[i].name;
			}

			builder.setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gotAccount(manager, accounts[which]);
				}
			});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/**
	 * Uses the saved account if it still exists, otherwise asks the user to
	 * pick one.
	 * 
	 * @param tokenExpired
	 *            whether the current auth token must be invalidated first
	 */
	private void gotAccount(boolean tokenExpired) {
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		String accountName = settings.getString("accountName", null);
		if (accountName != null) {
			AccountManager manager = AccountManager.get(this);
			Account[] accounts = manager.getAccountsByType("com.google");
			int size = accounts.length;
			for (int i = 0; i < size; i++) {
				Account account = accounts[i];
				if (accountName.equals(account.name)) {
					// Invalidating the cached token makes getAuthToken fetch a new one instead of
					// returning the rejected token again.
					if (tokenExpired) {
						manager.invalidateAuthToken("com.google", authToken);
					}
					gotAccount(manager, account);
					return;
				}
			}
		}
		// Reached when no account name is saved or the saved account has been removed from the
		// device.
		showDialog(DIALOG_ACCOUNTS);
	}

	/**
	 * Saves the chosen account and requests an auth token for it in the
	 * background.
	 * 
	 * @param manager
	 *            the AccountManager
	 * @param account
	 *            the account that was selected in the Dialog
	 */
	private void gotAccount(final AccountManager manager, final Account account) {
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("accountName", account.name);
		// The name is saved before the token is requested, so a later gotAccount(false) can find
		// this account without asking again.
		editor.commit();

		new Thread() {

			@Override
			public void run() {
				// getResult blocks until AccountManager answers, which is why this runs on its own
				// thread rather than on the UI thread.
				try {
					final Bundle bundle = manager
							.getAuthToken(account, AUTH_TOKEN_TYPE, true, null,
									null).getResult();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								if (bundle.containsKey(AccountManager.KEY_INTENT)) {
									Intent intent = bundle
											.getParcelable(AccountManager.KEY_INTENT);
									int flags = intent.getFlags();
									// Clearing NEW_TASK lets startActivityForResult deliver the
									// result back to this activity; with the flag set the result
									// would not come back.
									flags &= ~Intent.FLAG_ACTIVITY_NEW_TASK;
									intent.setFlags(flags);
									startActivityForResult(intent,
											REQUEST_AUTHENTICATE);
								} else if (bundle
										.containsKey(AccountManager.KEY_AUTHTOKEN)) {
									authenticatedClientLogin(bundle
											.getString(AccountManager.KEY_AUTHTOKEN));
								}
							} catch (Exception e) {
								// handleException may show a dialog through gotAccount, so both
								// calls here must be made on a thread that can touch the UI.
								handleException(e);
							}
						}

					});
				} catch (Exception e) {
					handleException(e);
				}
			}
		}.start();
	}

	/**
	 * Called when the authentication screen returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent extras) {
		super.onActivityResult(requestCode, resultCode, extras);
		switch (requestCode) {
		case REQUEST_AUTHENTICATE:
			if (resultCode == RESULT_OK) {
				gotAccount(false);
			} else {
				// A cancelled or failed sign-in lets the user choose a different account.
				showDialog(DIALOG_ACCOUNTS);
			}
			break;
		}
	}

	/**
	 * Called when the authentication process completes.
	 * 
	 * @param authToken
	 *            the authentication token returned by AccountManager
	 */
	private void authenticatedClientLogin(String authToken) {
		this.authToken = authToken;
		((GoogleHeaders) transport.defaultHeaders).setGoogleLogin(authToken);
		((GoogleHeaders) feature_transport.defaultHeaders)
				.setGoogleLogin(authToken);
		authenticated();
	}

	private void authenticated() {
		if (callerAction==SAVE_MYMAPS) {
			sendPlacemarks();
			// Only one upload per token: a later re-authentication, for example after a 401, will
			// not send the placemarks again.
			callerAction = LOAD_MYMAPS;
		}
		executeRefreshMapsList(); // Always get the maps list in authenticated
									// mode
	}

	private void sendPlacemarks() {
		if (!u.isConnected(this)) { 				// check for active internet connection
			noActiveNetwork("SaveMap");
		} else {
	// get the Map name, the number of placemarks and the placemarks themselves from the passed in bundle
	String mapName = bundle.getString("mapName");
	int locationCount = bundle.getInt("locationCount");
	// With zero locations nothing is sent, yet the map list is still refreshed.
	if (locationCount > 0) {
		// The upload runs off the UI thread, on AsyncTask's serial executor, so it is done before
		// the map list refresh that authenticated() starts next.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
		try {
			HttpRequest request = transport.buildPostRequest();
			request.url = MapsUrl.relativeToRoot("feeds/maps/default/full");
			((GoogleHeaders) request.headers).setSlugFromFileName(mapName);

			String csv = "name,description,latitude,longitude";
			for (Integer i = 0; i < locationCount; i++) {
				// Each location is stored under its index as a string, with fields joined by
				// "<!---->"; for example "Home<!---->Front door<!---->51.5<!---->-0.1" becomes the
				// CSV row "Home","Front door",51.5,-0.1.
				String locdata[] = bundle.getString(i.toString()).split("<!---->"); // name, description, latitude, longitude
				// Quotes inside name and description are doubled, as CSV quoting requires;
				// latitude and longitude are written unquoted.
				csv = csv + "\n" + "\"" + locdata[0].replace("\"", "\"\"") + "\",\""
						+ locdata[1].replace("\"", "\"\"")
						+ "\"," + locdata[2] + "," + locdata[3];
			}
			InputStreamContent content = new InputStreamContent();
				content.inputStream = new ByteArrayInputStream(csv
						.getBytes("UTF-8"));
				content.type = "text/csv";
				// getBytes() uses the platform default charset, while the stream uses UTF-8, so
				// the length only matches when both encodings agree, for example for ASCII text.
				content.length = csv.getBytes().length; // in bytes
				request.content = content;
				// The response body is discarded so the connection can be released; failures still
				// arrive as exceptions.
				request.execute().ignore();

			} catch (IOException e) {
				handleException(e);
			}
				return null;
			}
		}.execute();
		}
	}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ACCOUNTS, 0, "Switch Account");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ACCOUNTS:
			showDialog(DIALOG_ACCOUNTS);
			return true;
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, CONTEXT_EDIT, 0, "Update Title");
		menu.add(0, CONTEXT_DELETE, 0, "Delete");
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		boolean logging = settings.getBoolean("logging", false);
		menu.add(0, CONTEXT_LOGGING, 0, "Logging").setCheckable(true).setChecked(logging);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}


	/**
	 * This method starts a background thread to asynchronously retrieve all of
	 * the MyMaps for the authenticated account.
	 */
	private void executeRefreshMapsList() {
		if (!u.isConnected(this)) { 				// check for active internet connection
			noActiveNetwork("RefreshMaps");
		} else {
			RefreshMapsListTask task = new RefreshMapsListTask();
			task.execute();
		}
	}

	/**
	 * This class asynchronously retrieves the MyMaps for the authenticated
	 * account and fills the mymaps list with them. The result is 0 on success
	 * and 1 when the request kept failing.
	 */
	class RefreshMapsListTask extends AsyncTask<Void, Void, Integer> {

		private final ProgressDialog dialog = new ProgressDialog (
				MyMapsManager.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Fetching List of Maps from Google...Please Wait");
			dialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result = 0;
			int numtries = 3; // try 3 times
			// The post-decrement gives exactly three attempts: numtries reads 3, 2, 1, and the
			// loop ends when it reaches 0.
			while (numtries-- != 0) {
				// Cleared on every attempt so that a partial list from a failed try is never kept.
				mymaps.clear();
				try {
					// make a request to the API
					MapsUrl url = MapsUrl.relativeToRoot("feeds/maps/default/full");
					MapFeed mapFeed = MapFeed.executeGet(transport, url);
					int numMaps = mapFeed.totalResults;
					// totalResults counts every map, while a response holds one page of entries, so
					// only the entries returned are read.
					for (int i = 0; i < numMaps && i < mapFeed.maps.size(); i++) {
						HashMap<String, String> entry = new HashMap<String, String>();
						entry.put("title", mapFeed.maps.get(i).title);
						entry.put("id", mapFeed.maps.get(i).id);
						entry.put("summary", mapFeed.maps.get(i).summary);
						entry.put("updated", mapFeed.maps.get(i).updated.toString()); // used to sort the list
						mymaps.add(entry);
					}
					return result;
				} catch (Exception e) {
					// numtries is already 0 on the third failure, so only the last failure is
					// reported and gives result 1.
					if (numtries < 1) { // final try
						handleException(e);
					    mymaps.clear();
					    result = 1;
					}
					try {
						// The one-second pause also runs after the final failure, before the loop
						// exits.
						Thread.sleep(1000); // sleep for 1 second
					} catch (InterruptedException i) {
						Crashlytics.logException(e);
					}
				}
			}
			return result;
		}

	    @Override
	    protected void onPostExecute(Integer result) { 
            dialog.dismiss(); 
            ctx = getApplicationContext();
    	    // doInBackground only ever returns 0 or 1, so the code 2 and default branches are
    	    // never reached from this task.
    	    switch (result) {
				case 0:
		  			displayMapsList();
					break;
				case 1:
					vib.vibrate(100);
					u.showToastLong(ctx, "Error: Problem with Google response - check that Network Data connection is working and try again");
					mymaps.clear();
				  	break;
				case 2:
					vib.vibrate(100);
					u.showToastLong(ctx, "Error: No Maps for this Account");
					mymaps.clear();
					break;
				default:
					vib.vibrate(100);
					u.showToastLong(ctx, "Error: finding MyMaps failed with code e0"+result+".  Please check the FAQ for more help" );
					mymaps.clear();
	    	}
	    }

		protected Context ctx;
	}

	private void displayMapsList() {
		Collections.sort(mymaps, sDisplayNameComparator);
		// Sorting ascending by "updated" and then reversing puts the most recently updated map
		// first.
		Collections.reverse(mymaps); // newest first
		String[] fromListFields = new String[] { "title", "summary", "updated" };
		int[] toListViews = new int[] { R.id.map_title, R.id.map_summary, R.id.map_updated };
		// The adapter gets its own copy: a later refresh refills mymaps on a background thread.
		SimpleAdapter mapList = new SimpleAdapter(this, new ArrayList<HashMap<String, String>>(mymaps),
				R.layout.list_mymaps, fromListFields, toListViews);
		setListAdapter(mapList);
		mapList.notifyDataSetChanged();
	}

	/*************************************************************************************************************************************************************
	 * This class asynchronously retrieves the Placemark Points for a specified map. The doInBackground method uses the Map Features API to retrieve the 
	 * features (i.e. placemarks / location markers) of the selected map and stores them in myMapsData for returning to the caller.
	 *************************************************************************************************************************************************************/
	

	private void executeRefreshMapFeatures(int selectedMap) {
		if (!u.isConnected(this)) { 				// check for active internet connection
			noActiveNetwork("RefreshMaps");
		} else {
			RefreshMapFeaturesTask task = new RefreshMapFeaturesTask();
			task.execute(selectedMap);
		}
	}
	
	class RefreshMapFeaturesTask extends AsyncTask<Integer, Void, Integer> { 

		private final ProgressDialog dialog = new ProgressDialog (
				MyMapsManager.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Fetching Map Data from Google...Please Wait");
			dialog.show();
		}
	    
		@Override
		protected Integer doInBackground(Integer... selectedMap) {
			int result = 0;
			int loc = selectedMap[0];
			mapFeatures.clear();
			try {
		       	// loc is a position in the displayed list, which is the mymaps list after sorting,
		       	// so the adapter and the list stay in the same order.
		       	String fullmapID = mymaps.get(loc).get("id"); // unpick from the hashmap stored in mymaps
		       	String mapName = mymaps.get(loc).get("title"); // unpick from the hashmap stored in mymaps
			   
		       	// The map id is the last path segment of the entry id; the user id is the segment
		       	// before "/full/", or the one before the last segment when there is no "/full/".
		       	int lastSlash=fullmapID.lastIndexOf("/");
		       	String mapID = fullmapID.substring(lastSlash+1);
				   
				if (fullmapID.contains("/full/")) {
					int endIndex = fullmapID.lastIndexOf("/full/");
					fullmapID = fullmapID.substring(0, endIndex);
				} else {
					fullmapID = fullmapID.substring(0, lastSlash);
				}
				String userID = fullmapID.substring(fullmapID.lastIndexOf("/")+1);
				
				// make a request to the API
				MapsUrl url = new MapsUrl("https://maps.google.com/maps/feeds/features/"+userID+"/"+mapID+"/full");
						
				FeatureFeed featureFeed = FeatureFeed.executeGet(feature_transport, url);
				int numFeatures = featureFeed.totalResults;
		    	myMapsData.clear();
		    	myMapsData.putString("mapName", mapName);
		    	
		    	Integer locationCount = 0;		    	
				// Only the features on the returned page are read, however many totalResults counts.
				for (int i = 0; i < numFeatures && i < featureFeed.features.size(); i++) {
					// Features without a point, such as lines or shapes, are skipped, so
					// locationCount can be lower than numFeatures.
					if (featureFeed.features.get(i).content.placemark.point != null){ // if null skip it and go to the next one
						String info = featureFeed.features.get(i).title;
						// Padding to ten characters stops substring from throwing on short titles;
						// the prefix is only checked for within the first ten characters.
						if ((info+"          ").substring(0, 10).contains("From:")) {
							info = info.substring(6); // remove the From: prefix
						} else if ((info+"          ").substring(0, 10).contains("To:")) {
							info = info.substring(4); // remove the To: prefix
						}

						String info1  = featureFeed.features.get(i).content.placemark.description;
						if (info1 == null) {info1 = "";}
						// Removes tags non-greedily, including tags that span lines, so that only
						// plain text is passed back.
						info1 = info1.replaceAll("<(.|\n)*?>", ""); //  strip out any html text in there
						String[] coord1  = featureFeed.features.get(i).content.placemark.point.coordinates.split(",");
						// KML coordinates are longitude,latitude, so they are swapped here to
						// match the name, description, latitude, longitude order that
						// sendPlacemarks reads.
						myMapsData.putString(locationCount.toString(), info +"<!---->"+ info1 +"<!---->"+ coord1[1] +"<!---->"+ coord1[0]);
						locationCount++;
					}
				}
				myMapsData.putInt("locationCount", locationCount);
				
			} catch (Exception e) {
				handleException(e);
				result = 1;
				mapFeatures.clear();
			}
			return result;
		}
		
	    @Override
	    protected void onPostExecute(Integer result) {  
	           dialog.dismiss(); 
				ctx = getApplicationContext();
    	    switch (result) {
				case 0:
	  				ReturnToParent();
					break;
				case 1:
					vib.vibrate(100);
					u.showToastLong(ctx, "Error: Problem with Google response - check that Network Data connection is working and try again");
				  	break;
				default:
					vib.vibrate(100);
					u.showToastLong(ctx, "Error: finding the Map Points failed with code e0"+result+".  Please check the FAQ for more help" );
	    	}
	    }
		protected Context ctx;
	}
	
	private void ReturnToParent() {
		Intent data = new Intent(); // result is in myMapsData bundle
		data.putExtras(myMapsData);
		setResult(RESULT_OK, data);
		this.finish();
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		if (callerAction == LOAD_MYMAPS) { 
			executeRefreshMapFeatures(position);
		} else {
			// For a save, tapping a map returns mapName as the literal string "null", with no
			// locations.
			myMapsData.clear();
	    	myMapsData.putString("mapName", "null");
			ReturnToParent(); // back to the Parent without any map data
		}
	}

	// Manage the desired logging level and store it in the user preferences
	private void setLogging(boolean desired) {
		Logger.getLogger("com.google.api.client")
				.setLevel(desired ? Level.CONFIG : Level.OFF);
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		boolean logging = settings.getBoolean("logging", false);
		// Writes to preferences only when the stored value differs from the one requested.
		if (logging != desired) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("logging", desired);
			editor.commit();
		}
	}

	private void handleException(Exception e) {
		Crashlytics.logException(e);
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		boolean logging = settings.getBoolean("logging", false);
		if (e instanceof HttpResponseException) {
			HttpResponse response = ((HttpResponseException) e).response;
			int statusCode = response.statusCode;
			try {
				response.ignore();
			} catch (IOException ignore) {
				Crashlytics.logException(ignore);
			}
			// authentication failed: get a fresh token
			if (statusCode == 401 || statusCode == 403) {
				// Background requests report here too, and gotAccount may show a dialog.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gotAccount(true);
					}
				});
				return;
			}
			if (logging) {
				try {
					// The body was already consumed by ignore() above, so this may return nothing.
					Log.e(TAG, response.parseAsString());
				} catch (IOException parseException) {
					Crashlytics.logException(parseException);
				}
			}
		}
		if (logging) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void noActiveNetwork(String caller) {
		AlertDialog.Builder noActiveNetwork = new AlertDialog.Builder(this);
		noActiveNetwork
				.setMessage(
						"Cannot connect to Google: Please check that you have a LAN or 3G data connection active.")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								return;
							}
						});
		AlertDialog alert = noActiveNetwork.create();
		alert.show();
	}

}
