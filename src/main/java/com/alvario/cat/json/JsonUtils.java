/*
 * Talks to the remote quiz server over HTTP and turns its JSON replies into model objects with
 * Gson. GetQuestion first calls GetTestId to find the test for Global.applicationName, then asks
 * the database handler for the newest stored question date, and requests only that test's
 * questions, handing them to the handler to store. Registration posts form fields through
 * postForm, while the two fetches read through retrieveStream. Network failures come back as "", a
 * null stream or an empty RegisterResponse rather than as exceptions. CreateNotification is
 * separate and posts a status-bar notification that opens MainActivity.
 */
package com.alvario.cat.json;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;

import com.google.gson.Gson;
import com.alvario.cat.MainActivity;
import com.alvario.cat.R;
import com.alvario.cat.globalvariable.Global;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class JsonUtils {

    /**
     * Base folder for the registration script; InsertGCM appends the script name to it.
     */
    private static final String WEB_SERVICE = "http://www.quizserver.example/apps_admin/GcmNotification/json/";
    /**
     * These public links are mutable statics, so any caller can repoint the fetch methods before
     * they run.
     */
    public static String GetTest = "http://quizserver.example/apps_admin/Quiz/Json/GetTest.php";
    public static String GetQuestion = "http://quizserver.example/apps_admin/Quiz/Json/GetQuestions.php";
    public static String Classifieds = "http://quizserver.example/apps_admin/Classifieds/";
    private static final int NET_READ_TIMEOUT_MILLIS = 600000; //Millis = 10 min
    private static final int NET_CONNECT_TIMEOUT_MILLIS = 12000000; //Millis = 200 min

    //It is used for register mobile devices with server to receive the GCM message
    public static RegisterResponse InsertGCM(String mobileNo, String gcmcode) {
        try {
            // The link ends in "?" but the fields travel in the POST body, with appid fixed at 35.
            String inputStreamString = postForm(WEB_SERVICE + "InsertAppUser.php?", "mac=" + mobileNo + "&gcmcode=" + gcmcode + "&appid=35");
            // Any body without the substring "result", including the "" that postForm returns on
            // failure, yields an empty RegisterResponse whose result field is null.
            if (inputStreamString.contains("result")) {
                Gson gson = new Gson();
                return gson.fromJson(inputStreamString, RegisterResponse.class);
            }
            return new RegisterResponse();
        } catch (Exception e) {
            return new RegisterResponse();
        }
    }

    //Posts the form parameters and returns the response body, or "" on failure
    public static String postForm(String link, String parameters) {
        String result = "";
        try {
            // Only spaces in the link are escaped; the parameters are written exactly as given.
            link = link.replace(" ", "%20");
            URL url = new URL(link);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Output must be enabled before getOutputStream, or the connection throws
            // ProtocolException.
            connection.setDoOutput(true);
            connection
                    .setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
            connection.setRequestMethod("POST");
            // The writer uses the platform default charset, because none is given.
            OutputStreamWriter request = new OutputStreamWriter(
                    connection.getOutputStream());
            request.write(parameters);
            request.flush();
            // The body is fully sent and closed before getInputStream reads the reply.
            request.close();
            String line = "";
            InputStreamReader isr = new InputStreamReader(
                    connection.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            // readLine drops line breaks, so a multi-line reply comes back joined into one line.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
            isr.close();
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Returns the ID of the first test listed for the app name, or "" when the stream is null, the
     * body lacks "ID", or the array is empty.
     */
    public static String GetTestId() {
        InputStream source = retrieveStream(GetTest + "?Name=" + Global.applicationName);
        if (source == null)
            return "";
        Scanner scanner = new Scanner(source, "UTF-8");
        // The "\\A" delimiter makes next() return the whole stream as one token. A leading
        // byte-order mark is stripped, because Gson would fail on it.
        String inputStreamString = scanner.useDelimiter("\\A").next().replace("\uFEFF","");
        scanner.close();
        if (inputStreamString.contains("ID")) {
            Gson gson = new Gson();
            Test response = gson.fromJson(inputStreamString, Test.class);
            if (response.Test.length > 0)
                return response.Test[0].ID;
            return "";
        }

        return "";
    }

    public static void GetQuestion() {
        String testid = GetTestId();
        String maxdate = Global.getDataDatabaseHandler().GetMaxQuestionDate();
        // With testid "5" and a null or empty max date, the query is "?TestID=5"; with a stored
        // date D it becomes "?TestID=5&Date=D". If GetTestId returned "", TestID is sent empty.
        InputStream source = retrieveStream(GetQuestion + "?TestID=" + testid + (maxdate != null && !maxdate.isEmpty() ? "&Date=" + maxdate : ""));
        if (source == null)
            return;

        Scanner scanner = new Scanner(source, "UTF-8");
        String inputStreamString = scanner.useDelimiter("\\A").next().replace("\uFEFF","");
        scanner.close();
        // Rows are written only when the body mentions "ID"; InsertQuestion then updates or
        // inserts each question by its ID.
        if (inputStreamString.contains("ID")) {
            Gson gson = new Gson();
            Question response = gson.fromJson(inputStreamString, Question.class);
            Global.getDataDatabaseHandler().InsertQuestion(response);
        }
    }

    /**
     * Lets the StrictMode calls pass lint checks against a lower minimum SDK.
     */
    @SuppressLint("NewApi")
    private static InputStream retrieveStream(String link) {
        InputStream stream = null;
        try {
            link = link.replace(" ", "%20");
            URL url = new URL(link);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                // permitAll lifts the thread-policy checks for the current thread, including the
                // one that throws NetworkOnMainThreadException, so the GET can run on whatever
                // thread calls in.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(NET_READ_TIMEOUT_MILLIS);
            conn.setConnectTimeout(NET_CONNECT_TIMEOUT_MILLIS);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // The caller owns the returned stream; the Scanner in each caller closes it.
            stream = conn.getInputStream();
        } catch (IOException ignored) {
        }
        // Null here means an IOException happened, including a non-2xx status.
        return stream;
    }

    public static void CreateNotification(Context context, String message) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(
                R.mipmap.ic_launcher, Global.applicationName,
                System.currentTimeMillis());
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent mainIntent = new Intent(context, MainActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
        // newest one is used.
        PendingIntent appIntent = PendingIntent.getActivity(
                context, 0, mainIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(context, "Message",
                message, appIntent);
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // Every notification uses the fixed id 0, so each call replaces the previous one instead
        // of stacking.
        notificationManager.notify(0, notification);
    }
}
