/*
 * Checks three informational screens. InfoDetails shows the title and manifest version.
 * WhatsNewScreen appears once per version code and remembers that code in shared preferences.
 * ProBetaPassword finishes its host activity after a wrong entry.
 */
package com.belbera.bestroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belbera.bestroutefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	@Test
	public void infoDetailsShowsTheManifestVersionName() {
		// The version text must start with "v 1.0.0 ", the manifest's version name.
		InfoDetails info = Robolectric.buildActivity(InfoDetails.class).setup().get();
		assertEquals("BestRoute Free", ((TextView) info.findViewById(R.id.appTitle)).getText().toString());
		assertTrue(((TextView) info.findViewById(R.id.textView1)).getText().toString().startsWith("v 1.0.0 "));
	}

	/** The device's launcher gives the app's icon; Robolectric's package manager holds none. */
	private Activity hostActivity() {
		// The dialogs are hosted by a bare Activity rather than ShowLocations, so the route
		// screen's own startup dialog is not involved.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(),
				activity.getDrawable(R.drawable.iconb));
		return activity;
	}

	@Test
	public void whatsNewShowsOncePerVersionCode() {
		Activity activity = hostActivity();
		new WhatsNewScreen(activity).show();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("BestRoute Free v1.0.0", shadowOf(dialog).getTitle().toString());
		// Confirming stores the shown version code, 1, under last_version_code.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1L, PreferenceManager.getDefaultSharedPreferences(activity).getLong("last_version_code", 0));

		new WhatsNewScreen(activity).show();
		// With that code stored, a second show opens no new dialog, so the latest dialog is still
		// the first one.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void proBetaPasswordWrongEntryFinishesTheActivity() {
		Activity activity = hostActivity();
		new ProBetaPassword(activity).show();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("wrong");
		// A wrong password finishes the host and leaves passwordChecked unset.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("passwordChecked", false));
	}
}
