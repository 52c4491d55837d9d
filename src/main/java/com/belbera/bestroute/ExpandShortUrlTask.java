/*
 * Resolves a shortened link on a background thread by asking the Google URL Shortener API for its
 * long form, then hands the result to a listener on the main thread. doInBackground fetches the
 * response body through getHttp and parses it in getHttpJson. It returns an Address carrying only
 * the long URL when the reply's status is "OK"; any other status or any failure gives null.
 * onPostExecute passes that value, possibly null, to the listener if one was set, and errors are
 * reported through Crashlytics instead of being thrown.
 */
package com.belbera.bestroute;

import android.location.Address;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.belbera.utility.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expands the short URL into resolved entity.
 */
public class ExpandShortUrlTask extends AsyncTask<String, Void, Address> {
    interface ExpandShortUrlListener {
        void onExpanded(Address address);
    }

    ExpandShortUrlListener listener;

    @Override
    protected Address doInBackground(String... urlString) {
        // Stays null unless the reply parses and its status is "OK".
        Address result = null;

        String url = "https://www.googleapis.com/urlshortener/v1/url?shortUrl=" + urlString[0];
        JSONObject o;
        try {
            o = getHttpJson(url);
            String status = o.getString("status");
            if ("OK".equals(status)) {
                result = new Address(Locale.getDefault());
                result.setUrl(o.getString("longUrl"));
            }
        } catch (Exception e) {
            // A body that is not valid JSON makes getHttpJson return null, so getString throws
            // above; that exception is logged here and the task returns null.
            Crashlytics.logException(e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Address result) {
        if (listener != null) {
            listener.onExpanded(result);
        }
    }

    public void setListener(ExpandShortUrlListener listener) {
        this.listener = listener;
    }

    private JSONObject getHttpJson(String url) {
        JSONObject json = null;
        String result = getHttp(url);
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        return json;
    }

    private String getHttp(String url) {
        Log.d("xxx", "(ShoLoc) getHttp : " + url);
        String result = "";

        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        try {
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream instream = entity.getContent();
                result = convertStreamToString(instream);
                // Padding with twenty spaces before taking the first twenty characters keeps
                // substring from throwing on short bodies; a five-character body logs as those
                // five characters plus fifteen spaces.
                Log.i("xxx", "(ShoLoc) " + (result + "                    ").substring(0, 20));
                instream.close();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            // Shutting down the connection manager releases the client's connections whether or
            // not the request succeeded.
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Each line, including the last, is followed by a newline, since readLine strips
                // line endings.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }
        return sb.toString();
    }
}
