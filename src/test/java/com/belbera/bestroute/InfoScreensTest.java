package com.belbera.bestroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belbera.bestroutefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	@Test
	public void infoDetailsShowsTheManifestVersionName() {
		InfoDetails info = Robolectric.buildActivity(InfoDetails.class).setup().get();
		assertEquals("BestRoute Free", ((TextView) info.findViewById(R.id.appTitle)).getText().toString());
		assertTrue(((TextView) info.findViewById(R.id.textView1)).getText().toString().startsWith("v 1.0.0 "));
	}
}
