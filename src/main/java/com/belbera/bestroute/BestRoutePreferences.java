/*
 * Settings screen that shows stored preferences and reports back to its caller how the user left
 * it. onCreate reads callerAction from the launching intent's extras. When the screen is opened
 * from the menu the optimize button is hidden; otherwise pressing it finishes the screen with
 * pressedOptbutton set. onResume fills the stopover and navigation summaries from the default
 * shared preferences and registers this activity as a change listener, which onPause unregisters.
 * While it is registered, a change to defaultStopoverTime sets defSOChanged, and finish packs both
 * flags into the result intent.
 */
package com.belbera.bestroute;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;

import com.belbera.bestroutefree.R;

public class BestRoutePreferences extends PreferenceActivity implements
		View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

	private Bundle bundle;

	boolean defSOChanged = false;
	private boolean pressedOptbutton = false;

	/**
	 * Set from the intent extra; MENU_PREFS and PREOPT_PREFS name the expected values, and only
	 * MENU_PREFS is tested.
	 */
	private int callerAction = 0;
	private final static int MENU_PREFS = 20;
	private final static int PREOPT_PREFS = 21;

	private ListPreference prefTbtNavigation;
	private String prefTbtNavigationSelected;

	private Preference prefStopoverTime;
	private long prefStopoverDuration;

	private final boolean honeycomb;

	public BestRoutePreferences() {
		super();
		honeycomb = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		setContentView(R.layout.bestroute_preferences);
		addPreferencesFromResource(R.xml.settings);

		// The launching intent must carry extras, since callerAction is read from them directly.
		bundle = this.getIntent().getExtras();
		callerAction = bundle.getInt("callerAction");

		View btnOptimize = findViewById(R.id.btnOpt);
		View layFooter = findViewById(R.id.listFooter);

		if (callerAction == MENU_PREFS) {
			// Called via menu - need to disable/hide the optimize button.
			btnOptimize.setVisibility(View.GONE);
			// Need to adjust view padding because the listView shares the area
			// originally occupied by the button.
			layFooter.setPadding(0, 0, 0, 0);
		} else {
			btnOptimize.setOnClickListener(this);
		}

		this.prefStopoverTime = findPreference("defaultStopoverTime");
		this.prefTbtNavigation = (ListPreference) findPreference("tbtNavigation");
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Stored in milliseconds with a ten-minute default; 4500000 ms is 75 minutes and formats
		// as 01:15.
		prefStopoverDuration = sharedPref.getLong("defaultStopoverTime",
				10 * 60 * 1000);
		int h = getHours((int) prefStopoverDuration);
		int m = getMinutes((int) prefStopoverDuration);
		String ho = (h < 10) ? ("0" + h) : String.valueOf(h);
		String mi = (m < 10) ? ("0" + m) : String.valueOf(m);
		String summary = ho + ":" + mi;

		prefStopoverTime.setSummary("Default Stopover Time: " + summary);

		// Set the summary text of the TBT packages check list to the packages
		// list entry currently set by the user (or the default if the user has
		// yet to make a selection).
		prefTbtNavigationSelected = sharedPref.getString("tbtNavigation",
				"google");
		// The stored value, or "google" when unset, is looked up among the list's values to show
		// its display entry; a value not in the list gives index -1 and the array access throws.
		prefTbtNavigation
				.setSummary("Current selection: "
						+ prefTbtNavigation
								.getEntries()[prefTbtNavigation
								.findIndexOfValue(prefTbtNavigationSelected)]);

		// Set up a listener to change summary when TBT packages entry changes.
		prefTbtNavigation
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					// Runs before the new value is saved; returning true lets it be stored, and
					// the summary is rebuilt from the entry that matches the new value.
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						String textValue = newValue.toString();
						ListPreference listPreference = (ListPreference) preference;
						// Set the summary to include the selected package
						// entry.
						int index = listPreference.findIndexOfValue(textValue);
						CharSequence[] entries = listPreference.getEntries();
						prefTbtNavigation.setSummary("Current selection: "
								+ entries[index]);

						return true;
					}
				});

		// Registered here and removed in onPause, so stopover changes are only tracked while the
		// screen is in the foreground.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	private int getHours(int inputTime) {
		return (inputTime / (1000 * 60)) / 60;
	}

	private int getMinutes(int inputTime) {
		int inputMin = (inputTime / (1000 * 60)) % 60;
		return inputMin;
	}

	/**
	 * Whatever path leads to finish, the caller gets RESULT_OK with defSOChanged and
	 * pressedOptbutton, each written as an explicit true or false.
	 */
	@Override
	public void finish() {

		Bundle returnData = new Bundle();

		if (defSOChanged) {
			returnData.putBoolean("defSOChanged", true);
		} else {
			returnData.putBoolean("defSOChanged", false);
		}

		returnData.putBoolean("pressedOptbutton", pressedOptbutton);

		Intent intent = new Intent();
		intent.putExtras(returnData);
		setResult(RESULT_OK, intent);

		super.finish();
	}

	@Override
	public void onClick(View arg0) {
		pressedOptbutton = true;
		finish();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Only the stopover key marks a change; other keys, including tbtNavigation, leave
		// defSOChanged as it was.
		if (key.equals("defaultStopoverTime")) {
			defSOChanged = true;
		}
	}
}
