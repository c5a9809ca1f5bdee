/*
 * Drives QuizActivity from the home grid against the local quiz server. Each case taps a tile
 * (tap), opens the started screen and waits for it to settle (open), then uses the showing dialog
 * (dialog, press), the views (text, color, click) and the server's data file. The cases cover
 * study mode, scored tests, resuming after a saved question, a second sync, offline and
 * server-down fallbacks, exit confirmation and the Classifieds tile.
 */
package com.alvario.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import com.alvario.cat.globalvariable.Global;
import com.alvario.cat.json.JsonUtils;
import com.alvario.cat.json.QuestionDetails;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

public class QuizTest extends AppTest {

    /** Taps a home tile and opens the screen it starts. */
    private Intent tap(int tile) {
        // setupActivity runs MainActivity through create, start and resume, so the grid has its
        // adapter and listener before the click.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GridView grid = main.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        // performItemClick calls the listener with position and id both set to the tile. The view
        // is null because MainActivity never reads it.
        grid.performItemClick(null, tile, tile);
        // Returns the intent MainActivity started; the activity itself is not launched.
        return shadowOf(main).getNextStartedActivity();
    }

    private QuizActivity open(Intent intent) throws Exception {
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        // The && binds tighter than ||. The wait ends either when a non-progress alert shows (a
        // start prompt or an error) or when the question counter has text. A ProgressDialog is
        // itself an AlertDialog, so a loading dialog does not end the wait.
        waitFor(() -> dialog() != null && !(dialog() instanceof ProgressDialog) || !text(quiz, R.id.questionCount).isEmpty());
        return quiz;
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as none, so a stale one from an earlier step is never pressed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String text(QuizActivity quiz, int id) {
        return ((TextView) quiz.findViewById(id)).getText().toString();
    }

    private static void press(int button) {
        // After the click, idling runs whatever the button's handler posted, such as the next
        // screen or a dismissal.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int color(QuizActivity quiz, int id) {
        // The cast requires the option's background to be a plain ColorDrawable.
        return ((ColorDrawable) quiz.findViewById(id).getBackground()).getColor();
    }

    private static void click(QuizActivity quiz, int id) {
        quiz.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void studyShowsEachQuestionWithItsAnswer() throws Exception {
        Intent intent = tap(0);
        assertEquals(QuizActivity.class.getName(), intent.getComponent().getClassName());
        QuizActivity quiz = open(intent);
        // The counter reads current over total. In study mode the correct option is green and the
        // others are purple.
        assertEquals("1 / 3", text(quiz, R.id.questionCount));
        assertEquals("Which number comes next: 2, 4, 8, 16, ?", text(quiz, R.id.question));
        assertEquals(app.getColor(R.color.green), color(quiz, R.id.option2));
        assertEquals(app.getColor(R.color.purpul), color(quiz, R.id.option1));

        click(quiz, R.id.skipButton);
        assertEquals("2 / 3", text(quiz, R.id.questionCount));
        assertEquals(app.getColor(R.color.green), color(quiz, R.id.option3));
        click(quiz, R.id.backButton);
        assertEquals("1 / 3", text(quiz, R.id.questionCount));
        click(quiz, R.id.skipButton);
        // Question loads so far are 1, 2, back to 1, then 2: four loads, so no ad object exists
        // yet.
        assertNull(ReflectionHelpers.getField(quiz, "mInterstitialAd"));
        // the fifth question load asks for a full-screen ad
        click(quiz, R.id.skipButton);
        assertNotNull(ReflectionHelpers.getField(quiz, "mInterstitialAd"));
        assertEquals("3 / 3", text(quiz, R.id.questionCount));
    }

    @Test
    public void testScoresAnswersAndSkips() throws Exception {
        Intent intent = tap(1);
        assertFalse(intent.getBooleanExtra(Global.isStudy, true));
        QuizActivity quiz = open(intent);
        // Positive on the opening prompt starts the test.
        press(DialogInterface.BUTTON_POSITIVE);
        // three questions, taken once and then again from the start
        assertEquals("1 / 6", text(quiz, R.id.questionCount));

        // A right answer turns green. After two seconds the next question loads and the
        // right-answer counter reads 1.
        click(quiz, R.id.option2);
        assertEquals(app.getColor(R.color.green), color(quiz, R.id.option2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2 / 6", text(quiz, R.id.questionCount));
        assertEquals("1", text(quiz, R.id.rightAnswer));
        // A wrong answer turns red and raises the wrong-answer counter.
        click(quiz, R.id.option1);
        assertEquals(app.getColor(R.color.red), color(quiz, R.id.option1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1", text(quiz, R.id.wrongAnswer));
        // The four skips cover questions 3 to 6; the last one ends the test and opens the score
        // dialog.
        for (int i = 0; i < 4; i++) {
            click(quiz, R.id.skipButton);
        }

        // Worked example: 1 correct out of 6 places gives 1/6 = 16.67 %, printed to two decimals.
        assertEquals("Total Correct Answer : 1\n\nTotal Wrong Answer : 1\n\nTotal Skip Questions : 4"
                + "\n\nTotal Score : 16.67 % ", shadowOf(dialog()).getMessage().toString());
        // OK on the score dialog starts MainActivity and finishes the quiz.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(),
                shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
        assertTrue(quiz.isFinishing());
    }

    /**
     * Reads the live working copy, so edits written back here are what the server answers next.
     */
    private JsonObject serverData() throws Exception {
        return JsonParser.parseString(Files.readString(server.dataFile())).getAsJsonObject();
    }

    /**
     * Builds one row in the server's question format, for test 1 with answer 1.
     */
    private static JsonObject question(int id, String text, String date) {
        JsonObject question = new JsonObject();
        question.addProperty("ID", id);
        question.addProperty("TestID", "1");
        question.addProperty("Question", text);
        question.addProperty("ANS", "1");
        question.addProperty("Date", date);
        return question;
    }

    @Test
    public void testContinuesAfterTheLastSavedQuestion() throws Exception {
        JsonObject data = serverData();
        JsonArray questions = new JsonArray();
        for (int id = 1; id <= 25; id++) {
            questions.add(question(id, "Question " + id, "2026-12-01 09:00:00"));
        }
        data.add("Questions", questions);
        Files.writeString(server.dataFile(), data.toString());

        Intent test = new Intent(app, QuizActivity.class).putExtra(Global.isStudy, false);
        // 25 questions, then the first 15 again, fill the 40 places and the 15th ID is saved; Cancel
        // leaves the test
        QuizActivity first = open(test);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());
        assertEquals(15, PreferenceManager.getDefaultSharedPreferences(app).getInt(Global.lastQuestionId, 0));
        QuizActivity next = open(test);
        press(DialogInterface.BUTTON_POSITIVE);
        // Resuming after saved ID 15: questions 16 to 25 give 10 places, then all 25 again, for
        // 35.
        assertEquals("Question 16", text(next, R.id.question));
        assertEquals("1 / 35", text(next, R.id.questionCount));
    }

    @Test
    public void secondSyncTakesOnlyNewerQuestions() throws Exception {
        // This first read syncs the server's three questions into the database.
        assertEquals(3, Global.getDataDatabaseHandler().getQuestion().size());
        JsonObject data = serverData();
        JsonArray questions = data.getAsJsonArray("Questions");
        questions.set(0, question(1, "Changed after the sync", "2026-12-01 09:00:00"));
        questions.add(question(5, "Added after the sync", "2026-12-04 09:00:00"));
        Files.writeString(server.dataFile(), data.toString());

        // The second read asks only for newer rows. The edit to row 1 is not picked up, and row 5
        // is appended, giving 4.
        List<QuestionDetails> stored = Global.getDataDatabaseHandler().getQuestion();
        assertEquals(4, stored.size());
        assertEquals("Which number comes next: 2, 4, 8, 16, ?", stored.get(0).Question);
        assertEquals("Added after the sync", stored.get(3).Question);
    }

    @Test
    public void offlineWithNothingStoredClosesTheQuiz() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectionDetector report offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With nothing stored in this test, study mode can only show the no-connection alert; OK
        // finishes the quiz.
        QuizActivity quiz = open(tap(0));
        assertEquals("No connection, try again later...", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void serverDownShowsTheStoredQuestions() throws Exception {
        // Fills the database from the server before it stops, so study mode falls back to the
        // three stored questions.
        Global.getDataDatabaseHandler().getQuestion();
        server.stop();
        QuizActivity quiz = open(tap(0));
        assertEquals("1 / 3", text(quiz, R.id.questionCount));
    }

    @Test
    public void backAndUpAskBeforeGoingHome() throws Exception {
        QuizActivity quiz = open(tap(0));
        quiz.onBackPressed();
        assertEquals("Are you sure to want to exit ?", shadowOf(dialog()).getTitle().toString());
        // No dismisses the prompt and starts nothing.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(quiz).getNextStartedActivity());

        // The Up button in the action bar asks the same question.
        shadowOf(quiz).clickMenuItem(android.R.id.home);
        assertEquals("Are you sure to want to exit ?", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent home = shadowOf(quiz).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Yes goes home with exactly NEW_TASK and CLEAR_TOP, so MainActivity is reused at the top
        // of the task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    @Test
    public void classifiedsOpensTheServersPage() {
        // Tile 2 gives a VIEW intent whose data is the Classifieds address.
        Intent intent = tap(2);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(JsonUtils.Classifieds, intent.getDataString());
    }
}
