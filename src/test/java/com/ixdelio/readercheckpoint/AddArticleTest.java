/*
 * Robolectric tests that drive the Add screen (AddarticleActivity) through its own views and check
 * the result in the database, in the local push server, in preferences and in dialogs. AppTest's
 * helpers start activities, hand results and scans back to their callers, poll the main looper
 * until a condition holds, and query the app's database. pushedUnder reads back what the
 * replacement server keeps under a key, and installApp registers a fake package so the app picker
 * can list it. openAddScreen grants the camera and starts the server before the screen starts,
 * because the scan and push paths need both.
 */
package com.ixdelio.readercheckpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AddArticleTest extends AppTest {
    /**
     * TEXT is 33 characters long; the offsets in the first test are derived from that length.
     */
    static final String TEXT = "Order lunch from the corner place";

    /** The text the replacement server keeps under key, or its status when it keeps none. */
    static String pushedUnder(String key) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL("http://api.example/push?key=" + key).openConnection();
        // A key the server does not keep yields its status code as text, so a comparison against
        // the expected JSON fails and shows that status.
        if (get.getResponseCode() != 200) return String.valueOf(get.getResponseCode());
        return new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void installApp(String packageName, String label) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        // The apk path is what the app picker reads; DetailTest points it at temp files whose
        // modified times set the list order.
        app.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** The Add screen, with the camera allowed and the servers answering. */
    static AddarticleActivity openAddScreen(Intent intent) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        startServer();
        return start(AddarticleActivity.class, intent);
    }

    @Test
    public void pickedAppLinksTheSelectedWordsOfTheSavedArticle() throws Exception {
        installApp("com.example.lunch", "Lunch");
        MainActivity main = HomeTest.startMain();
        main.findViewById(R.id.fab).performClick();
        AddarticleActivity add = follow();
        EditText editor = add.findViewById(R.id.edit_word);
        editor.setText(TEXT + " today");
        // The editor holds TEXT + " today" (39 characters), so the range 34..39 selects "today",
        // which the first tap on Lunch links.
        editor.setSelection(TEXT.length() + 1, TEXT.length() + 6);
        row((RecyclerView) add.findViewById(R.id.apps_list), R.id.app_title, "Lunch").performClick();
        // Deletes 33..39, removing " today", so the first link's words no longer exist in the
        // text.
        editor.getText().delete(TEXT.length(), TEXT.length() + 6); // the linked word is gone
        // Anchor 11, focus 6 selects "lunch" backwards; the expected {"6":11} shows that the
        // smaller offset is stored first and that the stale link to "today" is gone.
        editor.setSelection(11, 6); // dragged backwards
        row((RecyclerView) add.findViewById(R.id.apps_list), R.id.app_title, "Lunch").performClick();
        add.findViewById(R.id.button_save).performClick();
        // The Add screen's save reaches the database only once its result is handed back to
        // MainActivity.
        returnResult(main, add);

        row(main, TEXT);
        assertEquals(Arrays.asList("{\"6\":11}"), column("SELECT highlightPts FROM article_table WHERE articleDesc = '" + TEXT + "'"));
        // The wiki row is written off the main thread, so the test polls until the join shows
        // "lunch" linked to the package.
        waitFor(() -> column("SELECT wikiName || ' ' || wikiDesc FROM wiki_table JOIN article_table ON wikiArticleId = articleId")
                .contains("lunch com.example.lunch"));
    }

    @Test
    public void textSharedFromAnotherAppIsSavedDirectly() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared words");
        share.setClassName(RuntimeEnvironment.getApplication(), AddarticleActivity.class.getName());
        // Moves EXTRA_TEXT into ClipData the way the system does for a real share, so the activity
        // sees the intent as delivered.
        share.migrateExtraStreamToClipData(RuntimeEnvironment.getApplication());
        AddarticleActivity add = start(AddarticleActivity.class, share);
        assertEquals("Shared words", ((EditText) add.findViewById(R.id.edit_word)).getText().toString());
        add.findViewById(R.id.button_save).performClick();
        // A shared text is saved without a trip back through MainActivity, so the screen finishes
        // right after Save.
        assertTrue(add.isFinishing());
        waitFor(() -> column("SELECT count(*) FROM article_table WHERE articleDesc = 'Shared words'").equals(Arrays.asList("1")));
        // " 12 Cool": the title is an empty string (NULL would make the whole concatenation NULL),
        // 12 is the length of "Shared words", and Cool is the default mood.
        assertEquals(Arrays.asList(" 12 Cool"), column("SELECT articletitle || ' ' || articleLength || ' ' || articleAuthor FROM article_table WHERE articleDesc = 'Shared words'"));
    }

    @Test
    public void typingShowsTheCharacterCount() throws Exception {
        AddarticleActivity add = start(AddarticleActivity.class, new Intent());
        ((EditText) add.findViewById(R.id.edit_word)).setText("Hello");
        // The count appears in a toast with a custom view, "Hello" giving 5.
        TextView count = ShadowToast.getLatestToast().getView().findViewById(R.id.numberText);
        assertEquals("5", count.getText().toString());

        ((EditText) add.findViewById(R.id.edit_word)).setText("(see) app:::(Lun");
        // sheetBehavior is private, so it is read by reflection; typing this text expands the
        // bottom sheet.
        waitFor(() -> ReflectionHelpers.<BottomSheetBehavior<?>>getField(add, "sheetBehavior").getState() == BottomSheetBehavior.STATE_EXPANDED);
    }

    @Test
    public void fabPushesTheTypedTextUnderTheScannedKey() throws Exception {
        AddarticleActivity add = openAddScreen(new Intent());
        ((EditText) add.findViewById(R.id.edit_word)).setText("Text for the PC");
        add.findViewById(R.id.bookmark_fab).performClick();
        // The fab opens ScanAndSyncActivity; scan feeds it "desk-1" and returns its result, and
        // the activity then pushes the text.
        scan(add, "desk-1");
        waitFor(() -> "Success".equals(toast()));
        assertEquals("{\"id\": \"Text for the PC\"}", pushedUnder("desk-1"));
        // A successful push also sets fetchSuccess, the flag that later makes the app ask for a
        // rating.
        assertTrue(add.getSharedPreferences(CommonUtils.MY_PREFS_NAME, Context.MODE_PRIVATE).getBoolean("fetchSuccess", false));
    }

    @Test
    public void getPcTextFillsTheEditorWithTheTextKeptUnderTheKey() throws Exception {
        AddarticleActivity add = openAddScreen(new Intent());
        HttpURLConnection post = (HttpURLConnection) new URL("http://api.example/push").openConnection();
        post.setDoOutput(true);
        // Seeds the server directly with a form POST; the + signs decode to spaces, so "From the
        // PC" is stored.
        post.getOutputStream().write("key=desk-2&pushDetails=From+the+PC".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());

        add.findViewById(R.id.getPcText).performClick();
        scan(add, "desk-2");
        EditText editor = add.findViewById(R.id.edit_word);
        waitFor(() -> editor.getText().toString().equals("From the PC"));

        add.findViewById(R.id.getPcText).performClick();
        scan(add, "no-such-key");
        // For a key the server does not keep, the progress dialog closes and the editor keeps its
        // earlier text.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("From the PC", editor.getText().toString());
    }

    @Test
    public void selectedTextFromAnotherAppIsPushedToThePc() throws Exception {
        Intent process = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "Selected elsewhere");
        // A PROCESS_TEXT intent sends the screen straight into a scan without a tap; the selected
        // text is pushed under the scanned key.
        AddarticleActivity add = openAddScreen(process);
        scan(add, "desk-3");
        waitFor(() -> "Success".equals(toast()));
        assertEquals("{\"id\": \"Selected elsewhere\"}", pushedUnder("desk-3"));
    }

    @Test
    public void unreachableServerShowsFailure() throws Exception {
        AddarticleActivity add = openAddScreen(new Intent());
        // The server is stopped after the screen opens, so the push fails to connect, a Failure
        // toast appears and the progress dialog is dismissed.
        stopServer();
        ((EditText) add.findViewById(R.id.edit_word)).setText("Lost text");
        add.findViewById(R.id.bookmark_fab).performClick();
        scan(add, "desk-4");
        waitFor(() -> "Failure".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rateUsIsAskedAfterASuccessUntilAnswered() throws Exception {
        AddarticleActivity first = start(AddarticleActivity.class, new Intent());
        // With fetchSuccess unset, no rating dialog appears on start.
        assertNull(ShadowDialog.getLatestDialog());
        first.getSharedPreferences(CommonUtils.MY_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("fetchSuccess", true).apply();

        start(AddarticleActivity.class, new Intent());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.noBtn).performClick();
        assertFalse(ask.isShowing());

        // Clears the shadow's latest dialog, so the null check below sees only dialogs from the
        // third start; after the "no" answer none is shown.
        ShadowDialog.reset();
        start(AddarticleActivity.class, new Intent());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
