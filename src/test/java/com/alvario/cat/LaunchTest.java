/*
 * Reads the launch intent from the package manager and builds whichever activity class its
 * component names. It checks that the email, mobile number and register views are visible and laid
 * out, then draws the whole window into a bitmap.
 */
package com.alvario.cat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** The start: launches the manifest's launcher activity and writes target/screenshot.png of it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTest {

    @Test
    public void launcherShowsRegistration() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by name from the intent, so the test follows whatever the manifest
        // marks as the launcher.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        for (int id : new int[] {R.id.email, R.id.mobileNo, R.id.register}) {
            View view = activity.findViewById(id);
            // isShown only checks visibility up the view tree; the width and height checks prove
            // that layout gave each view room.
            assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // With NATIVE graphics mode, draw produces real pixels in the ARGB_8888 bitmap.
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory, so it must already exist. PNG is
        // lossless, so the quality value 100 has no effect.
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
