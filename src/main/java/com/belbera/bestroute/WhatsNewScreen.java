/*
 * Shows a release-notes dialog once per installed version by comparing the package's version code
 * with the one last stored in the default shared preferences. The stored value is updated only
 * when the user taps OK. If the dialog is closed any other way, the stored value stays the same
 * and the next call to show() displays it again. The stored key is also written by
 * ProBetaPassword.
 */
package com.belbera.bestroute;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.belbera.bestroutefree.R;
import com.belbera.utility.Log;

public class WhatsNewScreen
{
    private static final String LOG_TAG = "xxx";

    private static final String LAST_VERSION_CODE_KEY = "last_version_code";

    private Activity mActivity;

    /**
     * Constructor
     *
     * @param activity The activity to set things up on
     */
    public WhatsNewScreen(final Activity activity)
    {
        mActivity = activity;
    }

    /**
     * Show the "What's New" dialog box.  The dialog will only be shown the first time it is
     * invoked after the app has been upgraded and has a version number different than what is
     * stored in the Shared Preferences.
     */
    public void show()
    {
    	boolean debug = false;
        PackageInfo packageInfo;

        try
        {
        	packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_ACTIVITIES);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
            // A missing key reads as 0. On a first install with version code 12, for example, 12
            // differs from 0 and the dialog appears.
            long lastVersionCode = prefs.getLong(LAST_VERSION_CODE_KEY, 0L);


            if (debug)
            {
            	SharedPreferences.Editor editor = prefs.edit();
            	editor.putLong(LAST_VERSION_CODE_KEY, 0);
        		editor.commit();
            }
            
            // Any difference counts, so a downgrade also shows the dialog. Once 12 is stored, the
            // next call with version 12 takes the else branch.
            if (packageInfo.versionCode != lastVersionCode)
            {
            	Log.i(LOG_TAG, "versionCode " + packageInfo.versionCode +
                           "is different from the last known version " + lastVersionCode);

           		String title = mActivity.getString(R.string.app_name) + " v" + packageInfo.versionName;
        		String message = mActivity.getString(R.string.whatsnew);
                
               
                // No setCancelable call is made, so the dialog stays cancelable and can close
                // without the OK handler running.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
        		.setIcon(mActivity.getPackageManager().getApplicationIcon(mActivity.getPackageName()))
        		.setTitle(title)
        		.setMessage(message)
        		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        		{
                  @Override
        		  public void onClick(DialogInterface dialog, int which)
        		  {
        			  // The handler captures prefs and packageInfo from show(). The write happens
        			  // only here, so the dialog reappears until OK is pressed.
        			  SharedPreferences.Editor editor = prefs.edit();
        			  editor.putLong(LAST_VERSION_CODE_KEY, packageInfo.versionCode);
        			  editor.commit();
                    
        			  dialog.dismiss();
                    
        		  }
        		});
       
            
                AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
            	Log.i(LOG_TAG, "versionCode " + packageInfo.versionCode + "is already known");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is reported, and nothing is shown or stored.
            Crashlytics.logException(e);
        }

    }

}
