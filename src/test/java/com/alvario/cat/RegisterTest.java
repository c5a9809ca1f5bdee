/*
 * Exercises TermAndConditionActivity, the registration screen, against the server's Users list. A
 * valid email and mobile number are posted to InsertAppUser, the agreed preference is saved, and
 * the app goes home with a toast. Invalid input is rejected by toast before any request or dialog.
 * A failed post leaves the screen to be shown again, and an already registered user skips straight
 * home.
 */
package com.alvario.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.alvario.cat.globalvariable.Global;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

public class RegisterTest extends AppTest {

    /**
     * The server writes InsertAppUser rows into this file, so reading it shows what was stored.
     */
    private JsonArray users() throws Exception {
        return JsonParser.parseString(Files.readString(server.dataFile())).getAsJsonObject().getAsJsonArray("Users");
    }

    /**
     * Fills both fields and taps register without waiting, so callers poll for whatever follows.
     */
    private TermAndConditionActivity register(String email, String mobileNo) {
        TermAndConditionActivity activity = Robolectric.setupActivity(TermAndConditionActivity.class);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.mobileNo)).setText(mobileNo);
        activity.findViewById(R.id.register).performClick();
        return activity;
    }

    @Test
    public void newUserIsStoredByTheServerAndGoesHome() throws Exception {
        // A mixed-case address with a hyphenated domain passes the email check.
        TermAndConditionActivity activity = register("asha.rao@Mail-2.co.in", "9876543210");
        // peek leaves the intent queued, so the later getNextStartedActivity still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        JsonObject user = users().get(0).getAsJsonObject();
        // The mobile number is stored under mac, gcmcode is this process's registration id, and
        // appid is sent as 35.
        assertEquals("9876543210", user.get("mac").getAsString());
        assertEquals(Global.GcmRegistrar.registrationId, user.get("gcmcode").getAsString());
        assertEquals("35", user.get("appid").getAsString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("agreed", false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badEntryPostsNothing() throws Exception {
        // Five digits fail the ten-digit mobile rule.
        register("asha.rao@mail.com", "98765");
        assertEquals("Mobile no must be 10 digit value", ShadowToast.getTextOfLatestToast());
        // An address with no dot after the @ fails the email check.
        register("asha.rao@mail", "9876543210");
        assertEquals("Enter Valid Email Id.", ShadowToast.getTextOfLatestToast());

        // No progress dialog ever opened, and the server stored no user.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, users().size());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("agreed", false));
    }

    @Test
    public void failedRegistrationIsAskedAgain() throws Exception {
        server.stop();
        TermAndConditionActivity activity = register("asha.rao@mail.com", "9876543210");
        // Waits for the first screen to move on after the failed post, whichever screen it starts.
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
        TermAndConditionActivity again = Robolectric.setupActivity(TermAndConditionActivity.class);
        // The failure left no registration saved, so a fresh screen stays put and starts nothing.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void registeredUserGoesStraightHome() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Both flags are needed to skip registration. commit writes them synchronously, before the
        // activity reads them.
        editor.putBoolean("agreed", true).putBoolean("isDataGet", true).commit();
        TermAndConditionActivity activity = Robolectric.setupActivity(TermAndConditionActivity.class);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The skipped screen also finishes itself.
        assertTrue(activity.isFinishing());
    }
}
