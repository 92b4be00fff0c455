/*
 * Starts LockService on every broadcast it receives, whatever the action; the action is only
 * logged for debugging.
 */
package com.dorrelia.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltatec.uilib.log.Logger;

public class SystemReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("action: " + intent.getAction());
        context.startService(new Intent(context, LockService.class));
    }
}
