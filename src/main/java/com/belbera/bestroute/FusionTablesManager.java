/*
 * Lets the user pick a Google account and get an OAuth token for the Fusion Tables scope, then
 * list that account's tables. From that list the user can load one table's rows as route
 * waypoints, save the current route as a new table, or delete a table. The route comes in and goes
 * out through intent extras: waypoint i is the string under key "i", holding name, description,
 * latitude and longitude joined by "<!---->", and the total is under "locationCount". Every
 * network call runs inside an AsyncTask and goes through executeFusionTableRequest, which appends
 * the shared static authToken. Results pass back through the fields routeList, tableId, routeName
 * and fusionTablesData, so authentication has to finish before any listing, loading or saving
 * works. ReturnToParent ends the activity and returns fusionTablesData to the caller.
 */
package com.belbera.bestroute;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.belbera.bestroutefree.R;
import com.belbera.fusiontables.FeatureEntry;
import com.belbera.fusiontables.FeatureEntrySortBySequence;
import com.belbera.fusiontables.FusionTable;
import com.belbera.fusiontables.FusionTableSortByName;
import com.belbera.fusiontables.FusionTableSortByNameDescending;
import com.belbera.utility.Log;
import com.belbera.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the switch-account, help, add and per-row delete buttons. It
 * is also the item listener for the route list, where tapping a row loads that table.
 */
