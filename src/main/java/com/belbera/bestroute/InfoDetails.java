/*
 * Shows the app's about screen without a title bar. It sets the app name as the title and looks up
 * the installed package's version name to build the version and contact line. It also turns the
 * privacy policy address into a clickable link. The package is picked by matching the app name
 * against five fixed names; any failure or unmatched name falls back to "x.x.x".
 */
package com.belbera.bestroute;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Window;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belbera.bestroutefree.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class InfoDetails extends Activity {
	protected boolean _active = true;
	protected int _splashTime = 25000;
	// the first ( )'s part of the expression is $1
	Linkify.TransformFilter mentionFilter = new Linkify.TransformFilter()
	{
		@Override
		public final String transformUrl(final Matcher match, String url)
		{
			return match.group(1);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
    	PackageManager packageManager = this.getPackageManager();
    	Pattern.compile("\\b[S]+[u]+[p]+[p]+[o]+[r]+[t]+\\b"); // Support
    	Pattern.compile("\\b[F]+[a]+[c]+[e]+[b]+[o]+[o]+[k]+\\b"); // Facebook
    	
		// Remove the title bar 
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// Runs after requestWindowFeature, which must be called before content is set, and before
		// the findViewById calls, which need the inflated layout.
		setContentView(R.layout.info_details);

		TextView tv1, tv2, tv3, tv4, tTitle;
		tv1 = (TextView) findViewById(R.id.textView1); // Version line
		tv2 = (TextView) findViewById(R.id.textView2); // empty text
		tv3 = (TextView) findViewById(R.id.textView3); // empty text
		tv4 = (TextView) findViewById(R.id.textView4); // Privacy Policy
		tTitle = (TextView) findViewById(R.id.appTitle); // Name of the app 

		String verName;       
		try {
			// Starts as an empty PackageInfo whose versionName is null, so a name matching none of
			// the five cases ends as "x.x.x" at the null check after the catch.
			PackageInfo packageInfo = new PackageInfo();
			String sAppName = this.getString(R.string.app_name);
			tTitle.setText(sAppName);
			// For example, "BestRoute Pro" queries com.belbera.bestroutepro; if that package is
			// not installed, getPackageInfo throws and the catch sets "x.x.x".
			if (sAppName.equals("BestRoute Free")) packageInfo = packageManager.getPackageInfo("com.belbera.bestroutefree",0);
			if (sAppName.equals("BestRoute AdFree")) packageInfo = packageManager.getPackageInfo("com.belbera.bestrouteadfree",0);
			if (sAppName.equals("BestRoute Pro")) packageInfo = packageManager.getPackageInfo("com.belbera.bestroutepro",0);
			if (sAppName.equals("BestRoute AdFreeBeta")) packageInfo = packageManager.getPackageInfo("com.belbera.bestrouteadfreebeta",0);
			if (sAppName.equals("BestRoute ProBeta")) packageInfo = packageManager.getPackageInfo("com.belbera.bestrouteprobeta",0);
			verName = packageInfo.versionName;        
		}
		catch(Exception e) { 
			// do the following if an error is found causing not getting the version info from the Package info. 
			com.crashlytics.android.Crashlytics.logException(e);
			verName = "x.x.x";
		}
		if (verName == null) verName = "x.x.x";
		tv1.setText("v "+verName+" \u00A9 2010-2014\nExampleSoft\ncontact@appmaker.example");	
		tv2.setText("\n ");
		tv3.setText("\n ");
		tv4.setText("\nView our Privacy Policy here:\n\nhttp://www.appmaker.example/privacy-policy.html\n"); // Shows the clickable privacy policy.
		// Runs after setText because Linkify scans the text already in the view.
		Linkify.addLinks(tv4, Linkify.WEB_URLS);
	}

}
