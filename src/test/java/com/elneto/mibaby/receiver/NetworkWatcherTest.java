/*
 * Checks that the application's ConnectionChangeReceiver tells the registered listener when the
 * network goes down and comes back, and that it stops telling it once the user is cleared. The
 * network helper sets the connectivity state, broadcasts the change and runs the main looper.
 * After that, the listener's calls appear in order in a list.
 */
package com.elneto.mibaby.receiver;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.MibabyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The application's network watcher (ConnectionChangeReceiver) tells the screen listening when the network comes and goes. */
public class NetworkWatcherTest extends AppTestCase {

    /**
     * Sets only the wifi info to connected or disconnected and removes the mobile one, so wifi
     * alone decides the state. It broadcasts the connectivity change and idles the main looper so
     * the receiver has run before returning.
     */
    private static void network(MibabyApplication app, boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, wifi,
                wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenerHearsTheNetworkGoAndComeBack() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        final List<String> heard = new ArrayList<String>();
        ConnectionChangeReceiver.OnNetChangeListener screen = new ConnectionChangeReceiver.OnNetChangeListener() {
            @Override
            public void connectNet() {
                heard.add("connected");
            }

            @Override
            public void disconnectNet() {
                heard.add("disconnected");
            }
        };
        // The listener is set on the application's own receiver, so only broadcasts that receiver
        // handles reach it.
        app.getMyReceiver().setActivityNetChangeListener(screen);
        network(app, false);
        network(app, true);
        assertEquals("[disconnected, connected]", heard.toString());

        // After clear, a disconnect no longer reaches the listener, so the count stays at the two
        // calls heard before.
        app.clear("");
        network(app, false);
        assertEquals("no one is told once the user is gone", 2, heard.size());
    }
}
