package com.alvario.cat.globalvariable;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alvario.cat.R;
import com.alvario.cat.json.JsonUtils;
import com.alvario.cat.utils.ConnectionDetector;
import com.alvario.cat.utils.DatabaseHandler;

import java.io.IOException;

/**
 * The application: its onCreate assigns the shared state before any activity, receiver or
 * service of the process runs.
 */
public class Global extends Application {

    public static String applicationName;
    public static final String font = "fonts/DejaVuSans.ttf";
    // Keys: the QuizActivity extra and the stored preference
    public static final String isStudy = "isStudy";
    public static final String lastQuestionId = "lastQuestionId";
    public static ConnectionDetector connectionDetector;
    private static Context context;
    private static DatabaseHandler databaseHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        AssignGlobalVariables(this);
    }

    public static void AssignGlobalVariables(Context ctx) {
        context = ctx.getApplicationContext();
        applicationName = context.getString(R.string.app_name);
        connectionDetector = new ConnectionDetector(context);
        databaseHandler = new DatabaseHandler(context);
        GcmRegistrar.register(context);
    }

    public static DatabaseHandler getDataDatabaseHandler() {
        return databaseHandler;
    }

    public static void ClearNotification(Context ctx) {
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    // The first commit's notification: it posts under id 0 with applicationName, the title
    // callers pass, as its ticker.
    public static void sendNotification(String title, String message, int id) {
        JsonUtils.CreateNotification(context, message);
    }

    public static class GcmRegistrar {
        // The GCM project number this app registers with; its real value is not known here.
        private static final String SENDER_ID = "0";
        public static GoogleCloudMessaging gcm;
        public static String registrationId;

        // Once a process: the application's onCreate comes first, so the launcher's later
        // AssignGlobalVariables queues no second registration.
        static void register(Context ctx) {
            if (gcm != null) {
                return;
            }
            gcm = GoogleCloudMessaging.getInstance(ctx);
            // register() blocks, so it runs off the main thread; on the default serial executor,
            // an AsyncTask started later (the Register post) runs after it.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        registrationId = gcm.register(SENDER_ID);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }
    }
}
