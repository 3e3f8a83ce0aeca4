/*
 * Robolectric tests of the article detail screen, reached from the home list through MainActivity
 * as a person would reach it. Helpers select words in the article text and press the bookmark fab,
 * fill and save the dialog that links a value to the highlight, tap the highlight's clickable
 * span, and read the icon span that follows it. The tests check what reaches the database, the
 * intents the screen starts, and the local server, which also serves the zoma.to pages and the
 * published pages. AppTest's waitFor polls until asynchronous work such as Room writes, LiveData
 * updates, network fetches and smooth scrolls has finished.
 */
package com.ixdelio.readercheckpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

public class DetailTest extends AppTest {
    /**
     * SAMPLE is the opening text of the article the home screen starts with.
     */
    static final String SAMPLE = HomeTest.SAMPLE;

    static ArticleDetailActivity open(MainActivity main, String text) throws Exception {
        // The row click starts the detail screen, and follow builds it from that started intent.
        row(main, text).performClick();
        return follow();
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // One pointer at (1,1) with equal down and event times and no meta keys; enough for
        // handlers that look only at the action.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    static TextView desc(ArticleDetailActivity detail) {
        return detail.findViewById(R.id.article_desc);
    }

    static int bookmark(ArticleDetailActivity detail, String words) {
        return bookmark(detail, words, false);
    }

    /** Selects words in the text as a long press does, or dragging backwards, then taps the bookmark fab. */
    static int bookmark(ArticleDetailActivity detail, String words, boolean backwards) {
        TextView desc = desc(detail);
        // indexOf finds the first occurrence, so the words must be unique in the text for the
        // offsets to match.
        int start = desc.getText().toString().indexOf(words);
        Selection.setSelection((Spannable) desc.getText(), start, start + words.length());
        // The release is what makes the screen react to the selection and show the bookmark fab.
        touch(desc, MotionEvent.ACTION_UP);
        // the host's bare ACTION_UP is a tap that moves the cursor; after a long press the words stay selected
        if (backwards) Selection.setSelection((Spannable) desc.getText(), start + words.length(), start);
        else Selection.setSelection((Spannable) desc.getText(), start, start + words.length());
        assertTrue(detail.findViewById(R.id.bookmark_fab).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.bookmark_fab).performClick();
        // The start offset is returned so tests can build the expected highlight JSON, for example
        // {"start":start+11} for "note taking".
        return start;
    }

    static View wikiDialog() {
        // The value dialog is the most recently shown one; its views are found through its window.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void saveWiki(String value) {
        ((EditText) wikiDialog().findViewById(R.id.wikiDesc)).setText(value);
        wikiDialog().findViewById(R.id.saveWiki).performClick();
    }