public final class FusionTablesManager extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private final Utility u = new Utility();
    
    /**
     * Indexed by a task's result code minus one, so save code 9 shows entry 8 and load code 5
     * shows entry 4. displayAlertDialog treats entry 8 as a save that succeeded, and
     * createNewTable passes 11 directly.
     */
    String[] errorText = {"The route does not appear to have any waypoint information.",
                          "Location information (latitude/longitude) is missing or in the wrong format.",
                          "The route appears to have no waypoints.",
                          "Location information is present but the format is not recognized.",
                          "Unexpected error parsing the row information.",
                          "Unexpected error.",
                          "BestRoute is not allowed to delete this table.\n\nAccess Fusion Tables from your PC and delete it there.",
                          "Could not create a new Fusion Table.",
                          "Your route was saved to a new table but the old version could not be deleted.\n\nAccess Fusion Tables from your PC and delete it there.",
                          "Problem saving table.\n\nPlease retry and then report if still an issue",
                          "You need to set up a Gmail account on this device before you can load and save routes.",
                          "Could not create a new Fusion Table Header.",
                          "Please try to load a route first and then try to save again.\n\nIf the problem persists, send a Report.",
                          "For some reason FusionTables thinks you have no waypoints, please send a Report."
    };
    
    /**
     * Stored in default shared preferences under "isSortOrderAscending" by setSortOrder and
     * flipped by the sort button, so the chosen direction survives restarts.
     */
    private boolean                          isSortOrderAscending;
    private ImageButton                      sortOrderBtn;
    private Vibrator                         vib;    
    private Button                           btnSwitchAccount;
    private EditText                         newRouteName;
    private ListView                         routeListView;
    private Button                           btnHelp;
    private TextView                         routeStatus;
    private ProgressBar                      addProgressBar;
    private ImageButton                      addButton;
    private TextView                         accountView;
    /**
     * On save, the name given to the new table. On load, the name of the chosen table. Either way
     * it is copied into the result extras.
     */
    private String                           routeName = null; 
    /**
     * Waypoint count from the incoming extras; below 1, screenSetup disables the save controls.
     * The load task resets it to 0 and then sets it to the number of rows read.
     */
    private int                              locationCount = 0;
    /**
     * Holds the id of the table being overwritten when a save finds a name match, then the id of
     * the newly created table. The load task sets it to the table being read.
     */
    private String                           tableId = null;
    private RouteAdapter                     routeAdapter = null;
    /**
     * Static, so it outlives this activity instance. Every request URL carries it as the
     * access_token parameter, and a 401 reply sets it back to null.
     */
    public  static String                    authToken; // null until authenticated
    private String                           accountName;
    /**
     * Incoming extras. The save task reads the waypoint strings from them under the keys "0", "1"
     * and so on, and reads the count under "locationCount".
     */
    private Bundle                           bundle;
    /**
     * Raw JSON text of the table list fetched right after authentication. routeList2fusionTables
     * parses it, and onPause stores it under "latestRouteList".
     */
    private String                           routeList;
    
    public static final String EXTRA_REQUEST = "EXTRA_REQUEST";
    private static final String PREF = "GoogleSpreadsheetPrefs";
    private static final String TAG = "FusionTablesManager";
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/fusiontables";
    private static final String SCOPE_FUSIONTABLES = "https://www.googleapis.com/auth/fusiontables";

    /**
     * Backing list of routeAdapter. Clearing, sorting or removing items here shows on screen after
     * notifyDataSetChanged.
     */
    private final ArrayList<FusionTable> fusionTables = new ArrayList<FusionTable>(); 
    /**
     * Rows read by the load task. They are sorted by sequence before being copied into
     * fusionTablesData.
     */
    private final ArrayList<FeatureEntry> featureFeed = new ArrayList<FeatureEntry>();
    /**
     * Extras handed back to the caller by ReturnToParent. On a failed load, save or delete it is
     * reset so that it only holds routeName "null".
     */
    private final Bundle fusionTablesData = new Bundle();

    /** Request code to use when launching the auth error recovery activity. */
    static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    /** Request code to use when launching the Play Services error resolution dialog. */
    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
    
    /** Called when activity first loaded or new Intent */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to ascending when no direction has been stored yet.
        isSortOrderAscending = mPrefs.getBoolean("isSortOrderAscending", true);
        // Clears any table list stored by an earlier visit. After this, onConfigurationChanged can
        // only read back a list that onPause wrote during this visit.
        getSharedPreferences(PREF, MODE_PRIVATE).edit().putString("latestRouteList", null).commit();

        // Get your existing preferences
        SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
        setLogging(settings.getBoolean("logging", false));
        
        vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        bundle = getIntent().getExtras();  // Route Name
        // bundle is used without a null check, so the calling activity must always pass extras
        // with at least the route name and the count.
        routeName = bundle.getString("routeName");
        locationCount = bundle.getInt("locationCount");
        // A route still carrying the default name is offered under a prefixed name with the
        // current date from Utility. The user can still edit it before saving.
        if ("My Route".equals(routeName)) routeName = "BestRoute " + Utility.getNowAsDate();

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.route_manager);
        btnSwitchAccount = (Button) findViewById(R.id.switch_account);
        accountView = (TextView) findViewById(R.id.account_name);
        addButton = (ImageButton) findViewById(R.id.route_add_button);
        addButton.setVisibility(View.VISIBLE);
        addProgressBar = (ProgressBar) findViewById(R.id.route_add_progressbar);
        addProgressBar.setVisibility(View.GONE);
        newRouteName = (EditText) findViewById(R.id.newrouteName);
        newRouteName.requestFocus();
        routeStatus = (TextView) findViewById(R.id.routeStatus);
        routeListView = (ListView) findViewById(R.id.route_list);
        btnHelp = (Button) findViewById(R.id.loadsave_help);
        sortOrderBtn = (ImageButton)findViewById(R.id.sort_order_button);


        btnSwitchAccount.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        addButton.setOnClickListener(this);
        sortOrderBtn.setOnClickListener(
            new Button.OnClickListener() {
                public void onClick (View view ) {
                    // Only the flag changes here; setSortOrder persists it, re-sorts the list and
                    // refreshes the view.
                    isSortOrderAscending = !isSortOrderAscending;
                    setSortOrder();
                }
            });
        
        // Clear server fead list.
        if (fusionTables != null) fusionTables.clear();
        
        accountName = settings.getString("accountName", null);
        // A stored account is only used if it is still one of the device's Google accounts; if it
        // is gone, no token request starts. The picker appears only when no account name has been
        // stored.
        if (accountName != null) {
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            for (Account account : accounts) {
                if (accountName.equals(account.name)) {
                    // The token fetch runs off the UI thread. On success, its onPostExecute calls
                    // authenticated, which redraws the screen with the fetched table list.
                    GetToken gt  = new FusionTablesManager.GetToken(FusionTablesManager.this,
                                                    accountName, SCOPE, REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
                    gt.execute();
                }
            }
        } else {
            accountPickerDialog();
        }

        // ********** setup Route List **********************
        routeAdapter = new RouteAdapter(this, R.layout.route_list_item, fusionTables);
        routeListView.setAdapter(routeAdapter);
        // Tapping an item loads that table. screenSetup runs again after authentication, so the
        // list fills in once the token request has fetched it.
        routeListView.setOnItemClickListener(this);
        
        //************** Process Bundle and set Views ******************
        screenSetup();
    }
    

    @Override
    protected void onPause(){
        super.onPause();
        // We need an Editor object to make preference changes.
        // All objects are from android.context.Context
        SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Keeps the fetched table list so onConfigurationChanged can show it again without another
        // server request.
        editor.putString("latestRouteList", routeList).commit();
    }

    /** Landscape / Portrait Switching */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The views made in onCreate are set again, so the fields, the adapter and the listeners
        // stay with the views on screen.
        setContentView(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        // Pick up the new feeds if already posted (don't wait for onDestroy); a list fetched in
        // this visit is newer than the stored one.
        SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
        if (routeList == null) this.routeList = settings.getString("latestRouteList", null);
        //************** Process Bundle and set Views ******************
        screenSetup();
    }
  
    //******************************************************************
    public void screenSetup () {
        
        // Redraws everything that depends on locationCount, accountName and routeList. It is
        // called at creation, after a configuration change and after authentication.
        accountView.setText(accountName);
        // With no waypoints there is nothing to save, so the name field and add button are
        // disabled. Loading or deleting from the list still works.
        if (locationCount < 1) {
            routeStatus.setText("Cannot save until route has at least 1 waypoint");
            addButton.setEnabled(false);
            newRouteName.setHint("Empty Route");
            newRouteName.setFocusable(false);
            newRouteName.setCursorVisible(false);
            newRouteName.setEnabled(false);
        } else {
            // Adds the plural suffix: 1 gives "Route has 1 waypoint." and 3 gives "Route has 3
            // waypoints.".
            String s = locationCount > 1? "s" : "";
            routeStatus.setText("Route has " + locationCount + " waypoint" + s + ".");
            addButton.setEnabled(true);
            newRouteName.setHint("Touch to enter route name");
            newRouteName.setText(routeName);
            newRouteName.setFocusable(true);
            newRouteName.setCursorVisible(true);
            newRouteName.setEnabled(true);
        }
        
        registerForContextMenu(routeListView);
        accountView.setText(accountName);
        // fusionTables is rebuilt from routeList before sorting, because setSortOrder shows the
        // sort button only when that list is not empty.
        getFusionTables();       
        setSortOrder();
    }
    //******************************************************************
    private void setSortOrder() {
        
        // An empty list hides the sort button and skips both saving the flag and sorting.
        if (fusionTables.size() < 1) {
            sortOrderBtn.setVisibility(View.GONE);
        } else {
            // Get your existing preferences
            sortOrderBtn.setVisibility(View.VISIBLE);
            final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Written on every call with a non-empty list, including the one made during screen
            // setup, not only after a toggle.
            mPrefs.edit().putBoolean("isSortOrderAscending", isSortOrderAscending).commit();
            if (isSortOrderAscending) {
                sortOrderBtn.setImageDrawable(sortOrderBtn.getContext().getResources().getDrawable( R.drawable.ic_arrow_upward_black_24dp));
                Collections.sort(fusionTables, new FusionTableSortByName());
            } else {
                sortOrderBtn.setImageDrawable(sortOrderBtn.getContext().getResources().getDrawable( R.drawable.ic_arrow_downward_black_24dp));
                Collections.sort(fusionTables, new FusionTableSortByNameDescending());
            }
            
            // The adapter reads fusionTables directly, so after sorting in place only this
            // notification is needed.
            routeAdapter.notifyDataSetChanged();
            routeListView.invalidate();
        }
    }
    //******************************************************************
    private void accountPickerDialog() {

        // Lists every Google account on the device by name; with none, the dialog shows no
        // choices. Picking one starts a token request, and the name is only stored once
        // authentication succeeds.
        final Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        final int size = accounts.length;
        final String[] names = new String[size];
        
        for(int i = 0; i < size; i++) names[i] = accounts[i].name;
          
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a Google account")
               .setItems(names, new DialogInterface.OnClickListener() {
                   
                   public void onClick(DialogInterface dialog, int which) {
                        // accountName is set before the token request so that onActivityResult can
                        // retry with the same account if the consent screen is needed.
                        accountName = names[which];
                        GetToken gt = new FusionTablesManager.GetToken(FusionTablesManager.this,
                                accountName, SCOPE, REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
                        gt.execute();
                    }
               });

        AlertDialog alert = builder.create();
        alert.show();
    }
    //******************************************************************
    public void show(final String message) {
        // Posts to the UI thread because callers include doInBackground methods and
        // executeFusionTableRequest, which run on worker threads.
        runOnUiThread(new Runnable() {
            public void run() {
                u.showToastLong(FusionTablesManager.this, "Message from Authentication Server: " + message);
            }
        });
    }
    //******************************************************************
    public void showErrorDialog(final int code) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Play Services builds a dialog that lets the user resolve the reported
                // availability problem, using the given status code.
                Dialog d = GooglePlayServicesUtil.getErrorDialog(code, FusionTablesManager.this,
                             REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                d.show();
                
            }
        });
    }
    
	//******************************************************************
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        // Only a successful return from the consent screen started by GetToken leads to a second
        // token request for the same account. Any other result leaves the screen as it is.
        if (requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR && resultCode == Activity.RESULT_OK) {
           GetToken gt = new FusionTablesManager.GetToken(FusionTablesManager.this,
                   accountName, SCOPE, REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
           gt.execute();
        } 
    }
    
    /**
     * Gets an OAuth token for one account and scope, then uses it straight away to list the
     * account's tables. The token only counts as good when that list request returns text.
     */
    class GetToken extends AsyncTask<Void, Void, Boolean> {

        protected FusionTablesManager mActivity;
        protected String mScope;
        protected String mEmail;
        protected int mRequestCode;
        /**
         * Created on the UI thread together with the task. It is shown in onPreExecute and
         * dismissed in onPostExecute, whatever the outcome.
         */
        private final ProgressDialog dialog = new ProgressDialog(FusionTablesManager.this);  

        GetToken(FusionTablesManager activity, String email, String scope, int requestCode) {
            this.mActivity = activity;
            this.mScope = scope;
            this.mEmail = email;
            this.mRequestCode = requestCode;
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Authenticating account...Please Wait");
            dialog.show();
        }
        
        /**
         * Executes the asynchronous job. This runs when you call execute()
         * on the AsyncTask instance.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean gotToken = false;
            try {
            	// A blocking call, which is why it runs in doInBackground. The token goes into the
            	// static field that every request URL reads.
            	authToken = GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
                // Lists up to 300 tables. The reply text is kept raw in routeList and parsed
                // later, when screenSetup calls getFusionTables.
                routeList = executeFusionTableRequest("https://www.googleapis.com/fusiontables/v1/tables?maxResults=300&",
                		"GET", "Get Tables after Auth");
                if (routeList != null) {
                    gotToken = true;
                } else {
                	// A null list means the request failed after a token was issued. The activity
                	// then ends with result code -1 and whatever the extras hold.
                	onError("Authentication failure: app not setup correctly = please email support@mail.example", new Exception());
                	ReturnToParent(-1);
                }
            } catch (GooglePlayServicesAvailabilityException playEx) {
            	authToken = "Authentication Problem";
            	// Play Services is missing or unusable, so its resolution dialog is shown and the
            	// task reports failure.
            	mActivity.showErrorDialog(playEx.getConnectionStatusCode());
            } catch (UserRecoverableAuthException userRecoverableException) {
                // Start the user recoverable action using the intent returned by
                // getIntent()
                mActivity.startActivityForResult(
                        userRecoverableException.getIntent(),
                        mRequestCode);
            } catch (GoogleAuthException fatalException) {
                // The user cannot recover from this one, so only a message is shown and the screen
                // stays without a table list.
                onError("Unrecoverable error " + fatalException.getMessage(), fatalException);
            } catch (IOException e) {
                onError("IOException " + e.getMessage(), e);
            } catch (Exception e) {
                onError("Exception " + e.getMessage(), e);
            }
            // True only when both the token and the table list were obtained.
            return gotToken;
        }
    /**
     * Executes in the UI thread, after the execution of
     * doInBackground()
     *
     * @param gotToken The result from doInBackground()
     */
        @Override
        protected void onPostExecute(Boolean gotToken) {
            dialog.dismiss(); 
            // Only success stores the account and redraws the screen. On failure, doInBackground
            // has already reported the error.
            if (gotToken){    
                authenticated();
            }
        }

        protected void onError(String msg, Exception e) {
            if (e != null) {
                // Works like the activity's onError, but reports through mActivity.
                Log.i(TAG, "Exception: " + e.getMessage());
            }
            mActivity.show(msg);
        }
    }

