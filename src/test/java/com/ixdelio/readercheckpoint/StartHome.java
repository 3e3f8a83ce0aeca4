/*
 * Runs as a single test with native graphics, so the drawn bitmap holds real pixels. The launched
 * activity comes from the package's launch intent instead of a named class.
 */
package com.ixdelio.readercheckpoint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not part of the test run): launches the app as the launcher does, lets it settle and
 * writes what the screen shows to target/screens/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Activity home = start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
        // The deadline is wall-clock time, so waitFor keeps going for two seconds instead of
        // testing app state.
        long settle = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settle);
        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // Creates the folder so the stream can open the file; when the folder already exists,
        // mkdirs returns false and nothing changes.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The home screen is in target/screens/home.png");
    }
}
