/*
 * Collects unrelated helpers for network checks, toasts, text cleanup, duration and date
 * formatting, and sending email through a chooser. Most methods share no state. The exception is
 * the pair of public grammar fields: pluralize overwrites them and callers read them afterwards,
 * so pluralize must run for a given count before those fields are used. sendEmail fills in a
 * missing addressee from the first Google account found by myEmail and getAccount.
 */
package com.belbera.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Utility {

    private static final int PICK_CONTACT = 1;

    /**
     * Read by callers after pluralize; until pluralize is first called, grmPlural is empty and
     * grmIsAre holds the capitalized Is.
     */
    public String grmPlural = "";
    public String grmIsAre = "Is";

    public boolean isConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected;
        try {
            // A null active network makes the chained call throw; the catch reports the exception
            // to Crashlytics and returns false, as it does for any other exception here.
            connected = connManager.getActiveNetworkInfo().isConnected();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            connected = false;
        }
        return connected;
    }

    public String helloWorld() {
        return "Hello World";
    }

    public void showToast(Context context, CharSequence toastString) {
        Toast toast = Toast.makeText(context, toastString, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showToastLong(Context context, CharSequence toastString) {
        Toast toast = Toast.makeText(context, toastString, Toast.LENGTH_LONG);
        toast.show();
    }

    // Handle pluralization
    public void pluralize(int numItems) {

        // Only exactly 1 counts as singular, so 0, 2 and negative counts all set s and are; a
        // caller appending grmPlural to item gets items for 3.
        if (numItems == 1) {
            grmPlural = "";
            grmIsAre = "is";
        }
        else {
            grmPlural = "s";
            grmIsAre = "are";
        }
    }

    // Is number even or odd?
    public boolean isEven(int testNum) {

        // Java's % keeps the sign of the dividend, so -4 % 2 is 0 (even) and -3 % 2 is -1, which
        // still reads as odd.
        if (testNum % 2 == 0)
            return true;
        else
            return false;
    }

    //
    // Strip null and quote from inputText
    //
    public String stripNull(String inputText) {
        // replaceAll removes every occurrence of the four letters null, even inside words, so
        // nullable becomes able; a null argument throws NullPointerException, unlike in
        // stripQuote.
        return inputText.replaceAll("null", "").trim();
    }

    public String stripQuote(String inputText) {
        if (inputText != null && !"".equals(inputText))
            return inputText.replaceAll("\"", "").trim();
        else
            return "";
    }

    //
    // Convert long minutes to d:h:m (timeDHM) or hh:mm (timeHM)
    //
    public String timeDHM(long minutes) {
        String duration = "";
        long days;
        long hours;

        // Example: 1505 minutes gives days 1505/1440 = 1, hours 65/60 = 1 and minutes 65%60 = 5,
        // so the result is 1:1:5 with no zero padding.
        days = minutes / (60 * 24);
        hours = (minutes % (60 * 24)) / 60;
        minutes = ((minutes % (60 * 24) % 60));

        duration = days + ":" + hours + ":" + minutes;
        return duration;

    }

    public String timeHM(long minutes) {
        String duration = "";
        long hours;
        String hoursFormatted, minutesFormatted;

        // Whole days are dropped, so 65 and 1505 minutes both yield 01:05.
        hours = (minutes % (60 * 24)) / 60;
        minutes = ((minutes % (60 * 24) % 60));

        // Prepend zero if 1 char
        hoursFormatted = Long.toString(hours + 100);
        int hoursLen = hoursFormatted.length();

        minutesFormatted = Long.toString(minutes + 100);
        int minutesLen = minutesFormatted.length();

        // For non-negative input, hours fall in 0 to 23 and minutes in 0 to 59. Adding 100
        // guarantees three digits so the last two can be kept: hours 1 becomes 101 then 01, and
        // minutes 5 becomes 105 then 05.
        duration = hoursFormatted.substring(hoursLen - 2, hoursLen) + ":" + minutesFormatted.substring(minutesLen - 2, minutesLen);
        return duration;
    }

    // Escape a URL fragment
    public String forURL(String aURLFragment) {
        String result;
        // Order matters: % is replaced first so the % signs introduced by the next two
        // replacements stay intact; for example a b|c becomes a%20b%7cc. These are literal
        // replacements, not regular expressions, and backslashes are simply removed.
        result = aURLFragment.replace("%", "+");
        result = result.replace(" ", "%20");
        result = result.replace("|", "%7c");
        result = result.replace("\\", "");
        return result;
    }

    public static String stringAsCData(String unescaped) {
        // Any ]]> in the text would end the section early, so it is split across two sections; for
        // example a]]>b becomes <![CDATA[a]]]]><![CDATA[>b]]>.
        String mod = unescaped.replaceAll("]]>","]]]]><![CDATA[>");
        return "<![CDATA[" + mod + "]]>";
    }

    static String myEmail(Context context) {

        AccountManager accountMngr = AccountManager.get(context);
        Account account = getAccount(accountMngr);

        if (account == null) {
            return null;
        } else {
            return account.name;
        }
    }

    private static Account getAccount(AccountManager accountManager) {
        // Only accounts of type com.google are considered; the first one returned is used, and an
        // empty array gives null, which myEmail passes on.
        Account[] accounts = accountManager.getAccountsByType("com.google");
        Account account;
        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = null;
        }
        return account;
    }

    public void sendEmail(Context context, String addressee, String mySubject, StringBuilder myBodyText){
        // Defaults to treating the body as HTML and to the chooser title Send mail....
        sendEmail(context, addressee, mySubject, myBodyText, true, "Send mail...");
    }

    public void sendEmail(Context context, String addressee, String mySubject, StringBuilder myBodyText, boolean htmlize, String pickerPrompt){

        String[] myRecipient;
        // A null addressee falls back to the device's first Google account through myEmail; the
        // recipient goes both into the mailto URI and into EXTRA_EMAIL as a one-element array.
        if (addressee == null) {
            myRecipient = new String[] { myEmail(context) };
        } else {
            myRecipient = new String[] { addressee };
        }
        Intent emailIntent = new Intent(Intent.ACTION_SEND,Uri.parse("mailto:" + myRecipient[0]));
        emailIntent.setType("plain/text");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, myRecipient);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mySubject);

        // With htmlize, the body is parsed by Html.fromHtml into styled text, so tags become
        // formatting; otherwise the StringBuilder is passed unchanged as a CharSequence.
        if (htmlize) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(myBodyText.toString()));
        } else {
            emailIntent.putExtra(Intent.EXTRA_TEXT, (CharSequence) myBodyText);
        }
        // createChooser lets the user pick the mail app, with pickerPrompt as the chooser title.
        context.startActivity(Intent.createChooser(emailIntent, pickerPrompt));

    }

    public static String getNowAsDate(){

        long milliSeconds = System.currentTimeMillis();
        String dateFormat = "yyyy-MM-dd HH:mm";

        // Formats the current time to the minute on a 24-hour clock, in the default time zone and
        // locale; a new SimpleDateFormat is built on each call, so no formatter is shared between
        // threads.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());

    }




}
