/*
 * Shows a non-cancelable dialog with the app name, version, release notes and a password field,
 * and acts on what the user types when they tap OK. A wrong entry closes the host activity. A
 * matching entry stores a checked flag and the current version code in the default shared
 * preferences. Because that version code uses the same key as WhatsNewScreen, passing the check
 * also marks this version as already seen there.
 */
package com.belbera.bestroute;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.belbera.bestroutefree.R;

public class ProBetaPassword
{
    private static final String PASSWORD = "keylime";
    /**
     * Same key as in WhatsNewScreen, so both classes read and write one stored version code.
     */
    private static final String LAST_VERSION_CODE_KEY = "last_version_code";
    private static final String LOG_TAG = "ProBetaPassword";

    private final Activity mActivity;

    /**
     * Constructor
     *
     * @param activity The activity to set things up on
     */
    public ProBetaPassword(final Activity activity)
    {
        mActivity = activity;
    }

    /**
     * Show the "What's New" dialog box with a password prompt.
     */
    public void show()
    {
        PackageInfo packageInfo;

        try
        {
        	packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_ACTIVITIES);

       		String title = mActivity.getString(R.string.app_name) + " v" + packageInfo.versionName;
    		String message = mActivity.getString(R.string.whatsnew);
    		message += "\n\nPassword: ";
            
    		
    		// The field's text is read only when OK is tapped, not as the user types.
    		final EditText input = new EditText(mActivity);
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
    		.setIcon(mActivity.getPackageManager().getApplicationIcon(mActivity.getPackageName()))
    		.setTitle(title)
    		.setMessage(message)
    		.setView(input)
    		.setCancelable(false) 
    		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
    		{
              @Override
    		  public void onClick(DialogInterface dialog, int which)
    		  {
    			  String password;
    			  
    	            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
    	            SharedPreferences.Editor prefsEd = prefs.edit();
    
    			  password = (input).getText().toString();
    			  // The match is exact and case-sensitive, so empty input or extra spaces finish
    			  // the activity and write nothing.
    			  if (!PASSWORD.equals(password))
    			  {
    				  mActivity.finish();
    			  }
    			  else {
    	    			prefsEd.putBoolean("passwordChecked", true);
    	    			prefsEd.putLong(LAST_VERSION_CODE_KEY, packageInfo.versionCode);
    	    			// commit() writes synchronously on the UI thread, so the flag is saved
    	    			// before the dialog closes.
    	    			prefsEd.commit();
                    
    			  }
    			  
    			  dialog.dismiss();
                
    		  }
    		});
   
        
            AlertDialog alert = builder.create();
            alert.show();

        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the exception is reported and no dialog
            // appears.
            Crashlytics.logException(e);
        }

    }

}
