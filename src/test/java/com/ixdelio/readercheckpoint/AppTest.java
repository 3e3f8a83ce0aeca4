package com.ixdelio.readercheckpoint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.room.RoomDatabase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.zxing.client.android.Intents;
import com.ixdelio.readercheckpoint.persistance.ArticleRoomDatabase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import readerserver.ReaderServer;

/** Test helpers: the app's activities as the system joins them, its database, and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static boolean serverStarted;

    @After
    public void closeApp() throws Exception {
        Field instance = ArticleRoomDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        RoomDatabase db = (RoomDatabase) instance.get(null);
        if (db != null) db.close();
        instance.set(null, null);
        FirebaseRemoteConfig.publish(Collections.emptyMap());
    }

    /** The replacement servers on port 80, where the hosts file points the app's host names. */
    static void startServer() throws Exception {
        if (!serverStarted) ReaderServer.start(80);
        serverStarted = true;
    }

    /** Runs the main looper, its clock and Room's threads until done says so. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!Boolean.TRUE.equals(done.call())) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** First column of each row the query finds in the app's database. */
    static List<String> column(String sql) throws Exception {
        Field instance = ArticleRoomDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        List<String> values = new ArrayList<>();
        try (Cursor c = ((RoomDatabase) instance.get(null)).getOpenHelper().getReadableDatabase().query(sql)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that from asked the system for. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Hands the result of a finished callee back to the caller that started it for a result. */
    static void returnResult(Activity caller, Activity callee) {
        Intent request = shadowOf(caller).getNextStartedActivity();
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The scan the caller started: the camera (the scanning library's activity) reads key. */
    static void scan(Activity caller, String key) throws Exception {
        ScanAndSyncActivity scanner = follow(caller);
        Intent camera = shadowOf(scanner).getNextStartedActivity();
        Intent read = new Intent().putExtra(Intents.Scan.RESULT, key);
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, read);
        returnResult(caller, scanner);
    }
}
