/*
 * Runs as a foreground service that owns the app's lock window and the system keyguard state. On
 * screen-off it builds a new lock view and adds it hidden, unless a call is flagged or the lock is
 * off; screen-on shows the lock view unconditionally. The phone receiver sets the call flag, and a
 * delayed handler message clears it. The static helpers send action intents that onStartCommand
 * handles. onCreate registers both receivers and disables the system keyguard when the lock
 * preference is on; onDestroy undoes both.
 */
package com.dorrelia.lockscreen;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.peltatec.lockscreenbase.LockWindowManager;
import com.peltatec.lockscreenbase.view.LockViewBase;
import com.peltatec.uilib.log.Logger;
import com.peltatec.common.PrefUtils;

public class LockService extends Service {

    /**
     * Set by phoneStateReceiver while a call rings, is active or is being dialled; while it is
     * true, screen-off adds no lock view.
     */
    private boolean callInProgress = false;

    /**
     * True after disableSystemKeyguard and false after enableSystemKeyguard; read on screen-off.
     */
    private boolean lockEnabled = true;

    /**
     * Created in onCreate; used by the screen receiver and onStartCommand to add, show, hide and
     * remove the lock window.
     */
    LockWindowManager screenLocker;

    /**
     * Handle from KeyguardManager used to switch the system keyguard off and back on.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("mScreenChanged: " + intent.getAction());
            // 屏幕开启与关闭
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Screen-on calls showLockView without checking the call flag or lockEnabled.
                screenLocker.showLockView();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                Logger.logDebug("enable: " + lockEnabled);

                // 电话来时不要弹出来
                if (!callInProgress && lockEnabled) {

                    // A fresh lock view is built on each screen-off, added and then hidden; the
                    // next screen-on shows it.
                    LockViewBase lockView = LockScreenUtils.createLockView(context);

                    screenLocker.addLockView(getApplicationContext(), lockView);

                    screenLocker.hideLockView();
                }
            }
        }
    };

    // clears the call flag once the delayed message arrives
    @SuppressLint("HandlerLeak")
    private Handler callResetHandler = new Handler() {
        // The Handler is created with no looper argument, so it uses the looper of the thread that
        // builds the service.
        public void handleMessage(Message message) {
            callInProgress = false;
        }
    };


    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // 拨出电话
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                Logger.logDebug("ACTION_NEW_OUTGOING_CALL");
                // Dialling out sets the flag at once, before any phone state change arrives.
                callInProgress = true;
            } else {
                // 来电呼出
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Any other action here is a phone state change, and the current state is read
                // from TelephonyManager rather than from the intent extras.
                switch (manager.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        Logger.logDebug("CALL_STATE_RINGING");
                        callInProgress = true;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Logger.logDebug("CALL_STATE_OFFHOOK");
                        callInProgress = true;
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        Logger.logDebug("CALL_STATE_IDLE");
                        // Idle leaves the flag set; the delayed message clears it after
                        // 5 * 1000 = 5000 ms.
                        callResetHandler.sendEmptyMessageDelayed(0,5 * 1000);
                        break;
                }
            }
        }
    };

    /**
     * Turns this app's lock on by setting lockEnabled and disabling the system keyguard.
     * keyguardLock must already exist, so this can only run after onCreate.
     */
    private void disableSystemKeyguard() {

        Logger.logDebug("iseven disableKeyguard");

        lockEnabled = true;

        keyguardLock.disableKeyguard();

    }

    /**
     * Starts the service with the lock action. onStartCommand then builds a fresh lock view and
     * adds it without hiding it.
     */
    public static void lockScreen(Context context) {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.peltatec.lock.action_lock");
        serviceIntent.setClass(context, LockService.class);
        context.startService(serviceIntent);
    }

    /**
     * A true argument sends the action that disables the system keyguard and turns this app's lock
     * on. False sends the action that re-enables the system keyguard and turns the lock off.
     * setPackage keeps the intent within this app.
     */
    public static void setSystemKeyguard(Context context, boolean keyguardOn) {
        Intent i = new Intent(context,LockService.class);
        i.setPackage(context.getPackageName());
        if (keyguardOn) {
            i.setAction("com.peltatec.lock.action_disable_sys_keyguard");
        } else {
            i.setAction("com.peltatec.lock.action_enable_sys_keyguard");
        }

        context.startService(i);
    }

    /**
     * Reverse of disableSystemKeyguard: clears lockEnabled, so screen-off adds no lock view, and
     * re-enables the system keyguard.
     */
    private void enableSystemKeyguard() {
        Logger.logDebug("iseven enableKeyguard");

        lockEnabled = false;
        keyguardLock.reenableKeyguard();
    }

    /**
     * Sends no action, so onStartCommand returns early; the call only creates the service if it is
     * not running yet.
     */
    public static void startLockService(Context context) {
        Intent intent = new Intent();

        intent.setClass(context, LockService.class);

        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.logDebug("ISeven KeyguardService onCreate");

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(screenReceiver, screenFilter);

        IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, phoneStateFilter);

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        keyguardLock = keyguardManager.newKeyguardLock("LockScreen");

        screenLocker = new LockWindowManager(getApplicationContext());

        // The stored preference, with a resource default, decides whether the system keyguard is
        // disabled at start.
        lockEnabled = PrefUtils.getBooleanOrResDefault(R.string.pref_key_lock_enable_b, R.bool.pref_def_val_lock_enable);

        if (lockEnabled) {
            disableSystemKeyguard();
        }


        // Both branches post a foreground notification with id -1001. From JELLY_BEAN_MR2 on,
        // LockInnerService is also started, and it posts one with the same id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(-1001, new Notification());
        } else {
            startService(new Intent(this, LockInnerService.class));
            startForeground(-1001, new Notification());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both receivers registered in onCreate are removed, and then the system keyguard is
        // turned back on.
        unregisterReceiver(screenReceiver);
        unregisterReceiver(phoneStateReceiver);

        enableSystemKeyguard();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug("ISeven onStartCommand");

        // A null intent, as the system passes when it restarts a sticky service, does nothing.
        if (intent != null) {
            String action = intent.getAction();
            Logger.logDebug("action: " + action);
            if (action == null)
                return START_STICKY;

            if (action.equals("com.peltatec.lock.action_enable_sys_keyguard")) {
                enableSystemKeyguard();
            } else if (action.equals("com.peltatec.lock.action_disable_sys_keyguard")) {
                disableSystemKeyguard();
            } else if (action.equals("com.peltatec.lock.action_lock")) {
                LockViewBase lockView = LockScreenUtils.createLockView(getApplicationContext());
                screenLocker.addLockView(getApplicationContext(), lockView);

            } else if (action.equals("com.peltatec.lock.action_unlock")) {
                screenLocker.removeLockView();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Posts a foreground notification with the outer service's id, -1001, and stops itself in the
     * same start call.
     */
    public static class LockInnerService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onCreate() {
            super.onCreate();
            Logger.logDebug("LockInnerService");
        }

        public void onDestroy() {
            super.onDestroy();
        }

        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(-1001, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
