/*
 * Shows one saved article with its reading progress and highlights, lets the reader attach a note
 * to each highlight, and can publish the article to a web service or push it to a scanned device.
 * onCreate reads the article from the launching intent, wires every listener, restores the saved
 * scroll percentage after layout, and schedules a span rebuild when highlights arrive with the
 * intent. Highlights live in highlightPts as start-to-end character offsets. Selecting text and
 * tapping the bookmark button adds one; updateHighlights then rebuilds the description's spans
 * from articleText and persists the map and checkpoint through the view model. enterWikiDataDialog
 * stores a note (a package name, a link or a time) under the highlighted words, and clicking a
 * highlight acts on that note's form.
 */
package com.ixdelio.readercheckpoint;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.AlarmClock;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ArticleDetailActivity extends AppCompatActivity  implements AppItemInteraction, DeeplinkInteraction {
    /**
     * Delay in milliseconds before the long-press runnable reads the selection. The runnable goes
     * through the handler, so it runs after the TextView has handled the same long press.
     */
    private static final long TEXT_LONG_PRESS_DELAY = 10;
    private static final String TAG = "ArticleDetailActivity";
    private TextView article_title, article_desc, characterCount, authorMood, createdAt, shareUrl;
    private RelativeLayout wrapperLayout;
    private ScrollView scrollView;
    private ImageButton authorIcon;
    private Button goOnline, openUrl;
    private LinearLayout share_url_layout;
    private FloatingActionButton bookmark_fab;
    private EditText wikiDesc;
    /**
     * Last computed scroll position as 0 to 100. The scroll listener sets it, and it is saved as
     * the checkpoint when a touch on the scroll view ends and whenever updateHighlights runs with
     * a nonzero value.
     */
    int scrollPercentage = 0;
    Typeface tf;
    SharedPreferences.Editor editor;
    private ArticleViewModel mArticleViewModel;
    private ProgressBar scrollProgress;
    private Typeface typeface, typeface1;
    private int oldScrollYPostion = 0;
    private AlertDialog alertDialog;
    private ArrayList<DeeplinkModel> deeplinkModels = new ArrayList<>();

    /**
     * Highlight ranges keyed by start offset with the end offset (exclusive) as value. Because the
     * start is the key, a new highlight that starts where an old one starts replaces the old end.
     */
    HashMap<Integer, Integer> highlightPts = new HashMap<>();

    /**
     * Selection bounds read by the long-press runnable and normalised by the bookmark button. -1
     * means nothing has been read yet.
     */
    int startHt = -1;
    int endHt = -1;
    /**
     * Database id of the shown article. -1 is kept only when there is no intent, and it blocks
     * loading wikis, restoring the checkpoint and saving notes.
     */
    int articleID = -1;
    final Handler handler = new Handler();

    /**
     * Saved scroll percentage as a decimal string, e.g. "40". The global layout listener parses it
     * to restore the position.
     */
    private String checkpoint = "";
    // The description as it was opened, with the link spans parsed from its HTML.
    private CharSequence articleText;
    private MaterialButton materialButton;
    private ProgressDialog progressDialog;
    private String onlineID;
    private ArrayList<WikiModel> wikiModels = new ArrayList<>();
    /**
     * Non-system installed apps, newest APK first, offered in the note dialog's app list.
     */
    ArrayList<ApplicationInfo> userApps = new ArrayList<>();
    /**
     * Number of highlights that came with the intent, or -1 when none came. updateHighlights
     * compares against it to decide whether anything new is worth publishing.
     */
    private int htPtsSize = -1;
    /**
     * Flags read once from preferences. rateRequested and rateDismissed record the rating dialog's
     * answer, and fetchSuccess records an earlier successful upload or sync.
     */
    boolean fetchSuccess, rateRequested, rateDismissed;
    SharedPreferences preferences;
    private RecyclerView apps_list, deeplinks_list;
    private Pattern pattern;
    private Matcher matcher;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences, ads, the deeplink catalogue and the app list are set up before any view is
        // bound. The lists must be filled before a note dialog can open.
        setContentView(R.layout.activity_articledetail);
        preferences = getSharedPreferences(CommonUtils.MY_PREFS_NAME, MODE_PRIVATE);
        editor = preferences.edit();
        fetchSuccess = preferences.getBoolean("fetchSuccess", false);
        rateRequested = preferences.getBoolean("rateRequested", false);
        rateDismissed = preferences.getBoolean("rateDismissed", false);
        // 24-hour time, e.g. "7:30" or "23:05"
        pattern = Pattern.compile("([01]?[0-9]|2[0-3]):[0-5][0-9]");
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        populateDeeplinks();
        refreshAppList();
        mArticleViewModel = new ViewModelProvider(this, new ArticleListFactory(this.getApplication())).get(ArticleViewModel.class);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/" + "marlboro.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/" + "digital.ttf");
        article_title = findViewById(R.id.article_title);
        shareUrl = findViewById(R.id.shareUrl);
        share_url_layout = findViewById(R.id.share_url_layout);
        article_desc = findViewById(R.id.article_desc);
        article_desc.setMovementMethod(LinkMovementMethod.getInstance());
        authorIcon = findViewById(R.id.authorIcon);
        characterCount = findViewById(R.id.characterCount);
        createdAt = findViewById(R.id.createdAt);
        authorMood = findViewById(R.id.authorMood);
        goOnline = findViewById(R.id.goOnline);
        openUrl = findViewById(R.id.openUrl);
        materialButton = findViewById(R.id.mat_button);
        characterCount.setTypeface(typeface1);
        article_title.setTypeface(typeface);
        article_desc.setTypeface(typeface);
        authorMood.setTypeface(typeface);
        createdAt.setTypeface(typeface);
        Intent receivedIntent = getIntent();
        if (receivedIntent != null) {
            String title = receivedIntent.getStringExtra("title");
            String desc = receivedIntent.getStringExtra("desc");
            String bgColor = receivedIntent.getStringExtra("authorColor");
            String charCount = receivedIntent.getStringExtra("characterCount");
            String articleHighlights = receivedIntent.getStringExtra("articleHighlights");
            String articleAuthor = receivedIntent.getStringExtra("articleAuthor");
            String articleDate = receivedIntent.getStringExtra("articleDate");
            // Highlights arrive as a JSON object produced by mapToString. The loaded size becomes
            // the baseline for the publish button.
            if (!TextUtils.isEmpty(articleHighlights)){
                highlightPts = stringToMap(articleHighlights);
                htPtsSize = highlightPts.size();
            }
            // A missing extra reads as 0, not -1, so an intent without an id still passes the
            // articleID checks below.
            articleID = receivedIntent.getIntExtra("articleID", 0);
            checkpoint = receivedIntent.getStringExtra("checkpoint");
            authorIcon.setColorFilter(Color.parseColor(bgColor));
            materialButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(bgColor)));
            if (!title.equals("")) {
                article_title.setText(title);
            } else {
                article_title.setVisibility(View.GONE);
            }
            // Only text containing "href" is parsed as HTML, which keeps its links clickable
            // through LinkMovementMethod. Other text is shown exactly as stored.
            if (desc.contains("href")) {
                article_desc.setText(Html.fromHtml(desc));
            } else {
                article_desc.setText(desc);
            }
            // articleText keeps the text as opened. updateHighlights always starts from this copy,
            // so old highlight spans and icons do not pile up across rebuilds.
            articleText = article_desc.getText();
            characterCount.setText(charCount);
            createdAt.setText(articleDate);
            authorMood.setText(articleAuthor);
        }

        if (articleID != -1){
            // Notes for this article are observed. wikiModels is replaced on every change, and the
            // click and icon lookups read it at the moment they run.
            mArticleViewModel.getAllWikis(articleID).observe(this, wikiData -> {
                if (wikiData != null){
                    wikiModels = new ArrayList<>(wikiData);
                }
            });
            // Once the article has a stored online id, the share row and the open button appear
            // with the web address built from it.
            mArticleViewModel.getOnlineID(articleID).observe(this, onlineID -> {
                if (onlineID != null && !TextUtils.isEmpty(onlineID)){
                this.onlineID = onlineID;
                shareUrl.setText("http://reader-pages.example/web/index.php/"+this.onlineID);
                share_url_layout.setVisibility(View.VISIBLE);
                openUrl.setVisibility(View.VISIBLE);
                }
            });
        }
        // Shares the displayed address as plain text through the system chooser.
        share_url_layout.setOnClickListener(view -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl.getText());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share"));
        });
        tf = Typeface.createFromAsset(getAssets(), "fonts/" + "customfont.ttf");
        wrapperLayout = findViewById(R.id.wrapperLayout);
        bookmark_fab = findViewById(R.id.bookmark_fab);
        scrollView = findViewById(R.id.scroll_layout);
        scrollProgress = findViewById(R.id.scrollProgress);
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        // The listener returns false so the TextView still runs its own long-press text selection.
        // The posted runnable then records the selection that the long press produced.
        article_desc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final TextView tv = (TextView)view;

                // Read the selection once the long press has selected text
                Runnable r = new Runnable() {
                    public void run() {
                        startHt = tv.getSelectionStart();
                        endHt = tv.getSelectionEnd();
                    }
                };
                handler.postDelayed(r, TEXT_LONG_PRESS_DELAY);


        return false;
            }
        });
        // Returns false so the TextView keeps handling the touch. The bookmark button is shown or
        // hidden only on ACTION_UP.
        article_desc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The bookmark button is toggled when the finger lifts and the selection is
                // settled.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (article_desc.hasSelection()) {
                        if (!bookmark_fab.isShown()){
                            bookmark_fab.show();
                        }
                    } else {
                        if (bookmark_fab.isShown()){
                            bookmark_fab.hide();
                        }
                    }
                }
                return false;
            }
        });

        // Opens the scan screen with the full description text. Request code 222 is matched in
        // onActivityResult, which pushes the text to the scanned key.
        authorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scanIntent = new Intent(ArticleDetailActivity.this,ScanAndSyncActivity.class);
                scanIntent.putExtra("push_details", article_desc.getText().toString());
                startActivityForResult(scanIntent, 222);
            }
        });
        // Fraction scrolled equals scrollY divided by the scrollable range, that is, content
        // bottom minus viewport height. For example, content bottom 3000, viewport 1000 and
        // scrollY 500 give 500 / 2000 = 0.25, shown as 25.
        vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                double contentHeight = scrollView.getChildAt(0).getBottom();
                double windowHeight = scrollView.getHeight();
                double scrolledY = scrollView.getScrollY();
                double percentY = scrolledY / (contentHeight - windowHeight);
                scrollProgress.setProgress((int)(percentY * 100) );
                scrollPercentage = (int)(percentY * 100);
                oldScrollYPostion = scrollView.getScrollY();
            }
        });
        // Returns false so the scroll view still scrolls. The percentage is saved as the
        // checkpoint when the finger lifts or the gesture is cancelled, not on every scroll step.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("SCROLL","ACTION_DOWN");
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_SCROLL:
                        Log.e("SCROLL","ACTION_SCROLL");
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.e("SCROLL","SCROLL_STOP");
                        mArticleViewModel.updateCheckpoint(String.valueOf(scrollPercentage),articleID);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Log.e("SCROLL","SCROLL_STOP");
                        mArticleViewModel.updateCheckpoint(String.valueOf(scrollPercentage),articleID);
                        break;
                }
                return false;
            }
        });
        // Restores the saved position once. The listener unregisters itself only when there is a
        // checkpoint and an article id; otherwise it stays registered and rechecks on each layout.
        // For example, checkpoint 40 with content bottom 3000 and viewport 1000 scrolls to 2000 ×
        // 0.4 = 800.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!TextUtils.isEmpty(checkpoint) && articleID != -1){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    scrollProgress.setProgress(Integer.parseInt(checkpoint));
                    double contentHeight = scrollView.getChildAt(0).getBottom();
                    double windowHeight = scrollView.getHeight();
                    double percentY = (Integer.parseInt(checkpoint) /100D);
                    double scrolledY = (contentHeight - windowHeight) * percentY;
                    scrollView.smoothScrollTo(0, (int)scrolledY);
                }
            }
        });
        // Toggles the page between black and white, but only when the wrapper's background is a
        // plain color. Any other drawable leaves it unchanged.
        materialButton.setOnClickListener(view -> {
            Drawable viewBg = wrapperLayout.getBackground();
            if (viewBg instanceof ColorDrawable) {
                @ColorInt int colorCode = ((ColorDrawable) viewBg).getColor();
                if (colorCode == Color.BLACK) {
                    wrapperLayout.setBackgroundColor(Color.WHITE);
                    materialButton.setText("LIGHTS OFF");
                } else {
                    wrapperLayout.setBackgroundColor(Color.BLACK);
                    materialButton.setText("LIGHTS ON");
                }
            }
        });
        // A new highlight is the current selection, stored once in highlightPts. The spans are
        // then rebuilt, and the note dialog opens for the selected words. If exactly one link sits
        // inside the selection, it is prefilled as the note; otherwise the dialog falls back to
        // any existing note under that name.
        bookmark_fab.setOnClickListener(view -> {
            int selectionStart = article_desc.getSelectionStart();
            int selectionEnd = article_desc.getSelectionEnd();
            startHt = Math.min(selectionStart, selectionEnd);
            endHt = Math.max(selectionStart, selectionEnd);
            // getSelectionStart and getSelectionEnd return -1 when there is no selection; a
            // selection dragged backwards starts after its end.
            if (startHt == -1 || endHt == -1)
                return;
            if (bookmark_fab.isShown()){
                bookmark_fab.hide();
            }
            highlightPts.put(startHt, endHt);
            updateHighlights();
            showCustomToast("Bookmarked!");
            List<String> links = pullLinks(article_desc.getText().subSequence(startHt, endHt).toString());
            if (links.size() == 1) enterWikiDataDialog(article_desc.getText().subSequence(startHt, endHt).toString(),links.get(0));
            else enterWikiDataDialog(article_desc.getText().subSequence(startHt, endHt).toString(),null);
        });
        // Opens the published page in a browser, only after an online id is known.
        openUrl.setOnClickListener(view -> {
            if (onlineID != null && !onlineID.equalsIgnoreCase("")){
            String goOnlineUrl = "http://reader-pages.example/web/index.php/"+onlineID;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(goOnlineUrl));
            startActivity(i);
            }
        });
        // Rebuilding spans for highlights that came with the intent is posted 100 ms later on the
        // main handler instead of running inside onCreate.
        if (highlightPts.size() > 0){
            Runnable r = new Runnable() {
                public void run() {
                    updateHighlights();
                }
            };

            handler.postDelayed(r, 100);
        }
        // The loading dialog created here is dismissed by both callbacks in sendDocOnline.
        goOnline.setOnClickListener(view -> {
            progressDialog = CommonUtils.showLoadingDialog(ArticleDetailActivity.this);
           sendDocOnline();
        });
        // The rating prompt appears only after some upload or sync has succeeded, and only until
        // the user answers it once either way.
        if (!rateRequested && !rateDismissed && fetchSuccess) rateUsdialog();
    }

    /**
     * Builds and shows the rating dialog. Yes records rateRequested and opens the store page, and
     * No records rateDismissed; either answer stops the prompt for good. Closing by touching
     * outside records nothing, so it returns on the next open.
     */
    private void rateUsdialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,R.style.DialogSlideAnim);
        View view = getLayoutInflater().inflate(R.layout.rate_us_dialog, null);
        dialogBuilder.setView(view);
        alertDialog = dialogBuilder.create();
        AppCompatTextView sureBtn = view.findViewById(R.id.sureBtn);
        AppCompatTextView noBtn = view.findViewById(R.id.noBtn);
        sureBtn.setOnClickListener(v -> {
            editor.putBoolean("rateRequested", true);
            editor.apply();
            alertDialog.dismiss();
            CommonUtils.openStorePage(ArticleDetailActivity.this);
        });
        noBtn.setOnClickListener(v -> {
            editor.putBoolean("rateDismissed", true);
            editor.apply();
            alertDialog.dismiss();
        });
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.show();
    }

    /**
     * Asks an alarm app to create an alarm. When no installed activity handles ACTION_SET_ALARM,
     * nothing happens.
     */
    public void createAlarm(String message, int hour, int minutes) {
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM)
                .putExtra(AlarmClock.EXTRA_MESSAGE, message)
                .putExtra(AlarmClock.EXTRA_HOUR, hour)
                .putExtra(AlarmClock.EXTRA_MINUTES, minutes);

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
    /**
     * True only when the whole string is a 24-hour time such as "7:30". Partial matches inside
     * longer text fail because matches() spans the full input.
     */
    public boolean validate(final String time) {
        matcher = pattern.matcher(time);
        return matcher.matches();
    }

    /**
     * Publishes the article. It posts the highlights as JSON, the trimmed description text and the
     * notes as JSON. On a successful response, the returned "id" has one leading and one trailing
     * quote stripped and is stored for this article, publishing is swapped for opening, and
     * fetchSuccess is persisted. A non-successful HTTP response only closes the loading dialog.
     */
    private void sendDocOnline() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://reader-pages.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        RequestInterface service = retrofit.create(RequestInterface.class); 
        String strHighlights = mapToString(highlightPts);
        String strDesc = article_desc.getText().toString().trim();
        String strWikis = new Gson().toJson(wikiModels);
        Call<JsonObject> call = service.goOnline(strHighlights,strDesc,strWikis);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    String onlineID = response.body().get("id").getAsString().replaceAll("^\"|\"$", "");
                    mArticleViewModel.setOnlineID(onlineID,articleID);
                    goOnline.setVisibility(View.GONE);
                    openUrl.setVisibility(View.VISIBLE);
                    editor.putBoolean("fetchSuccess",true);
                    editor.apply();
                    Toast.makeText(ArticleDetailActivity.this, "Success", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(ArticleDetailActivity.this, "Failure", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Collects apps without FLAG_SYSTEM and sorts them by the last-modified time of each APK file,
     * so recently installed or updated apps come first.
     */
    private void refreshAppList() {
        PackageManager p = this.getPackageManager();
        List<ApplicationInfo> packages = p.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : packages) {
            if (isSystemPackage(app)){
                continue;
            }
            userApps.add(app);
        }
        // Most recently installed or updated apps first
        Collections.sort(userApps, new Comparator< ApplicationInfo >() {
            final DateFormat f = new SimpleDateFormat("dd/MM/yyyy '@'hh:mm a");

            @Override
            public int compare(ApplicationInfo object1, ApplicationInfo object2) {
                String apk1 = object1.sourceDir;
                String apk2 = object2.sourceDir;
                Date lastMod1 = new Date(new File(apk1).lastModified());
                Date lastMod2 = new Date(new File(apk2).lastModified());
                return lastMod2.compareTo(lastMod1);
            }

        });
    }

    /**
     * True when the app is flagged as part of the system image.
     */
    private boolean isSystemPackage(ApplicationInfo applicationInfo) {
        return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Rebuilds the description's spans from the text as it was opened, keeping its own links. Each
     * highlight becomes clickable and gets an icon, then the highlights and checkpoint are
     * persisted.
     */
    private void updateHighlights() {

        // An empty description gets no spans, but the highlights and checkpoint below are still
        // saved.
        if (!TextUtils.isEmpty(article_desc.getText())) {
            PackageManager pm = getPackageManager();
            // The extra space makes sure a character exists after a highlight that ends the text,
            // since the icon span covers that one character. It is added once, to the text as
            // opened.
            Spannable spannableStr = new SpannableStringBuilder(articleText).append(" ");
            for (HashMap.Entry<Integer, Integer> entry : highlightPts.entrySet()) {
                // Each click finds its own range by asking the displayed text where this span
                // sits, then takes the note whose name matches those words ignoring case. The last
                // match wins, and no match leaves the note empty.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        String wikiData = "";
                        TextView wikiText = (TextView) view;
                        Spanned m = (Spanned) wikiText.getText();
                        int start = m.getSpanStart(this);
                        int end = m.getSpanEnd(this);
                        for (WikiModel wiki : wikiModels){
                            if (wiki.getWikiName().equalsIgnoreCase(wikiText.getText().subSequence(start, end) + "")){
                                wikiData = wiki.getWikiDesc();
                            }
                        }
                        // Wiki data may hold a package name, a link or an alarm time
                        if (wikiData.startsWith("com.")){
                            Intent launchIntent = pm.getLaunchIntentForPackage(wikiData);
                            try {
                                startActivity(launchIntent);
                            }catch (ActivityNotFoundException e){
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + wikiData)));
                            }catch (NullPointerException e){
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+wikiData)));
                            }
                        }else if (wikiData.startsWith("http://") || wikiData.startsWith("https://")){
                            // A link note opens only when exactly one link is found in it.
                            List<String> links = pullLinks(wikiData);
                            if (links.size() == 1){
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(0)));
                                startActivity(intent);
                            }
                        }else {
                            // A time note such as "23:05" splits into hour 23 and minute 5 for the
                            // alarm. Any other note, including an empty one, reopens the note
                            // dialog for the words.
                            if (validate(wikiData)){
                                String[] items = wikiData.split(":");
                                createAlarm("test alarm",Integer.parseInt(items[0]),Integer.parseInt(items[1]));
                            }else
                                enterWikiDataDialog(wikiText.getText().subSequence(start, end).toString(),null);
                        }
                    }
                };
                // Exclusive on both sides, so text typed at either edge does not join the
                // clickable range.
                spannableStr.setSpan(clickableSpan, entry.getKey(), entry.getValue(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Characters are read from the displayed text, which differs from articleText only
                // by the trailing space, so the offsets pick the same words.
                String wikiName = article_desc.getText().subSequence(entry.getKey(),entry.getValue())+"";
                String wikiDesc = null;
                for (WikiModel wiki : wikiModels){
                    if (wiki.getWikiName().equalsIgnoreCase(wikiName)){
                        wikiDesc = wiki.getWikiDesc();
                    }
                }
                // Icons are drawn only for highlights ending after offset 3. The icon replaces the
                // one character at the end offset, e.g. highlight 40 to 50 puts its icon over
                // character 50. An app note shows that app's icon, or no icon if the package is
                // unknown. A link shows the link icon, and anything else, including no note, shows
                // the bulb icon.
                if (entry.getValue() > 3) {
                    if (!TextUtils.isEmpty(wikiDesc)){
                        if (wikiDesc.startsWith("com.")){
                            Drawable drawable = null;
                            try {
                                drawable = getPackageManager().getApplicationIcon(wikiDesc);
                                drawable.setBounds(0, 0, 40, 40);
                                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                                spannableStr.setSpan(span, entry.getValue(), entry.getValue() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }else if (wikiDesc.startsWith("http://") || wikiDesc.startsWith("https://")){
                            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_link_24dp);

                            drawable.setBounds(0, 0, 40, 40);
                            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                            spannableStr.setSpan(span, entry.getValue(), entry.getValue() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }else{
                            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_lightbulb_24dp);

                            drawable.setBounds(0, 0, 40, 40);
                            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                            spannableStr.setSpan(span, entry.getValue(), entry.getValue() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }else{
                        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_lightbulb_24dp);

                        drawable.setBounds(0, 0, 40, 40);
                        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                        spannableStr.setSpan(span, entry.getValue(), entry.getValue() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            // setTextKeepState swaps in the new spans while keeping the selection and scroll state
            // of the view.
            article_desc.setTextKeepState(spannableStr);
        }

        // Highlights are saved only when there are some. The checkpoint is saved only when it is
        // nonzero, so a reader at the very top does not overwrite an earlier position.
        if (highlightPts != null && highlightPts.size() > 0)
            mArticleViewModel.updateHighlights(mapToString(highlightPts),articleID);
        if (scrollPercentage != 0)
            mArticleViewModel.updateCheckpoint(String.valueOf(scrollPercentage),articleID);
        // Publishing is offered only when there are more highlights than were loaded. For example,
        // 2 loaded and 1 added gives 3 > 2, so it shows; with none loaded the baseline is -1, so
        // any highlight shows it.
        if (highlightPts.size() > htPtsSize) goOnline.setVisibility(View.VISIBLE); else goOnline.setVisibility(View.GONE);
    }
    public ArrayList<String> pullLinks(String text) {
        ArrayList<String> links = new ArrayList<>();

        String regex = "\\(?\\b(https?://|www[.]|ftp://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            String urlStr = m.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")"))
            {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            links.add(urlStr);
        }

        return links;
    }

    /**
     * Builds a new note dialog on each call and points the apps_list, deeplinks_list and wikiDesc
     * fields at its views. onAppSelected and onDeeplinkSelected therefore write into the latest
     * dialog. The note is prefilled from url when given, otherwise from the last stored note whose
     * name matches wikiName ignoring case.
     */
    private void enterWikiDataDialog(String wikiName,String url) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,R.style.DialogSlideAnim);
        View view = getLayoutInflater().inflate(R.layout.enter_wiki_dialog, null);
        dialogBuilder.setView(view);
        AppCompatTextView wikiNameView = view.findViewById(R.id.wikiName);
        ImageView pickApp = view.findViewById(R.id.pickApp);
        ImageButton closeBtn = view.findViewById(R.id.btnClose);
        ListView linksList = view.findViewById(R.id.links_list);
        apps_list = view.findViewById(R.id.apps_list);
        deeplinks_list = view.findViewById(R.id.deeplinks_list);
        apps_list.setLayoutManager(new LinearLayoutManager(this));
        deeplinks_list.setLayoutManager(new LinearLayoutManager(this));
        wikiDesc = view.findViewById(R.id.wikiDesc);
        wikiNameView.setText(wikiName);
        if (bookmark_fab.isShown()){
            bookmark_fab.hide();
        }
        ImageView saveWiki = view.findViewById(R.id.saveWiki);
        AppsListAdapter adapter = new AppsListAdapter(ArticleDetailActivity.this,userApps,this);
        apps_list.setAdapter(adapter);
        if (url != null){
            wikiDesc.setText(url);
        }else {
            for (WikiModel wiki : wikiModels){
                if (wiki.getWikiName().equalsIgnoreCase(wikiName)){
                    wikiDesc.setText(wiki.getWikiDesc());
                }
            }
        }
        closeBtn.setOnClickListener(view1 -> alertDialog.dismiss());
        // Touching the note field hides the app list, and the pick button shows it again. The
        // listener returns false so the field still gets focus and the cursor.
        wikiDesc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (apps_list.getVisibility() == View.VISIBLE){
                    apps_list.setVisibility(View.GONE);
                }
                return false;
            }
        });
        pickApp.setOnClickListener(view12 -> {
            apps_list.setVisibility(View.VISIBLE);
        });
        // Links found in the prefilled note are listed below it. An empty or link-free note leaves
        // the list without an adapter.
        if (!TextUtils.isEmpty(wikiDesc.getText())){
            List<String> links = pullLinks(wikiDesc.getText().toString());
            if (links.size() > 0)
            linksList.setAdapter(new ArrayAdapter<>(this,R.layout.custom_layout,links));
        }
        // Saving needs an article id, a name and a note. Inserting a note with a name already
        // present is left to the view model. The span rebuild runs 100 ms later and uses whatever
        // wikiModels holds by then.
        saveWiki.setOnClickListener(view13 -> {
            if (articleID == -1 || TextUtils.isEmpty(wikiName) || TextUtils.isEmpty(wikiDesc.getText())) return;
            WikiModel wiki = new WikiModel(wikiName,wikiDesc.getText().toString(),articleID);
            mArticleViewModel.insertWiki(wiki);
            alertDialog.dismiss();
            CommonUtils.showCustomToast(ArticleDetailActivity.this, "Wiki Data Added!");
            Runnable r = new Runnable() {
                public void run() {
                    updateHighlights();
                }
            };
            handler.postDelayed(r, 100);
        });
        // alertDialog is shared with the rating dialog. The close button dismisses whichever
        // dialog the field refers to when it is pressed.
        alertDialog = dialogBuilder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        alertDialog.setCanceledOnTouchOutside(false);

        // A freshly created dialog is not showing yet, so this branch shows it.
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        } else {
            alertDialog.dismiss();
        }
    }

    /**
     * Serialises the highlight map with Gson, so integer keys become JSON strings, e.g. {22=30}
     * becomes {"22":30}. Returns null for a null map.
     */
    public String mapToString(HashMap<Integer, Integer> map) {
        if (map == null)
            return null;

        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<Integer, Integer>>() {}.getType();
        return gson.toJson(map, type);
    }

    /**
     * Inverse of mapToString: parses a JSON object back into start-to-end offsets, or returns null
     * for null input.
     */
    public HashMap<Integer, Integer> stringToMap(String mapString) {
        if (mapString == null)
            return null;

        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<Integer, Integer>>() {}.getType();
        return gson.fromJson(mapString, type);
    }
    /**
     * Adds four fixed ranges to highlightPts, replacing the end of any existing highlight with the
     * same start.
     */
    private void populateHighlights() {
        highlightPts.put(22,30);
        highlightPts.put(72,80);
        highlightPts.put(150,156);
        highlightPts.put(200,210);
    }

    /**
     * Shows a centred toast with large orange text and the custom font when the toast exposes its
     * view.
     */
    private void showCustomToast(String toastMessage){
        Toast toast = Toast.makeText(ArticleDetailActivity.this,toastMessage, Toast.LENGTH_SHORT);
        View toastView = toast.getView(); // This'll return the default View of the Toast.
        // A text toast has no view of its own when the app targets API 30 or later; it shows plain.
        if (toastView == null) {
            toast.show();
            return;
        }

        TextView toastMessage1 = toastView.findViewById(android.R.id.message);
        toastMessage1.setTextColor(getColor(R.color.orange));
        toast.getView().getBackground().setColorFilter(getResources().getColor(android.R.color.transparent), PorterDuff.Mode.SRC_IN);
        toastMessage1.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
        if (tf != null)
            toastMessage1.setTypeface(tf);
        toast.setGravity(Gravity.CENTER, 0,0);
        toast.show();
    }

    @Override
    public void onAppSelected(String packageName, String appName) {
        // Food delivery apps offer a list of restaurant links to pick from
        if (appName.equalsIgnoreCase("Swiggy") || appName.equalsIgnoreCase("Uber Eats") || appName.equalsIgnoreCase("Zomato")){
            ArrayList<DeeplinkModel> options = new ArrayList<>();
            for (DeeplinkModel dl : deeplinkModels){
                if (dl.getAppName().equalsIgnoreCase(appName))
                    options.add(dl);
            }
            wikiDesc.setText(packageName);
            apps_list.setVisibility(View.GONE);
            // For these three apps the curated links are offered in place of the app list; the
            // app's own package is still prefilled.
            DeeplinkListAdapter dlAdapter = new DeeplinkListAdapter(options,this,this);
            deeplinks_list.setAdapter(dlAdapter);
            deeplinks_list.setVisibility(View.VISIBLE);
        }
        else if (wikiDesc != null && apps_list != null){
            wikiDesc.setText(packageName);
            apps_list.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeeplinkSelected(String deeplink) {
        if (wikiDesc != null && apps_list != null){
            wikiDesc.setText(deeplink);
            deeplinks_list.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null)
            if (requestCode == 222){
                String scanKey = intent.getStringExtra("key");
                String pushDetails = intent.getStringExtra("push_details");
                if (!TextUtils.isEmpty(scanKey) && !TextUtils.isEmpty(pushDetails)){
                    progressDialog = CommonUtils.showLoadingDialog(ArticleDetailActivity.this);
                    updateBarcodeData(pushDetails,scanKey);
                }
            }
    }

    /**
     * Sends the text and the scanned key, reading the reply as a plain string. A successful
     * response sets fetchSuccess, which can later trigger the rating prompt.
     */
    private void updateBarcodeData(String pushDetails, String scanKey) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://reader-pages.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        RequestInterface service = retrofit.create(RequestInterface.class);

        Call<String> call = service.updatePushDetails(pushDetails,scanKey);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    editor.putBoolean("fetchSuccess",true);
                    editor.apply();
                    Toast.makeText(ArticleDetailActivity.this, "Success", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(ArticleDetailActivity.this, "Failure", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Fixed link catalogue used by onAppSelected: ten entries for the first app and four for the
     * second. The third app gets one base link, then the loop appends the next ten consecutive
     * numbers, eleven in all.
     */
    private void populateDeeplinks() {
        deeplinkModels.add(new DeeplinkModel("swiggy","https://www.swiggy.com/restaurants/ashok-bhavan-thevera-thevera-junction-panampilly-nagar-kochi-78318"));
        deeplinkModels.add(new DeeplinkModel("swiggy","https://www.swiggy.com/restaurants/hotel-aryaas-park-avenue-mig-housing-society-panampilly-nagar-kochi-78317"));
        deeplinkModels.add(new DeeplinkModel("swiggy","https://www.swiggy.com/restaurants/aavi-mg-road-mg-road-panampilly-nagar-kochi-230770"));
        deeplinkModels.add(new DeeplinkModel("swiggy","https://www.swiggy.com/restaurants/clebsto-real-milk-icecreams-mg-road-panampilly-nagar-kochi-219603"));
        deeplinkModels.add(new DeeplinkModel("swiggy","https://www.swiggy.com/restaurants/udupi-vasant-mahal-hotel-pure-veg-thoppumpady-fort-kochi-kochi-111120"));
        deeplinkModels.add(new DeeplinkModel("swiggy","https://www.swiggy.com/restaurants/east-india-street-cafe-fort-kochi-kochi-112042"));
        deeplinkModels.add(new DeeplinkModel("swiggy","https://www.swiggy.com/restaurants/cane-home-near-kumar-petrol-pump-chullickal-fort-kochi-kochi-84924"));
        deeplinkModels.add(new DeeplinkModel("swiggy","https://www.swiggy.com/restaurants/donut-factory-panampilly-nagar-kochi-57934"));
        deeplinkModels.add(new DeeplinkModel("swiggy","https://www.swiggy.com/restaurants/mash-restocafe-hb-55-4th-cross-road-opp-ddrc-lab-panampilly-nagar-kochi-99738"));
        deeplinkModels.add(new DeeplinkModel("swiggy","https://www.swiggy.com/restaurants/chicking-thopumpady-fort-kochi-kochi-64001"));
        deeplinkModels.add(new DeeplinkModel("Uber Eats","https://www.ubereats.com/en-IN/kochi/food-delivery/red-bubble/BnPQOp_kQHSxV5GC76okhg/"));
        deeplinkModels.add(new DeeplinkModel("Uber Eats","https://www.ubereats.com/en-IN/kochi/food-delivery/burger-spot-kalamassery/k85bhazTQfivhNt8W_gYfw/"));
        deeplinkModels.add(new DeeplinkModel("Uber Eats","https://www.ubereats.com/en-IN/kochi/food-delivery/haji-ali/ioDJnBnJQOKHuvZuLfxk2w/"));
        deeplinkModels.add(new DeeplinkModel("Uber Eats","https://www.ubereats.com/en-IN/kochi/food-delivery/kofta-cafe/WGxovg0XRFaTkIDYIPoAdw/"));
        deeplinkModels.add(new DeeplinkModel("zomato","http://zoma.to/r/900541"));
        int i = 900541;
        for (int k = 0; k < 10; k++) {
            i++;
            deeplinkModels.add(new DeeplinkModel("zomato","http://zoma.to/r/"+i));
        }
    }

    // We need this because Android restricts Network access on the main thread
    private class FetchWebsiteData extends AsyncTask<Void, Void, Void> {

        String websiteTitle;
        String websiteDescription;
        String imgurl;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CommonUtils.showLoadingDialog(ArticleDetailActivity.this);
        }

        protected Void doInBackground(Void... params) {
            // ignoreHttpErrors lets error pages be parsed too. Any IOException leaves the fields
            // null.
            try {
                Document document = Jsoup.connect("http://zoma.to/r/900541")
                        .ignoreHttpErrors(true).followRedirects(true).timeout(60000)
                        .userAgent("Mozilla").get();

                websiteTitle = document.title();
                websiteDescription = document.select("meta[property=og:description]").attr("content");
                String url = null;
                Elements media = document.select("meta[property=og:image]");
                Log.e(TAG, "doInBackground: " );
                if (media != null && media.first() != null) {
                    imgurl = media.first().attr("content");
                    System.out.println("src :<<<------>>> " + url);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
        }
    }


    /**
     * On text selection, rewrites the whole TextView as HTML with the selected part in strong
     * tags, and returns false so no action mode starts.
     */
    class CallbackListener implements ActionMode.Callback
    {
        private TextView tv;
        private String strongS = "<strong>";
        private String strongE = "</strong>";

        public CallbackListener(TextView tv)
        {
            this.tv = tv;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            int start = tv.getSelectionStart();
            int end = tv.getSelectionEnd();

            // A selection of 0 to 0 means nothing is selected, and the text is left as it is.
            if(start == 0 && end == 0)
            {return false;}

            String currentText = tv.getText().toString();
            String before = currentText.substring(0, start);
            String middle = currentText.substring(start, end);
            String after = currentText.substring(end, currentText.length());

            // For text "abcdef" with selection 2 to 4 this gives "ab<strong>cd</strong>ef", so
            // only the latest selection is bold.
            String markedText = makeItStrong(before, after, middle);

            tv.setText(Html.fromHtml(markedText));

            return false;
        }

        /**
         * Strong tags are stripped from the text before and after the selection but not from the
         * selected part.
         */
        private String makeItStrong(String before, String after, String middle)
        {
            before = cleanTags(before, strongS, strongE);

            return before + strongS + middle + strongE + cleanTags(after, strongS, strongE);
        }

        /**
         * Removes every occurrence of each tag from txt.
         */
        private String cleanTags(String txt, String ... tags)
        {
            for(String tag : tags)
            {
                txt = txt.replace(tag, "");
            }
            return txt;
        }

        @Override
        public void onDestroyActionMode (ActionMode mode)
        { }

        @Override
        public boolean onPrepareActionMode (ActionMode mode, Menu menu)
        { return false; }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        { return true; }
    }
}
