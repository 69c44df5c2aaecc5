package com.bridanix.merchant.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradano.cctv.bt.activities.interfaces.ConnectionListener;
import com.bradano.cctv.bt.handlers.connection.DahuaConnectionHandler;
import com.bradano.cctv.bt.models.Address;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.protocolstack.HeartBeatRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import standin.dvr.DvrStandIn;

/** Dahua login and logout as the app runs them (handler -> DahuaSDKWrapper -> DahuaConnectAsynTask -> AVNetSDK). */
@RunWith(RobolectricTestRunner.class)
public class DahuaLoginTest {
    /**
     * Reloaded for every test; the tests read the keys login, password, channels and device.type.
     */
    private final Properties mCfg = new Properties();
    private DvrStandIn mDvr;

    @Before
    public void setUp() throws Exception {
        // The path is relative to the working directory the tests run in.
        try (InputStream in = new FileInputStream("stubs/dvr/dvr.properties")) {
            mCfg.load(in);
        }
        mDvr = DvrStandIn.start(mCfg, 0);
    }

    @After
    public void tearDown() {
        mDvr.close();
    }

    private Object[] connect(DahuaConnectionHandler handler) throws InterruptedException {
        // One-element arrays let the anonymous listener write results that the enclosing method
        // then reads.
        final Object[][] result = new Object[1][];
        final boolean[] done = {false};
        handler.connect(new ConnectionListener() {
            @Override
            public void onConnectionFinish(Object[] results, int index) {
                result[0] = results;
                done[0] = true;
            }
        }, 0);
        // Idles the main looper every 10 ms so callbacks posted there can run; after 20 seconds
        // the assertTrue below fails.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done[0]);
        // Returns null only if the listener was called with null.
        return result[0];
    }

    private DahuaConnectionHandler handler(int port, String password) {
        return new DahuaConnectionHandler(new Address("127.0.0.1", port, 0, null), mCfg.getProperty("login"), password);
    }

    @Test
    public void loginGivesChannelCountAndLogoutFreesDevice() throws Exception {
        DahuaConnectionHandler handler = handler(mDvr.dahuaPort(), mCfg.getProperty("password"));
        Object[] token = connect(handler);
        // On success the token is non-null, index 1 is the configured channel count and index 2 is
        // the configured device type.
        assertNotNull(token[0]);
        assertEquals(Integer.parseInt(mCfg.getProperty("channels")), token[1]);
        assertEquals(mCfg.getProperty("device.type"), token[2]);

        // The handler is given the token and count, as after a login, before disconnect is called.
        handler.setLoginToken(token[0]);
        handler.setChannelCount((Integer) token[1]);
        assertEquals(Integer.parseInt(mCfg.getProperty("channels")), handler.getChannelCount());
        handler.disconnect();
        // Logout must remove the token's handle from CManager's device list.
        assertFalse(CManager.instance().getDeviceMdl().containDevice((AV_HANDLE) token[0]));
    }

    @Test
    public void wrongPasswordGivesNoToken() throws Exception {
        Object[] token = connect(handler(mDvr.dahuaPort(), "wrong-" + mCfg.getProperty("password")));
        // A refused login yields a null token and a channel count of 0.
        assertNull(token[0]);
        assertEquals(0, token[1]);
    }

    @Test
    public void closedPortGivesNoToken() throws Exception {
        // Binding to port 0 picks a free port; closing the socket leaves nothing listening there.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        Object[] token = connect(handler(port, mCfg.getProperty("password")));
        assertNull(token[0]);
        assertEquals(0, token[1]);
    }

    @Test
    public void startupAfterCleanupSendsHeartbeatsAgain() throws Exception {
        AVNetSDK.AV_Startup(null);
        // A cleanup between two startups; the second startup must still return true.
        AVNetSDK.AV_Cleanup();
        assertTrue(AVNetSDK.AV_Startup(null));
        // This server socket plays the DVR and receives the heartbeat.
        try (ServerSocket dvr = new ServerSocket(0)) {
            CDevice device = new CDevice();
            // A return of 0 means the connection succeeded within the 1000 ms timeout.
            assertEquals(0, device.getMainSocket().connect("127.0.0.1", dvr.getLocalPort(), 1000));
            device.getMainSocket().setKeepLiveBuf(new HeartBeatRequest().Serialize());
            // Registering the device is what lets the SDK send its keep-alive buffer.
            CManager.instance().getDeviceMdl().addDeviceToList(device);
            try (Socket link = dvr.accept()) {
                // If no heartbeat arrives within 6 seconds, the read throws and the test fails.
                link.setSoTimeout(6000);
                assertEquals(0xA1, link.getInputStream().read());
            } finally {
                // Removes and cleans the device even when the read fails, so later tests do not
                // inherit it.
                CManager.instance().getDeviceMdl().removeDeviceFromList(device);
                device.clean();
            }
        }
    }
}