// ****************************************************************************************
// * Load Process
// ****************************************************************************************
    private void authenticated() {
        // Save authenticated account to shared preferences.
        SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stored only after a successful fetch, so that next time onCreate requests a token for
        // this account straight away without showing the picker.
        editor.putString("accountName", accountName).commit();
        
        //******************
        screenSetup();
        //******************
    }

// ****************************************************************************************
// * Save Process
// ****************************************************************************************
    private void executeSaveRoute() {

        // Checks run in this order: connectivity, then waypoint count, then the name. If the name
        // matches a table that already exists, the user is asked before it is replaced.
        if (!u.isConnected(FusionTablesManager.this)) {
            noActiveNetwork("SaveMaps");
        } else {
            // Reads the count from the incoming extras, the same source SaveRoute reads the rows
            // from. Zero shows entry 2, "The route appears to have no waypoints."
            if (bundle.getInt("locationCount") < 1) {
                vib.vibrate(100);
                displayAlertDialog(this, "Save route failure", 2, null);
            } else {
                // An empty name field falls back to a prefixed, dated name, the same as onCreate
                // uses for the default route.
                if (newRouteName.getText().toString() == (null) || newRouteName.getText().toString().equals("")) {
                    routeName = "BestRoute " + Utility.getNowAsDate();
                } else {
                    routeName = newRouteName.getText().toString();
                }

                boolean overwrite = false;
                // Any table with the same name marks this save as an overwrite and records that
                // table's id in tableId. If several tables share the name, the last match in list
                // order wins.
                for (FusionTable table : fusionTables) {
                    if (routeName.equals(table.getName())) {
                        overwrite = true;
                        tableId = table.getId();
                    }
                }

                // SaveRoute creates the new table first and only deletes the old one after the
                // rows import. A failed save therefore leaves the old route in place.
                if (overwrite) {   // Confirm Overwrite
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(FusionTablesManager.this);  

                    alertDialog.setTitle("Overwrite Route")
                    .setMessage("A route named \"" + routeName + "\" already exists." + "\n\nPress OK to overwrite.")
                    .setIcon(R.drawable.ic_bullet_key_permission)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SaveRoute saveRoute = new SaveRoute(true);
                            saveRoute.execute();
                            }})
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) { }});

                    AlertDialog alert = alertDialog.create();
                    alert.show();                
                } else {
                    SaveRoute saveRoute = new SaveRoute(false);
                    saveRoute.execute();
                }
            }
        }
    }
 // *************************************************************
    class SaveRoute  extends AsyncTask<Void, Void, Integer> {    
        
        protected Context context;
        private ProgressDialog dialog = new ProgressDialog(FusionTablesManager.this);
        private String responseData;
        /**
         * True when a table with the same name exists. Its id is taken from tableId before that
         * field is replaced by the new table's id.
         */
        private final boolean overwrite;
        private String rowData;
        public SaveRoute(boolean ow) { overwrite = ow; }
        
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Saving Route...Please Wait");
            dialog.show();
        }
 
        @Override
        protected Integer doInBackground(Void... params) {   
            // Result codes: 0 saved, 8 table not created, 9 saved but old table not deleted, 10
            // import reply unreadable, 13 import failed, 14 server refused the rows or received
            // none. onPostExecute shows errorText[code - 1].
            int result = 0;
            // Must be read before createNewTable overwrites tableId with the new table's id.
            final String originalTableId = overwrite? tableId : "";
            
            tableId = createNewTable(routeName);
            if (tableId == null) return 8;   // Couldn't create a new table header
            // The rows come from the incoming bundle, so its count is used: a failed load resets
            // locationCount.
            if (bundle.getInt("locationCount") > 0) {
            	rowData = "";
            	JSONObject tableData;
                try {
                    for (Integer i = 0; i < bundle.getInt("locationCount"); i++) {
                        // Each waypoint string splits into name, description, latitude and
                        // longitude. A string with fewer than four parts makes the indexing below
                        // throw. The catch then deletes the new empty table and returns 13.
                        String[] featureLine = bundle.getString(i.toString()).split("<!---->");
                        // Save route title, or append if title line.
                        featureLine[0] = featureLine[0].replaceAll("'|\"|\n", "");
                        // A field left empty after stripping becomes "[blank]", so every CSV
                        // column has text.
                        if (featureLine[0] == null || featureLine[0] == "" || featureLine[0].length() == 0)
                            featureLine[0] = "[blank]";
                        // Save route description, or append if one was found.
                        featureLine[1] = featureLine[1].replaceAll("'|\"|\n", "");
                        if (featureLine[1] == null || featureLine[1] == "" || featureLine[1].length() == 0)
                            featureLine[1] = "[blank]";
                        
                        // Example: waypoint 0 "Home<!---->Gate<!---->51.5<!---->-0.12" becomes
                        // 0,"Home","Gate","<Point><coordinates>-0.12,51.5,0</coordinates></Point>".
                        // The loop index becomes the sequence, and longitude comes first, matching
                        // how the load task parses the point.
                        rowData = rowData + i + ",\"" + featureLine[0] + "\",\"" + featureLine[1] + "\",\"<Point><coordinates>" + 
                                featureLine[3] + "," + featureLine[2] + ",0</coordinates></Point>\"" + "\n";
                    }
                    tableData = null;
                    if (rowData != null && !rowData.equals("")) {
                        // Imports the CSV rows into the new table. A non-200 reply comes back as
                        // text starting with "BAD RESPONSE:" rather than as null.
                        responseData = executeFusionTableRequest(
                                "https://www.googleapis.com/upload/fusiontables/v1/tables/" + 
                                tableId + "/import?", "POST", "Save Fusion Table",
                                rowData, "application/octet-stream");
                        if (responseData == null) {
                            responseData = "Response data is null.  ";
                            return 13;
                        }
                        if (responseData.startsWith("BAD RESPONSE:")) {
                            return 14;
                        }
                        // The import reply is JSON; its numRowsReceived count is checked next.
                        tableData = new JSONObject(responseData);
                    }
                } catch(Exception e) {
                    // Failed to save after table creation so delete the empty table
                    responseData = executeFusionTableRequest(
                                "https://www.googleapis.com/fusiontables/v1/tables/" + 
                                tableId + "?", "DELETE",
                                "Delete New Table header after failed Save");
                    // Any original table being overwritten is left untouched on this path.
                    return 13;
                }   
                
                try {
                    // Zero rows accepted counts as failure (14). A reply without this count gives
                    // 10, which also skips deleting the original table.
                    int numRows = tableData.getInt("numRowsReceived");
                    if (numRows < 1) return 14;
                } catch(Exception e) {
                    result = 10;
                }  
            }
            
            // The replaced table is removed only after a fully successful import. A null reply
            // here gives 9: the route is saved but the old copy remains.
            if(overwrite && result == 0) {
                responseData = executeFusionTableRequest(
                        "https://www.googleapis.com/fusiontables/v1/tables/" + 
                        originalTableId + "?", "DELETE", "Delete Original Table after Save");
                if (responseData == null) {
                    responseData = "[null]";
                    return 9; //  Table overwrite problem
                }
            }              
            return result;
        }
 
        @Override
        protected void onPostExecute(Integer result) {
            // For code 9, entry 8 is shown, and displayAlertDialog still finishes the activity as
            // a successful save once the user dismisses it.
            dialog.dismiss();
            dialog = null;

            context = FusionTablesManager.this;
            if (result == 0) {  

                fusionTablesData.putString("routeName", routeName);
                fusionTablesData.putString("returnFromSave", "OK");
                u.showToastLong(context, "\"" + routeName + "\" saved to account  " + accountName);
                ReturnToParent(Activity.RESULT_OK);
            } else {
                if (result == 13 || result == 14) {
                    // For import failures, the CSV that was sent is added to the server text that
                    // a report would include.
                    responseData += "\n\nInput Row Data:\n" + rowData;
                }
                displayAlertDialog(context, "Save route failure", result - 1, responseData);
                vib.vibrate(100);
                // Resets the result extras. The activity stays open, so the user can change the
                // name or try again.
                fusionTablesData.clear();
                fusionTablesData.putString("routeName", "null");
            }

        }
    }
 // *************************************************************
 // Make http request to Crud features - generic
 // *************************************************************
    private String executeFusionTableRequest(String request, String requestMethod, String requestType) {
        // Short form for requests without a body, used for GET and DELETE.
        return executeFusionTableRequest(request, requestMethod, requestType, null, null);
    }
    /**
     * Returns the body on 200, "OK" for a 204 DELETE, text starting "BAD RESPONSE:" for a failed
     * import POST, and null otherwise. Callers pass a URL ending in "?" or "&" because the token
     * is appended as the last query parameter.
     */
    private String executeFusionTableRequest(String request, String requestMethod, String requestType,
                                             String requestBody, String contentType) {

        HttpURLConnection httpCon = null;
        int sc;
        try {
            // Example: ".../tables?maxResults=300&" becomes
            // ".../tables?maxResults=300&access_token=" followed by the current token.
            URL url = new URL(request + "access_token=" + authToken);
            httpCon = (HttpURLConnection) url.openConnection();

            if ("GET".equals(requestMethod)) {
                httpCon.setRequestMethod("GET");
                httpCon.setDoInput(true);
            } else if ("POST".equals(requestMethod)) {
                httpCon.setRequestMethod("POST");
                httpCon.setDoInput(true);
                httpCon.setDoOutput(true);
                httpCon.setRequestProperty("Content-Type", contentType);
                httpCon.setRequestProperty("Content-Length", "" + 
                         Integer.toString(requestBody.getBytes().length));
                // Writing the body sends the request; getResponseCode below then waits for the
                // server's reply.
                OutputStream os = httpCon.getOutputStream();
                os.write(requestBody.getBytes("UTF-8"));
                os.close();
            } else if ("DELETE".equals(requestMethod)) {
                // DELETE carries no body, so output is turned off and the length set to zero.
                httpCon.setRequestProperty("Content-Length", "0");
                httpCon.setDoOutput(false);
                httpCon.setRequestMethod("DELETE");
            }

            sc = httpCon.getResponseCode();

            // On a failed import the server's error text is kept, so the save task can show it and
            // include it in a report.
            if (sc != 200 && "POST".equals(requestMethod) && request.contains("/import")) {
                InputStream is = httpCon.getErrorStream();
                String requestResponse = readResponse(is);
                is.close(); 
                return "BAD RESPONSE: " + requestResponse + " sc = " + sc;
            }

            switch (sc) {
                case 200:
                    InputStream is = httpCon.getInputStream();
                    String s = readResponse(is);
                    is.close();
                    return s;
                case 204:
                    // A 204 has no body. Only DELETE turns it into the non-null "OK" that callers
                    // test for.
                    return (("DELETE" == requestMethod)? "OK" : null);
                case 401:
                    // The rejected token is removed from the Google auth cache and the field is
                    // cleared. The user has to pick the account again to get a new token.
                    GoogleAuthUtil.invalidateToken(this, authToken);
                    authToken = null;
                    onError("Server auth error, please reselect the account and try again.", null);
                    return null;
                default:
                    // The error body is read and thrown away; only the status code reaches the
                    // user.
                    onError("Server returned the following error code: " + sc, null);
                    is = httpCon.getErrorStream();
                    readResponse(is);
                    return null;
            }
        } catch (IOException e) {
            // Network failures are only logged, and the caller gets null.
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns above.
            httpCon.disconnect();
        }
        return null;
    } 
    
 // *************************************************************
    private static String readResponse(final InputStream is) throws IOException {
        // Copies the stream in 2048-byte chunks until read returns -1, then decodes all the bytes
        // as UTF-8 at once. A multi-byte character split across two chunks is therefore still
        // decoded whole.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[2048];
        int len = 0;
        while ((len = is.read(data, 0, data.length)) >= 0) {
            bos.write(data, 0, len);
        }
        return new String(bos.toByteArray(), "UTF-8");
    }
 
    /**
     * Logs the exception message when one is given, then shows msg through show. show posts to the
     * UI thread, so this can be called from a background thread.
     */
    protected void onError(String msg, Exception e) {
        if (e != null) {
            Log.i(TAG, "Exception: " + e.getMessage());
        }
        show(msg);
    }  
