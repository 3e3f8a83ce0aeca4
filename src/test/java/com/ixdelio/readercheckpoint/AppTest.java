package com.ixdelio.readercheckpoint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import androidx.recyclerview.widget.RecyclerView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import readerserver.ReaderServer;

/** Test helpers: the app's activities as the system joins them, its database, and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static HttpServer server;

    /** The app's open database: ArticleRoomDatabase's INSTANCE, which outlives a test unless reset. */
    static Field database() throws Exception {
        Field instance = ArticleRoomDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        return instance;
    }

    @After
    public void closeApp() throws Exception {
        RoomDatabase db = (RoomDatabase) database().get(null);
        if (db != null) db.close();
        database().set(null, null);
        FirebaseRemoteConfig.publish(Collections.emptyMap());
    }

    /** The replacement servers on port 80, where the hosts file points the app's host names. */
    static void startServer() throws Exception {
        if (server == null) server = ReaderServer.start(80);
    }

    static HttpServer server() {
        return server;
    }

    static void stopServer() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Runs the main looper, its clock at the pace of real time, and Room's threads until done says so. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!Boolean.TRUE.equals(done.call())) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** First column of each row the query finds in the app's database. */
    static List<String> column(String sql) throws Exception {
        List<String> values = new ArrayList<>();
        try (Cursor c = ((RoomDatabase) database().get(null)).getOpenHelper().getReadableDatabase().query(sql)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    /** Another app's activity, packageName/name, that handles intent. */
    static void installHandler(Intent intent, String packageName, String name) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that was last asked of the system. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Hands the result of a finished callee back to the caller that started it for a result. */
    static void returnResult(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The scan the caller started: the camera (the scanning library's activity) reads key. */
    static void scan(Activity caller, String key) throws Exception {
        ScanAndSyncActivity scanner = follow();
        Intent camera = shadowOf(scanner).getNextStartedActivity();
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, key));
        returnResult(caller, scanner);
    }

    /** Adds an article as a person does: the home screen's fab, typing, Save. */
    static void addArticle(MainActivity main, String text) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.fab).performClick();
        AddarticleActivity add = follow();
        ((EditText) add.findViewById(R.id.edit_word)).setText(text);
        add.findViewById(R.id.button_save).performClick();
        returnResult(main, add);
    }

    /** The row of the home list whose text starts with text, once the list shows it. */
    static View row(Activity activity, String text) throws Exception {
        return row(activity.findViewById(R.id.article_list), R.id.articleDesc, text);
    }

    /** The row of a list whose view textId starts with text, once the list shows it. */
    static View row(RecyclerView list, int textId, String text) throws Exception {
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView shown = list.getChildAt(i).findViewById(textId);
                if (shown.getText().toString().startsWith(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }
}
