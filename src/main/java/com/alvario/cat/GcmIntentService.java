/*
 * Handles push intents on the IntentService worker thread. The message type comes from the GCM
 * instance held in Global.GcmRegistrar. Only ordinary messages are acted on: the "message" extra
 * is parsed as JSON into a GCMResponse, and a notification is posted with the app name as its
 * title and the parsed message text. Send-error and deleted types fall through silently, and an
 * empty extras bundle is only logged.
 */
package com.alvario.cat;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.alvario.cat.globalvariable.GCMResponse;
import com.alvario.cat.globalvariable.Global;

public class GcmIntentService extends IntentService {




    public GcmIntentService() {
        super("GcmIntentService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String messageType = Global.GcmRegistrar.gcm.getMessageType(intent);
        Bundle extras = intent.getExtras();
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i("GCM Massage", " Received: " + intent.getStringExtra("message"));
                try {
                    String msg = intent.getStringExtra("message");
                    // Malformed JSON makes Gson throw a RuntimeException subclass, which the catch
                    // below logs instead of letting it end the service.
                    GCMResponse gcmResponse = new Gson().fromJson(msg, GCMResponse.class);

                    // The parsed value is not kept, but a missing message or a missing or
                    // non-numeric type throws here, so no notification is posted.
                    Integer.parseInt(gcmResponse.type.trim());

                    Global.sendNotification(getApplicationContext().getResources().getString(R.string.app_name), gcmResponse.message, 0);
                } catch (RuntimeException e) {
                    Log.i("GCM Massage", "dropped: " + e);
                }
            }
        } else {
            Log.i("GCM Massage", "empty Received: " + extras.toString());
        }

        // Reached after every branch, so the wakeful intent is completed whether or not a
        // notification was posted.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

}
