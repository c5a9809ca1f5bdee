/*
 * Covers the jobs that run with no activity open. A boot broadcast starts SyncTrackingData, which
 * replaces the stored questions with the server's and schedules a repeating alarm. A GCM push
 * starts GcmIntentService, which posts a notification or drops the message. Every case goes
 * through broadcastAndRunService: the broadcast reaches the manifest's receivers, the test checks
 * which service they started, and that service is run until it stops itself.
 */
package com.alvario.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.alvario.cat.globalvariable.Global;
import com.alvario.cat.json.Question;
import com.alvario.cat.json.QuestionDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

/** Jobs the system starts with no screen: the sync after boot and a push message. */
public class BackgroundTest extends AppTest {

    /** Sends the broadcast to the manifest's receivers, then runs the service they start. */
    private void broadcastAndRunService(Intent broadcast, Class<? extends IntentService> service) throws Exception {
        app.sendBroadcast(broadcast);
        // Idling the main looper delivers the broadcast, so the receiver has already queued its
        // startService call before the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // startCommand hands the intent to the IntentService, which handles it off the main
        // thread. waitFor then polls until it calls stopSelf, which means its work is done.
        IntentService running = Robolectric.buildService(service, started).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(running).isStoppedBySelf());
    }

    /**
     * Collects the ID column of the Question table, in the order the query returns the rows.
     */
    private List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        try (Cursor cursor = Global.getDataDatabaseHandler().getReadableDatabase().rawQuery("SELECT ID FROM Question", null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        return ids;
    }

    @Test
    public void bootSchedulesTheDailySyncAndReplacesTheQuestions() throws Exception {
        // Stores a question with ID 99, which the server does not serve, so the later check can
        // show that the sync replaced the table rather than adding to it.
        Question stale = new Question();
        QuestionDetails old = new QuestionDetails();
        old.ID = 99;
        stale.Questions = new QuestionDetails[] {old};
        Global.getDataDatabaseHandler().InsertQuestion(stale);

        broadcastAndRunService(new Intent(Intent.ACTION_BOOT_COMPLETED), SyncTrackingData.class);

        // Only the server's three IDs remain; the stale 99 has gone.
        assertEquals(List.of(1, 2, 3), storedIds());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // 86400000 ms is 24 hours. ELAPSED_REALTIME counts time since boot and does not wake the
        // device.
        assertEquals(86400000, alarm.getIntervalMs());
        // The alarm's PendingIntent targets the sync service, so each firing runs the sync again.
        assertEquals(SyncTrackingData.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // with the server down the stored questions stay
        server.stop();
        // The helper still passes, so the failed request does not keep the service from stopping
        // itself.
        broadcastAndRunService(new Intent(Intent.ACTION_BOOT_COMPLETED), SyncTrackingData.class);
        assertEquals(List.of(1, 2, 3), storedIds());
    }

    /**
     * Builds a GCM RECEIVE intent for the app's category with a JSON message. A null type adds no
     * message_type extra, which counts as a plain message; otherwise the extra names the type,
     * such as deleted_messages.
     */
    private static Intent push(String type) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.alvario.cat");
        push.putExtra("message", "{\"type\":\"1\",\"message\":\"New test tomorrow\"}");
        return type == null ? push : push.putExtra("message_type", type);
    }

    @Test
    public void pushMessageIsNotifiedAndLaunchClearsIt() throws Exception {
        broadcastAndRunService(push(null), GcmIntentService.class);
        // The wake lock the receiver took is no longer held once the service has finished.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification is posted. Its text comes from the JSON's message field, and
        // tapping it opens MainActivity.
        assertEquals(1, posted.size());
        assertEquals("New test tomorrow", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // Opening the registration screen cancels every posted notification.
        Robolectric.setupActivity(TermAndConditionActivity.class);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void deletedAndMalformedMessagesPostNothing() throws Exception {
        broadcastAndRunService(push("deleted_messages"), GcmIntentService.class);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A message whose type is "one" and that has no message field posts nothing, but it still
        // releases the wake lock.
        broadcastAndRunService(push(null).putExtra("message", "{\"type\":\"one\"}"), GcmIntentService.class);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }
}