// ****************************************************************************************
// * Get Fusion Tables 
// *         (and convert results to Feed Entries for .. erm .. compatibility sake)
// ****************************************************************************************
    protected void getFusionTables() {
    	// Any non-zero result (1 for no list, 2 for a list that cannot be parsed) empties
    	// fusionTables, so the screen shows no routes rather than an outdated list.
    	switch (routeList2fusionTables()) {
    	    case 0:
                break;

    	    case 1:
     		case 2:
    	    default:
             if (fusionTables != null) fusionTables.clear();
    	}

    }
    
    /**
     * Returns 0 on success, 1 when routeList is null and 2 when the JSON cannot be read. The reply
     * is an object whose "items" array holds one object per table, with "name", "tableId" and an
     * optional "description".
     */
    private int routeList2fusionTables() {
        int result = 0;
        
        if (routeList == null) {
        	return 1;
        } else {
        	try {
                JSONObject resultObject = new JSONObject(routeList);
                JSONArray resultArray = resultObject.getJSONArray("items");
                int routeCount = resultArray.length();
                
                // An empty "items" array leaves fusionTables as it was.
                if (routeCount > 0) {
                    // The list is rebuilt from scratch so that repeated calls do not add duplicate
                    // entries.
                    fusionTables.clear();
                    for (int i = 0; i < routeCount; i++) {
                        FusionTable newEntry = new FusionTable();
                        JSONObject tableEntry = resultArray.getJSONObject(i);
                        newEntry.setName((String)tableEntry.get("name"));
                        newEntry.setId((String)tableEntry.get("tableId"));
                        // Tables without a description are accepted; the exception for the missing
                        // key is ignored, leaving the description unset.
                        try {
                            newEntry.setDescription((String)tableEntry.get("description"));
                        } catch (Exception e) {};
                        fusionTables.add(newEntry);
                    }   
                }
                 
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
                result = 2;
            } catch (Exception e) {
            	result = 2;
            }
            return result;
        }
	}
	
