package com.alvario.cat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import quizserver.QuizServer;

/** Runs each test against its own quiz-server stand-in, which the app reaches by its own addresses. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected QuizServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new QuizServer(QuizServer.DATA);
        server.useAsProxy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
