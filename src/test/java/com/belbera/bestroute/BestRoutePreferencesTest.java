/*
 * Opens the preferences screen with the two callerAction values ShowLocations sends, 21 before
 * optimizing and 20 for settings. The tests check the summaries and the optimize button's
 * visibility. They also check the result flags pressedOptbutton and defSOChanged that
 * ShowLocations acts on.
 */
package com.belbera.bestroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TimePicker;

import com.belbera.bestroutefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BestRoutePreferencesTest {

	/**
	 * Runs the whole lifecycle with only the callerAction extra, as ShowLocations' intents carry.
	 */
	private BestRoutePreferences open(int callerAction) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BestRoutePreferences.class)
				.putExtra("callerAction", callerAction);
		return Robolectric.buildActivity(BestRoutePreferences.class, intent).setup().get();
	}

	@Test
	public void showsStoredTimeAndNavigationAndReturnsTheOptimizeButton() {
		// 5400000 ms is 90 minutes, which the summary shows as 01:30.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("defaultStopoverTime", 5400000L).commit();
		BestRoutePreferences prefs = open(21);
		assertEquals("Default Stopover Time: 01:30", prefs.findPreference("defaultStopoverTime").getSummary().toString());
		assertEquals("Current selection: Google Maps", prefs.findPreference("tbtNavigation").getSummary().toString());

		View button = prefs.findViewById(R.id.btnOpt);
		assertEquals(View.VISIBLE, button.getVisibility());
		// Pressing the button finishes with RESULT_OK. Asserting defSOChanged with a default of
		// true passes only when the extra is present and false.
		button.performClick();
		assertTrue(prefs.isFinishing());
		Intent result = shadowOf(prefs).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(prefs).getResultCode());
		assertTrue(result.getBooleanExtra("pressedOptbutton", false));
		assertFalse(result.getBooleanExtra("defSOChanged", true));
	}

	@Test
	public void settingsFromTheMenuHideOptimizeAndReportANewStopoverTime() {
		BestRoutePreferences prefs = open(20);
		assertEquals(View.GONE, prefs.findViewById(R.id.btnOpt).getVisibility());
		// With nothing stored, the summary shows the ten-minute default as 00:10, the same 600000
		// ms that ShowLocations falls back to.
		assertEquals("Default Stopover Time: 00:10", prefs.findPreference("defaultStopoverTime").getSummary().toString());

		// The duration picker: 01:30 is stored as 5400000 ms.
		shadowOf(prefs.getListView()).performItemClick(0);
		// The first list item opens a dialog whose view is a TimePicker used as a duration, hours
		// and minutes.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) shadowOf(dialog).getView();
		picker.setHour(1);
		picker.setMinute(30);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's click handler store the value before it is read back.
		ShadowLooper.idleMainLooper();
		assertEquals(5400000L, PreferenceManager.getDefaultSharedPreferences(prefs).getLong("defaultStopoverTime", 0));

		// Leaving without the optimize button still returns a result. It reports the time change,
		// and pressedOptbutton must be present and false.
		prefs.finish();
		Intent result = shadowOf(prefs).getResultIntent();
		assertTrue(result.getBooleanExtra("defSOChanged", false));
		assertFalse(result.getBooleanExtra("pressedOptbutton", true));
	}
}