// ****************************************************************************************
// * Refresh Selected ROute Process
// ****************************************************************************************
    private void executeRefreshMapFeatures(int selection) {
        if (!u.isConnected(FusionTablesManager.this)) {
            noActiveNetwork("RefreshMaps");
        } else {
            // The selected list position is passed to the task, which reads the table id and name
            // from fusionTables.
            RefreshMapFeaturesTask refreshFeatures = new RefreshMapFeaturesTask();
            refreshFeatures.execute(selection);
        }
    } 
 // *************************************************************
    class RefreshMapFeaturesTask  extends AsyncTask<Integer, Void, Integer> {

        protected Context context = FusionTablesManager.this;
        private ProgressDialog progressDialog = new ProgressDialog(FusionTablesManager.this);   
        private String responseData;
        
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Fetching Map Data for selected Route...Please Wait");
            progressDialog.show();
        }
 
        @Override
        protected Integer doInBackground(Integer... selectedMap) {
            // Result codes: 0 loaded, 1 no columns, 2 no geometry column, 3 no rows or one
            // unrecognized row, 4 unrecognized location format, 5 request or JSON failure, 6 other
            // failure. A value above 85 means success with truncated rows.
            int result = 0;
            int selection = selectedMap[0];
            
            // The selection is a list position, valid only as long as fusionTables has not changed
            // since the tap.
            tableId = fusionTables.get(selection).getId();
            routeName = fusionTables.get(selection).getName();
            // Reset so that a failed load does not leave the old count behind.
            locationCount = 0;

            try {
            try {
            	// Runs SELECT * FROM the table; %20 encodes the spaces in the SQL text.
            	responseData = executeFusionTableRequest(
                        "https://www.googleapis.com/fusiontables/v1/query?sql=SELECT%20*%20FROM%20" + tableId + "&", 
                        "GET", "Get Waypoints from Table");
                if (responseData == null) {
                	responseData = "[null]";
                    return 5; // Issue reading row data
                }
                
                // Get column Names
                JSONObject tableData = new JSONObject(responseData);
                // The query reply has a "columns" array of names and a "rows" array of value
                // arrays in the same column order.
                JSONArray columnArray = tableData.getJSONArray("columns");
            	if (columnArray == null) return 1;
            	int numCols = columnArray.length();
                String[] columns = new String[numCols];
            	
            	for (int i = 0; i < numCols; i++ ) {
                    columns[i] = columnArray.getString(i);
                }
            	
                // Columns are looked up by name. Only "geometry" is required; missing sequence,
                // name or description columns fall back to 0 or empty text below.
                int colIndexSequence = Arrays.asList(columns).indexOf("sequence");
                int colIndexName = Arrays.asList(columns).indexOf("name");
                int colIndexDescription = Arrays.asList(columns).indexOf("description");
                int colIndexGeometry = Arrays.asList(columns).indexOf("geometry");
                
                if (colIndexGeometry == -1 ) return 2;
            	
                JSONArray rowArray = tableData.getJSONArray("rows");
            	int rowCount = rowArray.length();
            	if (rowCount == 0) return 3; // No rows
            	
            	// Does column data appear to be valid?
            	String geometryString = rowArray.getJSONArray(0).getString(colIndexGeometry);
            	int geometryType;  // 0 = <Point> coordinates format; 1 = JSON format
            	if (geometryString.startsWith("<Point><coordinates>")) {
            		geometryType = 0;
                } else if (geometryString.startsWith("{\"geometry\":{\"type\":\"Point\",\"coordinates\":[")) {
                	geometryType = 1;
                } else {
                	// With a single row, an unknown format is reported as "no waypoints" (3)
                	// rather than as a format error (4).
                	return (rowCount==1)? 3 : 4;  
                }
                
            	// OK, we have some data to process, continue and get rows, 
            	// but limit data to 85 rows.
                if (rowCount > 85) {
                    result = rowCount;
                    rowCount = 85;
                }      
                locationCount = rowCount;
                
                featureFeed.clear();
                for (int i = 0; i < rowCount; i++ ) {
                    JSONArray rowData = rowArray.getJSONArray(i);
                    FeatureEntry newRow = new FeatureEntry();
                    
                    // Without a sequence column every row gets 0. Collections.sort is stable, so
                    // the later sort then keeps the table's row order.
                    int sequence = (colIndexSequence < 0)? 0 : Integer.parseInt(rowData.getString(colIndexSequence));
                    newRow.setSequence(sequence);
                    
                    String name = (colIndexName < 0)? "" : rowData.getString(colIndexName);
                    newRow.setName(name);
                    
                    String description =  (colIndexDescription < 0)? "" : rowData.getString(colIndexDescription);
                    newRow.setDescription(description);
                    
                    String[] coords;
                    double lat = 0, lon = 0;
                    switch (geometryType) {
                        case(0):    // Translate <Point><coordinates>lon,lat,0</coordinates></Point>
                                // Example:
                                // "<Point><coordinates>-0.12,51.5,0</coordinates></Point>" splits
                                // into three parts. Dropping the 20-character
                                // "<Point><coordinates>" prefix leaves -0.12 as longitude, and
                                // 51.5 is the latitude.
                                coords = rowData.getString(colIndexGeometry).split(",", 3);
                                lon = Double.valueOf(coords[0].substring(20));
                                lat = Double.valueOf(coords[1]);
                                break;
                        
                        case(1):    // Translate json format:
                                // {"geometry":{"type":"Point",
                                //              "coordinates":[lon, lat]}}
                                lon = rowData.getJSONObject(colIndexGeometry).getJSONObject("geometry").getJSONArray("coordinates").getDouble(0);
                                // The JSON form keeps longitude at index 0 and latitude at index 1
                                // of "coordinates".
                                lat = rowData.getJSONObject(colIndexGeometry).getJSONObject("geometry").getJSONArray("coordinates").getDouble(1);
                                break;
                    }

                    // The provider string only labels the Location; only its latitude and
                    // longitude are read back.
                    Location newLoc = new Location("fromFusionTables");
                    newLoc.setLatitude(lat);
                    newLoc.setLongitude(lon);
                    newRow.setGeometry(newLoc);
                    
                    featureFeed.add(newRow);
                }
            } catch(JSONException e){
                // JSON errors give 5 and other errors 6. The rows read so far are still copied
                // below, but onPostExecute then clears those extras.
                Log.e(TAG, e.getMessage());
                result = 5;
            } catch (Exception e) {
                result = 6;
            }
                // *****************************************************
                // Sort features in place by sequence
                if (featureFeed == null) return 3;
                
                // Sorts by the saved sequence numbers, restoring the order the route had when it
                // was saved.
                Collections.sort(featureFeed, new FeatureEntrySortBySequence());
                // Move features onto the bundle parameters
                int numFeatures = featureFeed.size();
                fusionTablesData.clear();
                fusionTablesData.putString("routeName", routeName);
                for (int i=0; i<numFeatures;i++) {
                    String featureTitle = featureFeed.get(i).getName();
                    String featureDesc = featureFeed.get(i).getDescription();
                    if (featureDesc == null) featureDesc = "";
                    String lat = Double.toString(featureFeed.get(i).getGeometry().getLatitude());
                    String lon = Double.toString(featureFeed.get(i).getGeometry().getLongitude());
                    // Uses the same keys and "<!---->" layout as the incoming extras, so a loaded
                    // route can be saved again in the same form.
                    fusionTablesData.putString(""+i, featureTitle + "<!---->" + featureDesc + "<!---->" + lat + "<!---->" + lon);
                }
                // Count of rows actually read, at most 85.
                fusionTablesData.putInt("locationCount" , numFeatures);
            } catch (Exception e) {
                result = 6;
            }
            
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = null;
            
            if (result == 0) {
                fusionTablesData.putString("returnFromLoad", "OK");
                ReturnToParent(Activity.RESULT_OK);
            } else if (result > 85) {
                vib.vibrate(100);
                u.showToastLong(context, "Warning: table contains " + result + 
                                                " locations.  Only the first 85 were read.");
                fusionTablesData.putString("returnFromLoad", "OK");
                ReturnToParent(Activity.RESULT_OK);
            } else {
            	// result - 1 indexes errorText; for example, 5 shows "Unexpected error parsing the
            	// row information.".
            	displayAlertDialog(context, "Load route failure", result - 1, responseData);
                vib.vibrate(100);
                fusionTablesData.clear();
                fusionTablesData.putString("routeName", "null");
            }

        }
    }