    /** Taps the highlighted words, once their value is stored and has reached the screen. */
    static Intent tap(ArticleDetailActivity detail, String words) throws Exception {
        waitFor(() -> {
            // wikiModels is private, so it is read by reflection; it receives the stored value
            // once the saved row comes back through LiveData.
            List<WikiModel> shown = ReflectionHelpers.getField(detail, "wikiModels");
            return shown.stream().anyMatch(wiki -> wiki.getWikiName().equals(words));
        });
        int start = desc(detail).getText().toString().indexOf(words);
        // Takes the clickable span that covers the first character of the words.
        ClickableSpan[] spans = ((Spanned) desc(detail).getText()).getSpans(start, start + 1, ClickableSpan.class);
        spans[0].onClick(desc(detail));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The resource of the icon that follows the highlighted words. */
    static int icon(ArticleDetailActivity detail, String words) {
        int end = desc(detail).getText().toString().indexOf(words) + words.length();
        ImageSpan[] icons = ((Spanned) desc(detail).getText()).getSpans(end, end + 1, ImageSpan.class);
        // The icon is the last ImageSpan at the position just after the words; 0 means there is
        // none.
        return icons.length == 0 ? 0 : shadowOf(icons[icons.length - 1].getDrawable()).getCreatedFromResId();
    }

    static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    @Test
    public void readShowsTheArticleAndTogglesTheLights() throws Exception {
        MainActivity main = HomeTest.startMain();
        // Opens the article the home screen starts with.
        ArticleDetailActivity detail = open(main, SAMPLE);
        assertEquals("What is RSC ?", HomeTest.text(detail.getWindow().getDecorView(), R.id.article_title));
        assertTrue(desc(detail).getText().toString().startsWith(SAMPLE));
        assertEquals(1, ((Spanned) desc(detail).getText()).getSpans(0, desc(detail).length(), URLSpan.class).length);
        // The screen shows 1218 as the character count of the sample article.
        assertEquals("1218", HomeTest.text(detail.getWindow().getDecorView(), R.id.characterCount));
        assertEquals(MainActivity.currentDate(), HomeTest.text(detail.getWindow().getDecorView(), R.id.createdAt));
        assertEquals("Cool", HomeTest.text(detail.getWindow().getDecorView(), R.id.authorMood));
        // #D81B60 is the colour tied to the default Cool mood; both the mood icon filter and the
        // lights button use it.
        int mood = Color.parseColor("#D81B60");
        assertEquals(new PorterDuffColorFilter(mood, PorterDuff.Mode.SRC_ATOP), ((ImageView) detail.findViewById(R.id.authorIcon)).getColorFilter());
        MaterialButton lights = detail.findViewById(R.id.mat_button);
        assertEquals(mood, lights.getBackgroundTintList().getDefaultColor());

        // The button toggles the background between black and white and changes its label to
        // match.
        lights.performClick();
        assertEquals(Color.BLACK, ((ColorDrawable) detail.findViewById(R.id.wrapperLayout).getBackground()).getColor());
        assertEquals("LIGHTS ON", lights.getText().toString());
        lights.performClick();
        assertEquals(Color.WHITE, ((ColorDrawable) detail.findViewById(R.id.wrapperLayout).getBackground()).getColor());
        assertEquals("LIGHTS OFF", lights.getText().toString());

        addArticle(main, "Short note");
        // An article typed without a title gets its title view set to GONE.
        assertEquals(View.GONE, open(main, "Short note").findViewById(R.id.article_title).getVisibility());
    }

    @Test
    public void detailScreenCarriesItsBanner() throws Exception {
        ArticleDetailActivity detail = open(HomeTest.startMain(), SAMPLE);
        assertTrue(detail.findViewById(R.id.adView) instanceof AdView);
        assertTrue(detail.findViewById(R.id.adView).isShown());
    }

    @Test
    public void scrollPositionIsStoredAndRestored() throws Exception {
        MainActivity main = HomeTest.startMain();
        ArticleDetailActivity detail = open(main, SAMPLE);
        ScrollView scroll = detail.findViewById(R.id.scroll_layout);
        waitFor(() -> scroll.getChildAt(0).getBottom() > scroll.getHeight());
        // range is the furthest scroll the content allows: the child's bottom minus the viewport
        // height.
        int range = scroll.getChildAt(0).getBottom() - scroll.getHeight();
        touch(scroll, MotionEvent.ACTION_DOWN);
        scroll.scrollTo(0, range / 2);
        // Robolectric does not run frame work, so the scroll-changed listeners are fired by hand
        // to update the progress bar.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged"); // a frame's work, left out by the host
        // Integer arithmetic: with range 1001, range / 2 is 500 and 500 * 100 / 1001 gives 49.
        int percent = range / 2 * 100 / range;
        assertEquals(percent, ((ProgressBar) detail.findViewById(R.id.scrollProgress)).getProgress());
        touch(scroll, MotionEvent.ACTION_UP);
        // The checkpoint is written after the finger lifts, as the percentage text.
        waitFor(() -> column("SELECT checkpoint FROM article_table").equals(Arrays.asList(String.valueOf(percent))));

        detail.finish();
        ArticleListAdapter list = (ArticleListAdapter) ((RecyclerView) main.findViewById(R.id.article_list)).getAdapter();
        // Waits until the home list holds the stored checkpoint, so the reopened screen starts
        // from a row that carries it.
        waitFor(() -> ReflectionHelpers.<List<ArticleModel>>getField(list, "mArticles").get(0).getCheckpoint() != null);
        ArticleDetailActivity again = open(main, SAMPLE);
        ScrollView restored = again.findViewById(R.id.scroll_layout);
        Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            // Drawing a frame advances the smooth scroll to the stored position.
            again.getWindow().getDecorView().draw(new Canvas(frame)); // frames drive the smooth scroll
            // The restored position comes from a whole percentage, so it can miss by up to a
            // percent of range; with range 1001 the tolerance is 11.
            return Math.abs(restored.getScrollY() - range / 2) <= range / 100 + 1;
        });
        assertEquals(percent, ((ProgressBar) again.findViewById(R.id.scrollProgress)).getProgress());
    }

    @Test
    public void highlightIsStoredAndATimeValueSetsTheAlarm() throws Exception {
        // A fake clock app handles SET_ALARM, so the intent the tap starts resolves.
        installHandler(new Intent(AlarmClock.ACTION_SET_ALARM), "com.example.clock", "SetAlarm");
        ArticleDetailActivity detail = open(HomeTest.startMain(), SAMPLE);
        int length = desc(detail).length();
        int start = bookmark(detail, "note taking", true);
        // "note taking" is 11 characters; even when selected backwards, the stored form is start
        // first and start + 11 second.
        waitFor(() -> column("SELECT highlightPts FROM article_table").equals(Arrays.asList("{\"" + start + "\":" + (start + 11) + "}")));
        assertEquals("note taking", HomeTest.text(wikiDialog(), R.id.wikiName));
        // goOnline appears once the article has a highlight.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.goOnline).getVisibility());

        saveWiki("");
        // An empty value leaves the dialog open; "7:30" saves and closes it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        saveWiki("7:30");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> column("SELECT wikiName || '=' || wikiDesc FROM wiki_table").equals(Arrays.asList("note taking=7:30")));

        Intent alarm = tap(detail, "note taking");
        waitFor(() -> icon(detail, "note taking") == R.drawable.ic_lightbulb_24dp);
        // rebuilt twice, the text keeps its own link and one added space
        assertEquals(1, ((Spanned) desc(detail).getText()).getSpans(0, length, URLSpan.class).length);
        // After the value's icon is added the text has been rebuilt twice, yet it keeps only its
        // own URLSpan and is exactly one character longer.
        assertEquals(length + 1, desc(detail).length());
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        // The time value becomes the alarm's hour 7 and minutes 30.
        assertEquals(7, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(30, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
    }

    @Test
    public void tappingAHighlightFollowsItsValue() throws Exception {
        AddArticleTest.installApp("com.example.notes", "Notes");
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        // Gives the fake notes package a launcher activity, so a launch intent can be resolved for
        // it.
        packages().addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages().addIntentFilterForActivity(notes, launcher);
        ArticleDetailActivity detail = open(HomeTest.startMain(), SAMPLE);

        bookmark(detail, "note taking");
        saveWiki("com.example.notes");
        // An installed package value opens that app's launcher activity.
        assertEquals(notes, tap(detail, "note taking").getComponent());

        bookmark(detail, "pin important");
        saveWiki("https://example.org/pins");
        // A link value opens the link, and its icon becomes the link drawable.
        assertEquals("https://example.org/pins", tap(detail, "pin important").getDataString());
        waitFor(() -> icon(detail, "pin important") == R.drawable.ic_link_24dp);

        bookmark(detail, "bookmarks");
        saveWiki("com.example.missing");
        // A package that is not installed opens its store page through a market link.
        assertEquals("market://details?id=com.example.missing", tap(detail, "bookmarks").getDataString());

        bookmark(detail, "seamless");
        saveWiki("remember this");
        // Clears the latest dialog, so the dialog read below is the one the tap opens, showing the
        // plain text value.
        ShadowDialog.reset();
        tap(detail, "seamless");
        assertEquals("remember this", ((EditText) wikiDialog().findViewById(R.id.wikiDesc)).getText().toString());
    }

    @Test
    public void appPickerListsNewestFirstAndOffersDeeplinksWithTheirPages() throws Exception {
        File older = File.createTempFile("older", ".apk");
        File newer = File.createTempFile("newer", ".apk");
        older.setLastModified(1_000_000_000L);
        // Modified times 1,000,000,000 ms and 2,000,000,000 ms make Zomato's apk the newer one, so
        // it must be listed first.
        newer.setLastModified(2_000_000_000L);
        AddArticleTest.installApp("com.example.older", "Older");
        AddArticleTest.installApp("com.application.zomato", "Zomato");
        packages().getInternalMutablePackageInfo("com.example.older").applicationInfo.sourceDir = older.getPath();
        packages().getInternalMutablePackageInfo("com.application.zomato").applicationInfo.sourceDir = newer.getPath();
        startServer();
        byte[] image = Files.readAllBytes(new File("src/main/res/drawable/loveheart.png").toPath());
        // Requests to zoma.to reach this handler: paths ending in .png get the image, other paths
        // get a page whose meta tags hold a title, a description and an image link.
        server().createContext("/r/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("900542")) {
                // Closing without a response makes this one page's fetch fail.
                exchange.close(); // no answer: the fetch fails
                return;
            }
            String page = "<html><head><meta name=\"twitter:title\" content=\"Corner Cafe\">"
                    + "<meta property=\"og:description\" content=\"Dosa and coffee\">"
                    + "<meta property=\"og:image\" content=\"http://zoma.to/r/img.png\"></head></html>";
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? image : page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });

        ArticleDetailActivity detail = open(HomeTest.startMain(), SAMPLE);
        bookmark(detail, "note taking");
        wikiDialog().findViewById(R.id.pickApp).performClick();
        RecyclerView apps = wikiDialog().findViewById(R.id.apps_list);
        View zomato = row(apps, R.id.app_title, "Zomato");
        assertTrue(apps.indexOfChild(zomato) < apps.indexOfChild(row(apps, R.id.app_title, "Older")));
        zomato.performClick();
        assertEquals("com.application.zomato", ((EditText) wikiDialog().findViewById(R.id.wikiDesc)).getText().toString());
        RecyclerView deeplinks = wikiDialog().findViewById(R.id.deeplinks_list);
        assertEquals(View.VISIBLE, deeplinks.getVisibility());
        // Picking this package offers 11 deeplinks.
        assertEquals(11, deeplinks.getAdapter().getItemCount());
        waitFor(() -> deeplinks.getChildCount() > 0
                && HomeTest.text(deeplinks.getChildAt(0), R.id.deeplinkItem).equals("Corner Cafe")
                && ((ImageView) deeplinks.getChildAt(0).findViewById(R.id.deeplinkImg)).getDrawable() != null);
        assertEquals("Dosa and coffee", HomeTest.text(deeplinks.getChildAt(0), R.id.deeplinkDesc));
        // The page whose fetch failed shows its bare URL instead.
        waitFor(() -> HomeTest.text(deeplinks.getChildAt(1), R.id.deeplinkItem).equals("http://zoma.to/r/900542"));
        deeplinks.getChildAt(0).performClick();
        // Choosing a deeplink row puts its URL into the value field.
        assertEquals("http://zoma.to/r/900541", ((EditText) wikiDialog().findViewById(R.id.wikiDesc)).getText().toString());
    }

    @Test
    public void linkInTheSelectedWordsIsOffered() throws Exception {
        MainActivity main = HomeTest.startMain();
        addArticle(main, "Read https://example.org/guide today");
        ArticleDetailActivity detail = open(main, "Read https");
        bookmark(detail, "https://example.org/guide today");
        // The link inside the selection is filled in as the value, without the trailing " today",
        // and is listed first in links_list.
        assertEquals("https://example.org/guide", ((EditText) wikiDialog().findViewById(R.id.wikiDesc)).getText().toString());
        ListView links = wikiDialog().findViewById(R.id.links_list);
        assertEquals("https://example.org/guide", links.getAdapter().getItem(0));
    }

    @Test
    public void goOnlinePublishesThePageAndOffersItsLink() throws Exception {
        startServer();
        ArticleDetailActivity detail = open(HomeTest.startMain(), SAMPLE);
        bookmark(detail, "note taking");
        // Dismissing the value dialog uncovers the goOnline button added by the highlight.
        ShadowDialog.getLatestDialog().dismiss();
        detail.findViewById(R.id.goOnline).performClick();
        waitFor(() -> detail.findViewById(R.id.share_url_layout).getVisibility() == View.VISIBLE);
        // The page id the server answered is stored as onlineID, and the share URL is built from
        // it.
        String id = column("SELECT onlineID FROM article_table").get(0);
        String url = "http://reader-pages.example/web/index.php/" + id;
        assertEquals(url, HomeTest.text(detail.getWindow().getDecorView(), R.id.shareUrl));
        assertEquals(View.GONE, detail.findViewById(R.id.goOnline).getVisibility());

        // Tapping the share row opens a chooser wrapping a SEND of the URL; openUrl opens the URL
        // itself.
        detail.findViewById(R.id.share_url_layout).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(url, send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        detail.findViewById(R.id.openUrl).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // The published page, fetched from the local server, contains the article text.
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("RSC is a note taking app"));
    }

    @Test
    public void moodIconPushesTheTextToThePc() throws Exception {
        startServer();
        ArticleDetailActivity detail = open(HomeTest.startMain(), SAMPLE);
        detail.findViewById(R.id.authorIcon).performClick();
        // The mood icon starts a scan, and the article text is then pushed under the scanned key.
        scan(detail, "desk-5");
        waitFor(() -> "Success".equals(toast()));
        assertTrue(AddArticleTest.pushedUnder("desk-5").startsWith("{\"id\": \"RSC is a note taking app"));
    }

    @Test
    public void rateUsAnswerIsRememberedAcrossScreens() throws Exception {
        MainActivity main = HomeTest.startMain();
        main.getSharedPreferences(CommonUtils.MY_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("fetchSuccess", true).apply();
        open(main, SAMPLE);
        // The "sure" answer opens the app's store page.
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
        assertEquals("market://details?id=com.ixdelio.readercheckpoint",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        ShadowDialog.reset();
        start(AddarticleActivity.class, new Intent());
        // The answer is remembered, so the Add screen then shows no dialog at all.
        assertEquals(Collections.emptyList(), ShadowDialog.getShownDialogs());
    }
}
