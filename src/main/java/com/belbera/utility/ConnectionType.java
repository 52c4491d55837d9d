/*
 * Reports the device's current network state through static helpers that each ask
 * ConnectivityManager for the active network. isConnected and isConnectedFast answer yes-or-no
 * questions. isConnectedFast passes the network's type and subtype to isConnectionFast, which
 * rates Wi-Fi and a fixed set of mobile subtypes as fast. connectionName turns the same type and
 * subtype into a short label. The class keeps no state, so the methods can be called in any order,
 * and the five constants let five more mobile subtypes be matched as case labels next to the
 * TelephonyManager ones.
 */
package com.belbera.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 *
 * This class provides a way to find out what type of connection we have.
 *
 */



public class ConnectionType {
// Network type values replicated from TelephonyManager
    public static final int NETWORK_TYPE_IDEN = 11;
    public static final int NETWORK_TYPE_EVDO_B = 12;
    public static final int NETWORK_TYPE_LTE = 13;
    public static final int NETWORK_TYPE_EHRPD = 14;
    public static final int NETWORK_TYPE_HSPAP = 15;

    /**
     * Check if there is any connectivity
     *
     */
    public static boolean isConnected(Context context) {

        // getActiveNetworkInfo returns null when there is no default network, so the null test
        // must come before isConnected; a network that exists but is not yet connected also yields
        // false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * Check if there is fast connectivity
     *
     */
    public static boolean isConnectedFast(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // The && chain stops at a null info before getType and getSubtype are read; a connected
        // link with a slow or unlisted subtype still gives false.
        return (info != null && info.isConnected() && isConnectionFast(info
                .getType(), info.getSubtype()));
    }

    /**
     * Check if the connection is fast
     *
     * @param type
     * @param subType
     *
     */
    public static boolean isConnectionFast(int type, int subType) {
        // Starts false, so any type other than Wi-Fi or mobile, and any mobile subtype missing
        // from the switch, counts as slow; for example TYPE_MOBILE with NETWORK_TYPE_LTE (13)
        // returns true, while TYPE_MOBILE with NETWORK_TYPE_EDGE returns false.
        boolean connectionFast = false;

        if (type == ConnectivityManager.TYPE_WIFI) {
            connectionFast = true;
            // Prints through System.out rather than the Log wrapper, so this line is not silenced
            // by Log.LOG.
            System.out.println("CONNECTED VIA WIFI");
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // There is no default branch, so unmatched subtypes keep the initial false. The case
            // list mirrors the one in connectionName, so a subtype added to one switch needs
            // adding to the other for the label and the speed rating to agree.
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    connectionFast = false; // ~ 50-100 kbps
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    connectionFast = false; // ~ 14-64 kbps
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    connectionFast = false; // ~ 50-100 kbps
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    connectionFast = true; // ~ 400-1000 kbps
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    connectionFast = true; // ~ 600-1400 kbps
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    connectionFast = false; // ~ 100 kbps
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    connectionFast = true; // ~ 2-14 Mbps
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    connectionFast = true; // ~ 700-1700 kbps
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    connectionFast = true; // ~ 1-23 Mbps
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    connectionFast = true; // ~ 400-7000 kbps
                    break;

                // The class's own constants serve as case labels here, which works because they
                // are static final ints; none may equal a TelephonyManager value already listed,
                // or the switch would not compile.
                case NETWORK_TYPE_IDEN:
                    connectionFast = false; //  ~25 kbps
                    break;
                case NETWORK_TYPE_EVDO_B:
                    connectionFast = true; //  ~ 5 Mbps
                    break;
                case NETWORK_TYPE_LTE:
                    connectionFast = true; //  ~ 10+ Mbps
                    break;
                case NETWORK_TYPE_EHRPD:
                    connectionFast = true; //  ~ 1-2 Mbps
                    break;
                case NETWORK_TYPE_HSPAP:
                    connectionFast = true; // ~ 10-20 Mbps
                       break;
            }
        }
        return connectionFast;
    }

    public static String connectionName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // info is fetched once for the type checks, while isConnected below queries
        // ConnectivityManager a second time; both must report a connected network before any label
        // other than NONE is chosen.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        String connection;
        if (info == null || !isConnected(context)) {
            connection = "NONE";
        } else {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                connection = "WiFi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes map to fixed labels and any subtype outside the list becomes
                // OTHER, whereas a network that is neither Wi-Fi nor mobile becomes UNKNOWN.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        connection = "1xRTT";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        connection = "CDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        connection = "EDGE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        connection = "EVDO 0";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        connection = "EVDO A";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        connection = "GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        connection = "HSDPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        connection = "HSPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        connection = "HSUPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        connection = "UMTS";
                        break;
                    case NETWORK_TYPE_IDEN:
                        connection = "IDEN";
                        break;
                    case NETWORK_TYPE_EVDO_B:
                        connection = "EVDO B";
                        break;
                    case NETWORK_TYPE_LTE:
                        connection = "LTE";
                        break;
                    case NETWORK_TYPE_EHRPD:
                        connection = "EHRPD";
                        break;
                    case NETWORK_TYPE_HSPAP:
                        connection = "HSPAP";
                        break;
                    default:
                        connection = "OTHER";
                        break;
                }
            } else {
                connection = "UNKNOWN";
            }
        }
        return connection;
    }
}