// ****************************************************************************************
// * Delete Selected Route Process
// ****************************************************************************************
    private void deleteFusionTable(int selection) {
        if (!u.isConnected(FusionTablesManager.this)) {
            noActiveNetwork("RefreshMaps");
        } else {
            // The position is fixed when the task is created, after the user has confirmed in
            // onClick.
            DeleteFusionTableTask deleteFusionTable = new DeleteFusionTableTask(selection);
            deleteFusionTable.execute();
         }
    }
    
    class DeleteFusionTableTask  extends AsyncTask<Void, Void, Integer> {
        
        private String responseData;
        private ProgressDialog progressDialog = new ProgressDialog(FusionTablesManager.this);   
        protected Context context = FusionTablesManager.this;
        /**
         * Position in fusionTables captured at confirmation. That entry is removed from the list
         * only after the server confirms the delete.
         */
        private final int mSelection;
        public DeleteFusionTableTask(int selection) {
        	mSelection = selection;
        }
        
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Deleting selected Route...Please Wait");
            progressDialog.show();
        }
 
        @Override
        protected Integer doInBackground(Void... params) {
            int result = 0;
            final String fusionTableId = fusionTables.get(mSelection).getId(); 
            
            responseData = executeFusionTableRequest(
                    "https://www.googleapis.com/fusiontables/v1/tables/" + 
                    fusionTableId + "?", "DELETE", "User-Initiated Table Delete");
            // Only a 204 DELETE reply is non-null, so anything else becomes code 7, shown as entry
            // 6.
            if (responseData == null) {
            	responseData = "[null]";
            	result = 7; // Could not delete error
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = null;
            
            switch(result) { 
                case 0:         
                    // Removing the entry from the backing list and notifying the adapter drops the
                    // row without fetching the table list again.
                    fusionTables.remove(mSelection);
                    routeListView.invalidate();
                    routeAdapter.notifyDataSetChanged();
                    break;

                default:         
                    displayAlertDialog(context, "Route deletion failure", result - 1, responseData);
                    vib.vibrate(100);
                    fusionTablesData.clear();
                    fusionTablesData.putString("routeName", "null");
                    break;
            }

        }
    }
