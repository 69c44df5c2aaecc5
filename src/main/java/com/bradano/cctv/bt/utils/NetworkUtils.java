/*
 * Network helpers plus a broadcast receiver. The static checks accept a host field that is either
 * a dotted IPv4 address or a name made of letters, digits, dots and hyphens, and syncResolve turns
 * a name into an address string with a blocking DNS lookup. checkNetWorkStatus and
 * getCurrentInterface read the system ConnectivityManager. onReceive turns system connectivity
 * broadcasts into an app broadcast with action NETWORK_ACTION_KEY and a boolean under
 * NETWORK_STATUS_KEY. It sends false at once, and sends true one second after a connection is
 * reported.
 */
package com.bradano.cctv.bt.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils extends BroadcastReceiver
{
    public static final String NETWORK_ACTION_KEY = "NetworkUtils:action";
    public static final String NETWORK_STATUS_KEY = "NetworkUtils:status";

    /**
     * One main-looper handler, shared by every receiver instance, runs the delayed connected
     * broadcasts.
     */
    private static android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());

    private final java.lang.String TAG = "NetworkUtils";

    public static boolean isDomainHostOnlyCorrect(final java.lang.String domain_name)
    {
        boolean is_correct;
        if (domain_name == null)
        {
            is_correct = false;
        } else
        {
            // Allows only letters, digits, dots and hyphens, up to 1024 characters. The zero
            // minimum means an empty string matches, which isFieldWebCorrect rules out with its
            // own length and dot checks.
            final java.util.regex.Pattern p = java.util.regex.Pattern.compile("^[A-Za-z0-9.-]{0,1024}$");
            final java.util.regex.Matcher m = p.matcher(domain_name);
            android.util.Log.d("MainActivity", m.matches() + " >> did match");
            is_correct = m.matches();
        }
        return is_correct;
    }

    public static boolean isIPCorrect(final java.lang.String ip)
    {
        boolean is_correct;
        if (ip == null)
        {
            is_correct = false;
        } else
        {
            final java.util.regex.Pattern p = java.util.regex.Pattern.compile("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$");
            final java.util.regex.Matcher m = p.matcher(ip);
            is_correct = m.matches();
        }
        return is_correct;
    }

    public static boolean isFieldWebCorrect(final java.lang.String to_check)
    {
        // The first dot must exist and be neither the first nor the last character: a.b passes
        // this part, while .ab and ab. fail. The string must then pass the IP pattern or the host
        // pattern.
        return to_check != null
                && to_check.length() > 0
                && to_check.indexOf(".") > 0
                && to_check.indexOf(".") < (to_check.length() - 1)
                && ((isIPCorrect(to_check)) || (isDomainHostOnlyCorrect(to_check)));

    }

    public static java.lang.String syncResolve(final java.lang.String to_resolve)
    {
        return __syncResolve(to_resolve);
    }

    /**
     * A dotted IPv4 string is returned as is. Anything else goes through InetAddress.getByName,
     * which may block on a DNS query and so must not run on the main thread. On any failure the
     * input comes back unchanged, so callers cannot tell an unresolved name from a result.
     */
    private static java.lang.String __syncResolve(final java.lang.String to_resolve)
    {
        java.lang.String to_return = to_resolve;
        if (!isIPCorrect(to_return))
        {
            try
            {
                final java.net.InetAddress ipaddress = java.net.InetAddress
                        .getByName(to_resolve);

                to_return = ipaddress.getHostAddress();

            } catch (final java.lang.Exception e)
            {
                e.printStackTrace();
            }
        }
        return to_return;
    }

    public static boolean checkNetWorkStatus(final android.content.Context ctx)
    {
        final android.net.ConnectivityManager connManager = (android.net.ConnectivityManager) ctx
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        final android.net.NetworkInfo netinfo = connManager.getActiveNetworkInfo();

        // No active network gives false; otherwise the result is the network's availability, not
        // whether it is connected.
        return (netinfo == null) ? false : netinfo.isAvailable();
    }

    public static java.lang.String getLocaleLanguage()
    {
        final java.util.Locale l = java.util.Locale.getDefault();

        // Joins language and country with a hyphen, for example fr-FR for a French locale in
        // France.
        return java.lang.String.format("%s-%s", l.getLanguage(), l.getCountry());
    }

    public static INTERFACES getCurrentInterface(final android.content.Context context)
    {
        // Starts as MOBILE and changes only when a network whose type name is WIFI is connected.
        // With no connection at all it still returns MOBILE, never NONE.
        INTERFACES to_return = INTERFACES.MOBILE;
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

        final NetworkInfo[] networkInfos = cm.getAllNetworkInfo();

        for (NetworkInfo info : networkInfos)
        {
            if ("WIFI".equalsIgnoreCase(info.getTypeName()) && info.isConnected())
            {
                DebugUtils.logd("NETWORK", "Return WIFI interface");
                to_return = INTERFACES.WIFI;
                return to_return;
            }
        }

        DebugUtils.logd("NETWORK", "Return MOBILE interface");
        return to_return;
    }

    public static enum INTERFACES
    {
        WIFI,
        MOBILE,
        NONE;

        /**
         * 0 maps to WIFI and 1 to MOBILE; every other value, including 2 and negatives, maps to
         * NONE.
         */
        public static INTERFACES getFromOrdinal(int ord)
        {
            INTERFACES _interf;
            switch (ord)
            {
                case 0:
                    _interf = WIFI;
                    break;
                case 1:
                    _interf = MOBILE;
                    break;
                default:
                    _interf = NONE;
            }
            return _interf;
        }
    }


    @Override
    public void onReceive(final android.content.Context context, final android.content
            .Intent intent)
    {
        final Intent data = new Intent();
        data.setAction(NETWORK_ACTION_KEY);
        // Broadcasts without extras send nothing.
        if (intent.getExtras() != null)
        {
            final android.net.NetworkInfo ni = (android.net.NetworkInfo) intent.getExtras()
                    .get(android.net
                            .ConnectivityManager.EXTRA_NETWORK_INFO);

            // A set no-connectivity flag sends false immediately.
            if (intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                                              java.lang
                                                      .Boolean.FALSE))
            {
                data.putExtra(NETWORK_STATUS_KEY, false);
                context.sendBroadcast(data);
            } else
            {
                // Only a CONNECTED state is reported, as true after 1000 ms on the main looper;
                // any other state sends nothing.
                if (ni != null && ni.getState().equals(android.net.NetworkInfo.State.CONNECTED))
                {
                    // Report the connection after a short delay
                    handler.postDelayed(new java.lang.Runnable()
                    {
                        @Override
                        public void run()
                        {
                            data.putExtra(NETWORK_STATUS_KEY, true);
                            context.sendBroadcast(data);
                        }
                    }, 1000);
                }
            }
        }
    }
}
