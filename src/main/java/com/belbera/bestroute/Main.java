package com.belbera.bestroute;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belbera.bestroutefree.R;

public final class Main extends Activity {
	protected boolean _active = true;
	protected int _splashTime = 25000; // time to display the splash screen in ms as 25000 is a way long time!

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Show an icon at the left of the title bar
		requestWindowFeature(Window.FEATURE_LEFT_ICON); 
		// This follows requestWindowFeature, since window features must be requested before the
		// content is set.
		setContentView(R.layout.splash);

		TextView tv, tv2, tv3;
		ImageView view;
		tv = (TextView) findViewById(R.id.textView1); // Version line
		tv2 = (TextView) findViewById(R.id.textView2); // Version line continued
		tv3 = (TextView) findViewById(R.id.textView3); // Version line continued
		view = (ImageView) findViewById(R.id.imageView1);
		// The left icon can only be set after FEATURE_LEFT_ICON was requested.
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.iconb);
		tv.setText("v1.0.0  \uFFFD 2010 ExampleSoft");
		tv2.setText("For Help visit: www.appmaker.example/help");
		tv3.setText("includes Icons by Axialis Team");
		Linkify.addLinks(tv2, Linkify.WEB_URLS);

		// thread for displaying the SplashScreen
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// The loop polls every 100 ms, so 25000 ms is at most 250 steps. Time is
					// counted only while _active is true, and a touch clears _active to end the
					// wait early.
					while(_active && (waited < _splashTime)) {
						sleep(100);
						if(_active) {
							waited += 100;
						}
					}
				} catch(InterruptedException e) {
					com.crashlytics.android.Crashlytics.logException(e);
				} finally {
					// Running in finally means the splash closes and ShowLocations opens even when
					// the sleep is interrupted, unless the user has already closed the splash.
					if (!isFinishing()) {
						finish();
						// this is where we launch the ShowLocations screen.
						Intent intent = new Intent();
						// The explicit package and class name start ShowLocations directly instead
						// of resolving an intent action.
						intent.setClassName(getPackageName(),
								   "com.belbera.bestroute.ShowLocations");
						startActivity(intent);
					}
				}
			}
		};
		splashTread.start();

	}//called when app is started

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
		}
		return true;
	}

}
