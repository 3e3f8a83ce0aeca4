/*
 * Robolectric tests drive MainActivity's home screen through clicks and touches: the article list,
 * saving text, the mood chooser and mood details dialogs, pinning, deleting, the update dialog and
 * the scroll effects. Each test checks the views and also reads rows back from article_table with
 * SQL through column. The helpers row, addArticle, column, toast, waitFor, closeApp and
 * installHandler come from AppTest. A call to row often only makes sure a row is listed before the
 * database is queried, and waitFor covers results that appear after later work. The update tests
 * publish to FirebaseRemoteConfig before building the activity, so the fetch at startup sees the
 * published value.
 */
package com.ixdelio.readercheckpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTest {
    static final String SAMPLE = "RSC is a note taking app";
    static final String LONG_TEXT = "A walk through the old town at dawn, before the shops open.";

    /**
     * Builds and sets up the activity, then looks up the sample row, so every test starts with a
     * list that already holds it.
     */
    static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main, SAMPLE);
        return main;
    }

    /**
     * The cast throws if id names a view that is not a TextView.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void startListsTheSampleArticleWithoutAnUpdateDialog() throws Exception {
        MainActivity main = startMain();
        // A fresh start shows the sample titled "What is RSC ?", hides the empty-list smiley and
        // opens no dialog.
        assertEquals("What is RSC ?", text(row(main, SAMPLE), R.id.articleTitle));
        assertEquals(View.GONE, main.findViewById(R.id.smileyIV).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void addedArticleIsListedFirstWithTitleCountDateAndMood() throws Exception {
        MainActivity main = startMain();
        addArticle(main, LONG_TEXT);
        View first = row(main, LONG_TEXT);
        assertEquals(first, ((RecyclerView) main.findViewById(R.id.article_list)).getChildAt(0));
        // The title is the first 35 characters of the text, so "A walk through the old town at
        // dawn" without its comma, and the author field shows the length, 59.
        assertEquals(LONG_TEXT.substring(0, 35), text(first, R.id.articleTitle));
        assertEquals(String.valueOf(LONG_TEXT.length()), text(first, R.id.articleAuthor));
        assertEquals(MainActivity.currentDate() + ", ", text(first, R.id.articleDate));
        // With no mood picked, the row stores the mood "Cool" and its colour in one query result.
        assertEquals(Arrays.asList("Cool #D81B60"), column("SELECT articleAuthor || ' ' || articleColor FROM article_table WHERE articleDesc = '" + LONG_TEXT + "'"));
    }

    @Test
    public void savingEmptyTextStoresNothing() throws Exception {
        MainActivity main = startMain();
        addArticle(main, "");
        assertEquals(main.getString(R.string.empty_not_saved), toast());
        // Only the sample row remains.
        assertEquals(Arrays.asList("1"), column("SELECT count(*) FROM article_table"));
    }

    @Test
    public void pickedMoodTintsTheIconsAndMarksTheNextArticle() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.chooseAlias).performClick();
        RecyclerView moods = ShadowDialog.getLatestDialog().findViewById(R.id.avatars_list);
        // The dialog's list fills after a layout pass, so the test waits for children before
        // counting the seven moods.
        waitFor(() -> moods.getChildCount() > 0);
        assertEquals(7, moods.getAdapter().getItemCount());
        assertEquals("peaceful, calm", text(moods.getChildAt(1), R.id.moodName));
        moods.getChildAt(1).performClick();

        int blue = main.getColor(R.color.mood_blue);
        PorterDuffColorFilter tint = new PorterDuffColorFilter(blue, PorterDuff.Mode.SRC_ATOP);
        // Picking the mood at index 1 tints both icons with a SRC_ATOP filter of mood_blue.
        assertEquals(tint, ((ImageView) main.findViewById(R.id.profileIcon)).getColorFilter());
        assertEquals(tint, ((ImageView) main.findViewById(R.id.fab)).getColorFilter());
        addArticle(main, "Calm notes");
        row(main, "Calm notes");
        String stored = column("SELECT articleAuthor || ' ' || articleColor FROM article_table WHERE articleDesc = 'Calm notes'").get(0);
        assertTrue(stored, stored.startsWith("peaceful, calm #"));
        // The hex after '#' is parsed back into a colour, so the stored colour must equal the
        // tint.
        assertEquals(blue, Color.parseColor(stored.substring(stored.indexOf('#'))));
    }

    @Test
    public void moodChoosersRatingBarOpensTheStorePage() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.chooseAlias).performClick();
        View stars = ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar);
        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 5, 0));
        // Pops the intent most recently recorded by the shadow application.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.ixdelio.readercheckpoint", store.getDataString());
    }

    @Test
    public void moodIconOpensTheMoodDetails() throws Exception {
        MainActivity main = startMain();
        row(main, SAMPLE).findViewById(R.id.aliasLayout).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertEquals(main.getString(R.string.mood_text, "Cool"), text(details.getWindow().getDecorView(), R.id.moodText));
    }

    @Test
    public void pinMovesOneArticleIntoTheCardAndUnpinReturnsIt() throws Exception {
        MainActivity main = startMain();
        addArticle(main, LONG_TEXT);
        row(main, SAMPLE).findViewById(R.id.pinArticle).performClick();
        // Pinning updates the card later, so the test waits until the card's description starts
        // with the sample text.
        waitFor(() -> text(main.findViewById(R.id.pinnedLayout), R.id.pinnedArticleDesc).startsWith(SAMPLE));
        assertEquals("What is RSC ?", text(main.findViewById(R.id.pinnedLayout), R.id.pinnedArticleTitle));
        // Pinning a second article replaces the first, so afterwards exactly one row has isPinned
        // set.
        row(main, LONG_TEXT).findViewById(R.id.pinArticle).performClick();
        waitFor(() -> text(main.findViewById(R.id.pinnedLayout), R.id.pinnedArticleDesc).equals(LONG_TEXT));
        row(main, SAMPLE);
        assertEquals(Arrays.asList(LONG_TEXT), column("SELECT articleDesc FROM article_table WHERE isPinned"));

        // The card has its own aliasLayout and opens the same mood details dialog as a list row.
        main.findViewById(R.id.pinnedLayout).findViewById(R.id.aliasLayout).performClick();
        assertEquals(main.getString(R.string.mood_text, "Cool"), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.moodText));
        ShadowDialog.getLatestDialog().dismiss();

        // The card's pin button unpins, and no row keeps isPinned.
        main.findViewById(R.id.pinnedLayout).findViewById(R.id.pinArticle).performClick();
        row(main, LONG_TEXT);
        assertEquals(Collections.emptyList(), column("SELECT articleDesc FROM article_table WHERE isPinned"));
    }

    @Test
    public void deletingTheLastArticleShowsTheSmiley() throws Exception {
        MainActivity main = startMain();
        // Deleting the only article leaves zero rows and brings up the smiley.
        row(main, SAMPLE).findViewById(R.id.deleteArticle).performClick();
        waitFor(() -> main.findViewById(R.id.smileyIV).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("0"), column("SELECT count(*) FROM article_table"));
    }

    @Test
    public void savedArticlesSurviveARestartAndTheSampleIsAddedOnce() throws Exception {
        MainActivity main = startMain();
        addArticle(main, LONG_TEXT);
        row(main, LONG_TEXT);
        closeApp();
        MainActivity again = startMain();
        row(again, LONG_TEXT);
        // A count of 2 after the restart shows the saved article persisted and the sample was not
        // inserted again.
        assertEquals(Arrays.asList("2"), column("SELECT count(*) FROM article_table"));
    }

    @Test
    public void newerRemoteVersionAsksForTheUpdate() throws Exception {
        FirebaseRemoteConfig.publish(Collections.singletonMap("latest_app_version", 2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog appears only after startup work, hence the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Update", text(dialog, R.id.btnOK));
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(main.isFinishing());
        assertEquals("market://details?id=com.ixdelio.readercheckpoint",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // without a store app the page opens in the browser
        String page = "https://play.google.com/store/apps/details?id=com.ixdelio.readercheckpoint";
        installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), "com.example.browser", "Browser");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Clears the earlier dialog, so the wait below sees only the one from the second launch.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals(page, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancellingTheUpdateClosesTheApp() throws Exception {
        FirebaseRemoteConfig.publish(Collections.singletonMap("latest_app_version", 2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(main.isFinishing());
        // Cancel finishes the activity without starting anything.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void scrollingTheListMovesTheProgressAndSlidesThePinnedCard() throws Exception {
        MainActivity main = startMain();
        // Eight added articles plus the sample make nine rows, enough for the list to scroll.
        for (int i = 1; i <= 8; i++) addArticle(main, "Article number " + i);
        row(main, "Article number 8").findViewById(R.id.pinArticle).performClick();
        View card = main.findViewById(R.id.pinnedLayout);
        // At the top of the list the card rests at a translationY of its height plus 5.
        waitFor(() -> card.getTranslationY() == card.getHeight() + 5);

        RecyclerView list = main.findViewById(R.id.article_list);
        list.scrollBy(0, 5000);
        // A 5000 px scroll overshoots the end, so the progress stops at 100 and the card slides to
        // the negative offset.
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.scrollProgress)).getProgress());
        waitFor(() -> card.getTranslationY() == -(card.getHeight() + 5));
        list.scrollBy(0, -5000);
        // Scrolling back to the top returns the progress to 0 and the card to its resting offset.
        assertEquals(0, ((ProgressBar) main.findViewById(R.id.scrollProgress)).getProgress());
        waitFor(() -> card.getTranslationY() == card.getHeight() + 5);
    }
}
