/*
 * Receives GCM broadcasts and hands each intent to GcmIntentService, retargeted by component,
 * through startWakefulService so a wake lock is held meanwhile; then reports RESULT_OK to the
 * sender.
 */
package com.alvario.cat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // GcmIntentService handles the message and releases the wake lock taken here.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
