// Stand-in for Google Cloud Messaging (play-services-gcm is not served here): registration hands
// out a registration id made on this device, and message types are read from the received intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static String registrationId;

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** The same id comes back on every call in this process. */
    public String register(String... senderIds) throws IOException {
        if (registrationId == null) {
            registrationId = senderIds[0] + ":" + UUID.randomUUID();
        }
        return registrationId;
    }

    /** The type of a received GCM intent: its message_type extra, or a plain message. */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
