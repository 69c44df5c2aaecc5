package com.bradano.cctv.bt;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.bradano.cctv.bt.activities.interfaces.ConnectionListener;
import com.bradano.cctv.bt.analytics.ApplicationAnalytics;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Equipment;
import com.bradano.cctv.bt.utils.CctvUtils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide state holder; most fields are static and shared across activities, so they live as
 * long as the process.
 */
public class CctvApp extends Application {

    private static final String TAG = "Cctv";

    private static CctvApp _instance;

    /** cameras waiting for their stream to be closed by the closer timer */
    public static Stack<Camera> sCamerasToClose = new Stack<>();

    /** equipments list owning cameras */
    public static List<Equipment> sEquipmentList;

    /** listener of each connection in progress started by sConnectEquipments, by equipment id */
    private static final Map<Integer, ConnectionWaiters> sConnectionWaiters = new HashMap<>();

    private Timer mCameraCloserTimer;

    private TimerTask mCameraCloserTimerTask;

    public static int MAX_ITEM_BY_PAGE = 4;
    public static int MAX_PAGE_NUMBER = 10;

    private static PowerManager.WakeLock sApplicationWakeLock;

    public static int DEFAULT_STREAM_WIDTH = 352;
    public static int DEFAULT_STREAM_HEIGHT = 288;

    // get current android api version
    public static int mCurrentapiVersion = Build.VERSION.SDK_INT;

    /**
     * Set in onCreate, so initAnalytics must not be called before the application is created.
     */
    private ApplicationAnalytics _application_analytics;

    public static CctvApp getInstance() {
        return _instance;
    }

    /**
     * method for adding a camera to the closer timer
     */
    public static void addCameraToBeClosed(Camera camera) {
        // Called from other threads while the timer thread pops; Stack is a synchronized Vector,
        // so single push and pop calls do not corrupt it.
        sCamerasToClose.push(camera);
    }

    
    @Override
    public void onCreate() {
        super.onCreate();
        // Published before anything else so getInstance() returns this object from any later
        // callback.
        _instance = this;

        sEquipmentList = new ArrayList<>();

        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());

        // Raise the main thread priority
        setThreadPriority();

        // listen for the screen turning off
        registerReceiver(mScreenoff, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // Initialize the camera closer timer
        mCameraCloserTimer = new Timer();
        mCameraCloserTimerTask = new CloserTimerTask();
        // First run after 200 ms, then every 300 ms; each run closes at most one camera, so a
        // backlog of N cameras takes about N times 300 ms to drain.
        mCameraCloserTimer.scheduleAtFixedRate(mCameraCloserTimerTask, 200, 300);

        _application_analytics = ApplicationAnalytics.getInstance();
    }

    public void initAnalytics(Activity activity) {
        _application_analytics.init(activity);
    }

    /**
     *  Set display priority for the main thread
     */
    private void setThreadPriority(){
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
    }

    private static final String Screenoff = Intent.ACTION_SCREEN_OFF;

    BroadcastReceiver mScreenoff = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares against the literal action string; getAction() returning null would throw
            // here.
            if (intent.getAction().equals(Screenoff)){
            }
        }
    };

    @Override
    public void onTerminate() {

        // unregister the receiver when the application terminates
        unregisterReceiver(mScreenoff);

        // Cancelling the task first stops further pops before the timer itself is torn down.
        if (mCameraCloserTimerTask != null) {
            mCameraCloserTimerTask.cancel();
            mCameraCloserTimerTask = null;
        }

        if (mCameraCloserTimer != null) {
            mCameraCloserTimer.purge() ;
            mCameraCloserTimer.cancel() ;
            mCameraCloserTimer = null;
        }

        // disconnect all equipments
        CctvUtils.disconnectEquipments();

        super.onTerminate();
    }

    /**
     * For connect an equipment use the connectionHandler and returns the result
     *
     * @param listenerChannel  - listener for returning result
     * @param equipment        - equipment to connect
     * @param pageNumber       - index passed back to the listener
     */
    public static void sConnectEquipments(ConnectionListener    listenerChannel,
                                          Equipment             equipment,
                                          int                   pageNumber) {
        Object[] res = null;
        if ((sEquipmentList != null) && (sEquipmentList.size() > 0) && (equipment != null)) {
            for (Equipment listedEquipment : sEquipmentList) {
                // Identity is by id, not by object, so a caller may pass a separate Equipment
                // instance carrying the same id.
                if (listedEquipment.getmId() == equipment.getmId()) {
                    // A null login token means not yet connected; a second call while connecting
                    // waits for the connection in progress and is given its result.
                    if (listedEquipment.getLoginToken() == null) { // connect only if this equipment is new
                        // start connection only if no connection current on this equipment
                        ConnectionWaiters waiters = sConnectionWaiters.get(listedEquipment.getmId());
                        if (!listedEquipment.isConnecting()) {
                            waiters = new ConnectionWaiters(listedEquipment);
                            sConnectionWaiters.put(listedEquipment.getmId(), waiters);
                            listedEquipment.connect(waiters, pageNumber);
                        }
                        if (waiters != null) {
                            waiters.mWaiters.add(new Object[]{listenerChannel, pageNumber});
                        }
                    } else {
                        if ((listenerChannel != null) && (listedEquipment.getConnectionHandler() != null)) {
                            // Result layout is fixed: index 0 is the login token, index 1 the
                            // channel count; listeners read it by position.
                            res = new Object[]{  listedEquipment.getLoginToken(),
                                    listedEquipment.getConnectionHandler().getChannelCount() };
                            listenerChannel.onConnectionFinish(res, pageNumber);
                        }
                    }
                }
            }
        }
    }

    /**
     * Listener of the connection that sConnectEquipments starts for an equipment: it clears the
     * connecting flag and hands the result to every caller that asked while it ran, each with its
     * own page number.
     */
    private static class ConnectionWaiters implements ConnectionListener {

        private final Equipment mEquipment;

        /** {listener, page number} of each caller */
        private final List<Object[]> mWaiters = new ArrayList<>();

        ConnectionWaiters(Equipment equipment) {
            mEquipment = equipment;
        }

        @Override
        public void onConnectionFinish(Object[] results, int index) {
            if (sConnectionWaiters.get(mEquipment.getmId()) == this) {
                sConnectionWaiters.remove(mEquipment.getmId());
            }
            mEquipment.setConnecting(false);
            for (Object[] waiter : mWaiters) {
                if (waiter[0] != null) {
                    ((ConnectionListener) waiter[0]).onConnectionFinish(results, (Integer) waiter[1]);
                }
            }
        }
    }

    /**
     * Timer task for closing camera stream explicitly
     */
    private class CloserTimerTask extends TimerTask {

        @Override
        public void run() {
            // The size check and pop are separate calls, so only this single timer thread popping
            // keeps pop from hitting an empty stack.
            if((sCamerasToClose != null) && (sCamerasToClose.size() > 0)) {
                Camera camera = sCamerasToClose.pop();
                if(camera != null) {
                    camera.closeStream();
                }
            }
        }
    }

}