// ****************************************************************************************
// * Return To Main Screen After Successful Load Request
// ****************************************************************************************    
    private void ReturnToParent(int returnStatus) {
        Intent intent = new Intent();
        // Callers set returnFromLoad or returnFromSave and routeName beforehand. GetToken calls
        // this with -1 without setting either.
        intent.putExtras(fusionTablesData); // falls through to caller.onActivityResult()
        setResult(returnStatus, intent);
        finish();  
    }
    //******************************************************************
    private void setLogging(boolean on) {
        // Affects only the com.google.api.client logger. The preference below is written only when
        // the value actually changes.
        Logger.getLogger("com.google.api.client").setLevel(on ? Level.CONFIG : Level.OFF);

        // Get your existing preferences
        SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
        boolean currentSetting = settings.getBoolean("logging", false);
        if (currentSetting != on) {
            // We need an Editor object to make preference changes.
            // All objects are from android.context.Context
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("logging", on);
            editor.commit();
        }
    }
// ****************************************************************************************
// * Network Error Dialog Box
// ****************************************************************************************
    private void noActiveNetwork(final String caller) {
        // Shows a message only: OK just closes the dialog and nothing is retried.
        AlertDialog.Builder noActiveNetwork = new AlertDialog.Builder(this);
        noActiveNetwork.setMessage("Cannot contact Server: " +
                "Please check that you have a LAN or 3G data connection active.")
        .setCancelable(false)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int id) {
		         return;
		     }
		});
        AlertDialog alert = noActiveNetwork.create();
        alert.show();
    }
 // *************************************************************
    private void displayAlertDialog(final Context context, String alertTitle, final int problemNum,
    		                        final String responseData) {
        // problemNum must be 0 to 13 to index errorText. Entry 8 means the route was saved but the
        // old table remains, so both buttons finish the activity as a successful save; any other
        // entry leaves the user on this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);  
        builder.setTitle(alertTitle)
        .setMessage(errorText[problemNum])
        .setIcon(R.drawable.ic_bullet_key_permission)
        .setCancelable(false)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                          if (problemNum == 8) {
                          fusionTablesData.putString("routeName", routeName);
                          fusionTablesData.putString("returnFromSave", "OK");
                          u.showToastLong(context, "\"" + routeName + "\" saved to account  " + accountName);
                              ReturnToParent(Activity.RESULT_OK);
                          } 
                     }
                })
        .setNeutralButton("Report", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Builds the diagnostic message first, then applies the same entry-8 handling
                    // as OK.
                    sendDiagnosticInfo(problemNum, responseData);
                    if (problemNum == 8) {
                        fusionTablesData.putString("routeName", routeName);
                        fusionTablesData.putString("returnFromSave", "OK");
                        u.showToastLong(context, "\"" + routeName + "\" saved to account  " + accountName);
                        ReturnToParent(Activity.RESULT_OK);
                    } 
                }
        });
        AlertDialog alert = builder.create(); 
        alert.show();
    }
    
    private void sendDiagnosticInfo(final int problem, final String responseData) {
        
        // Collects app name, version, current time, route name, error text and any server reply
        // into one message body.
        final String appName = getString(R.string.app_name);
        final String packageName = getApplicationContext().getPackageName();
        final PackageManager pm = getPackageManager(); 
        // Kept as the version text if the package lookup fails.
        String verName = "x.x.x";
        try {
            verName = pm.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        
        // Abbreviated date and time, formatted for the device's locale.
        final int flags =  DateUtils.FORMAT_SHOW_TIME 
                | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_ALL;
        final String timeString =  DateUtils.formatDateTime(this, System.currentTimeMillis(), flags );
        
        StringBuilder myBodyText;
        myBodyText = new StringBuilder();
        myBodyText.append("App: " + appName + " (" + verName + ") " + timeString);
        myBodyText.append("\n\nRoute: " + routeName);
        myBodyText.append("\n\nError: " + errorText[problem]);
        if (responseData != null) {
            myBodyText.append("\n\nResponse Data:");
            myBodyText.append("\n" + responseData);   
        }
        
        // The assembled body is passed on together with a subject line and a chooser title.
        u.sendEmail(this, "support@mail.example", "BestRoute Load/Save Problem", myBodyText, 
                    false, "Send problem report using...");
    }
// ****************************************************************************************
// * Create a new Table Header for the CSV Table data if Route not Found
// ****************************************************************************************
 // *************************************************************
    private String createNewTable(String routeName) {
        
        // The schema matches the CSV rows SaveRoute imports: sequence, name, description and
        // geometry, in that order.
        String columnDef =          "{ \"name\": \"sequence\", \"type\": \"NUMBER\" }, "; 
        columnDef = columnDef +     " { \"name\": \"name\", \"type\": \"STRING\" }, ";
        columnDef = columnDef +     "{ \"name\": \"description\", \"type\": \"STRING\" }, "; 
        columnDef = columnDef +     " { \"name\": \"geometry\", \"type\": \"LOCATION\" } ";

        String requestBody = "{" +
                             "\"columns\": [ " + columnDef +
                             " ], " +
                             "\"isExportable\": true, " +
                             "\"name\": " + JSONObject.quote(routeName) + "}";
                             
        // On success, the JSON reply includes the new table's "tableId", which is read below.
        String newTable = executeFusionTableRequest(
                    "https://www.googleapis.com/fusiontables/v1/tables?", 
                    "POST",
                    "Create New Table Header", 
                    requestBody, 
                    "application/json");
        if (newTable == null) {
            // The index here is used directly rather than as result - 1, so 11 shows "Could not
            // create a new Fusion Table Header." The caller runs in the background, so the dialog
            // is shown on the UI thread, and null tells it that no table was made.
            runOnUiThread(new Runnable() {
                public void run() {
                    displayAlertDialog(FusionTablesManager.this, "Save route failure", 11, null);
                }
            });
            return null;
        }
        
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(newTable);
            // Stored in the field and returned, so the caller builds the import URL from the new
            // table's id.
            tableId = jsonObj.getString("tableId");
            return tableId;    
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // tableId still holds the table being overwritten, which must not take the new rows.
        return null;
    }
    
 // *************************************************************
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.switch_account:
                accountPickerDialog();
                break;
            case R.id.route_delete_button:
                    // The delete button sits inside a list row, so its parent view gives the row's
                    // position in the list.
                    final int position = routeListView.getPositionForView((View) v.getParent());
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(FusionTablesManager.this);  
                    alertDialog.setTitle("Delete Route") 
                    .setMessage("Press OK to delete \"" + fusionTables.get(position).getName() + "\".")
                    .setIcon(R.drawable.ic_bullet_key_permission)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                            // Deletion only starts after the user confirms; Cancel does nothing.
                            deleteFusionTable(position);
                         }
                    })
                   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) { }});


                    AlertDialog alert = alertDialog.create();
                    alert.show();
                break;
            case R.id.route_add_button:
                // Starts the connectivity, count and name checks that lead to a save.
                executeSaveRoute();
                break;
            case R.id.loadsave_help:
            	// Opens the help page through an ACTION_VIEW intent, so any app that handles web
            	// links can show it.
            	gotoWebHelp();
            	break;
            default:
            break;
        }        
    }
    
    private void gotoWebHelp() {
        Uri uri = Uri.parse("http://help.example/?page_id=963");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        
    }
    //*****************************************************************************
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Loads the tapped table's waypoints and, on success, returns them to the caller.
        executeRefreshMapFeatures(position);
    }
    
// **********************************************************================
    public class RouteAdapter extends ArrayAdapter<FusionTable> {
    
        /**
         * <p>The resource indicating what views to inflate to display the content of this 
         * array adapter.</p>
         */
        int layoutResourceId;
        ArrayList<FusionTable> data = null;
        private final LayoutInflater mInflater;
        Context context;
        
        public RouteAdapter(Context context, int layoutResourceId, ArrayList<FusionTable> routeList) {
            // The list is passed to ArrayAdapter, so getItem reads straight from fusionTables.
            super(context, layoutResourceId, routeList);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = routeList;
        }
 
        @Override
        public void notifyDataSetChanged() {
          super.notifyDataSetChanged();
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            RouteHolder holder = null;
            
            // Rows are inflated once and then recycled. The holder stored as the row's tag saves
            // repeated findViewById calls.
            if (convertView == null) {
                row = mInflater.inflate(layoutResourceId, parent, false);
                
                holder = new RouteHolder();
                holder.routeName = (TextView) row.findViewById(R.id.routeName);
                holder.routeId = (TextView) row.findViewById(R.id.routeId);
                holder.deleteButton = (ImageButton) row.findViewById(R.id.route_delete_button);
                holder.deleteProgressBar = (ProgressBar) row.findViewById(R.id.route_delete_progressbar);
                // Every delete button reports to the activity's onClick, which finds the row from
                // the button's parent view.
                holder.deleteButton.setOnClickListener(FusionTablesManager.this);
                row.setTag(holder);
            } else {
                holder = (RouteHolder)row.getTag();
            }
            
            FusionTable route = getItem(position);
            holder.routeName.setText(route.getName());
            holder.routeId.setText(route.getId());
            // A focusable child would take the row's clicks and stop onItemClick from firing for
            // that row.
            holder.deleteButton.setFocusable(false);
            holder.deleteProgressBar.setVisibility(View.GONE);
            return row; 
        }
    }

    // *************************************************************
    public class RouteHolder{
        /**
         * View references that getView caches per row and stores as the row's tag.
         */
        ImageView deleteButton;
        TextView routeName;
        TextView routeId;
        ProgressBar deleteProgressBar;
    }
    
    // *************************************************************
    public static String getDate( long milliSeconds, String dateFormat) {

        // Create a DateFormatter object for displaying date in specified format.
        DateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date. 
        Calendar calendar = Calendar.getInstance();
        // Formats the given epoch milliseconds in the default time zone with the given
        // SimpleDateFormat pattern; for example, "yyyy-MM-dd" gives year, month and day.
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

}
