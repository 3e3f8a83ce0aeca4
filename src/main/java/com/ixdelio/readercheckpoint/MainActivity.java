/*
 * Lists saved articles from an ArticleViewModel, moving the pinned one into an animated card above
 * the list, and lets the user pick a mood alias whose tint colours the profile icon and add
 * button. New articles come back from AddarticleActivity through onActivityResult and are stored
 * with the current alias, a date and, when present, highlight points and linked WikiModel rows.
 * Adapter callbacks through AliasInteraction and ArticlesInteraction go to the view model or to
 * dialogs. At start a Remote Config version is fetched, and a higher value than the installed code
 * shows a blocking update dialog.
 */
package com.ixdelio.readercheckpoint;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.AlarmClock;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity implements AliasInteraction, ArticlesInteraction {
    /**
     * Request code given to startActivityForResult for AddarticleActivity; onActivityResult saves
     * an article only when the result carries this code together with RESULT_OK.
     */
    public static final int NEW_WORD_ACTIVITY_REQUEST_CODE = 1;
    private ArticleViewModel mArticleViewModel;
    private ArrayList<ArticleModel> articles = new ArrayList<>();
    private ArrayList<AliasModel> aliasModels = new ArrayList<>();

    /**
     * Article shown in the pinned card, or null when none; the LiveData observer sets it, the
     * unpin button clears it, and it gates clicks on the card and alias row and the scroll-driven
     * hide and show animation.
     */
    private ArticleModel pinnedArticle;
    private LinearLayout aliasLayout;
    private RelativeLayout chooseAlias;
    private AppCompatTextView pinArticle;
    /**
     * Holds whichever dialog showAliasSelection or showForceUpdateDialog created most recently;
     * onAliasSelected and the update dialog buttons dismiss through this field.
     */
    private AlertDialog alertDialog;
    private AppCompatImageView profileIcon;
    private ProgressBar scrollProgress;
    /**
     * Last rounded scroll percentage, written on every scroll event.
     */
    private int maxScroll = 0;
    FloatingActionButton fab;
    private CardView pinnedLayout;
    private AppCompatTextView pinnedArticleTitle, pinnedArticleDesc, articleLength, articleDate;
    /**
     * typeface is applied to the pinned title and description, typeface1 to the pinned length
     * text.
     */
    private Typeface typeface, typeface1;
    private RecyclerView article_list;
    LottieAnimationView smileyIV;
    /**
     * Defaults handed to Remote Config so the version key resolves to the installed version code
     * until a fetch is activated.
     */
    private HashMap<String, Object> firebaseDefaults;
    private FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    private String LATEST_APP_VERSION_KEY = "latest_app_version";
    private AppsListAdapter appItemAdapter;
    List<UsageStats> queryUsageStats;
    UsageStatsManager mUsageStatsManager;
    /**
     * Alias stamped on newly saved articles; starts as a fixed default and is replaced by
     * onAliasSelected, and its tint must be a string Color.parseColor accepts.
     */
    private AliasModel aliasModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Started first so the remote fetch runs while the rest of the screen is built; its
        // completion callback may later show the update dialog.
        forceUpdateInit();
        aliasModel =   new AliasModel("1", "Cool", "#D81B60");
        typeface = Typeface.createFromAsset(getAssets(), "fonts/marlboro.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/digital.ttf");
        pinArticle = findViewById(R.id.pinArticle);
        aliasLayout = findViewById(R.id.aliasLayout);
        smileyIV = findViewById(R.id.smileyIV);
        pinnedArticleTitle = findViewById(R.id.pinnedArticleTitle);
        pinnedArticleDesc = findViewById(R.id.pinnedArticleDesc);
        articleLength = findViewById(R.id.articleLength);
        articleDate = findViewById(R.id.articleDate);
        ImageButton aliasIcon = findViewById(R.id.aliasIcon);
        pinnedArticleTitle.setTypeface(typeface);
        pinnedArticleDesc.setTypeface(typeface);
        chooseAlias = findViewById(R.id.chooseAlias);
        pinnedLayout = findViewById(R.id.pinnedLayout);
        profileIcon = findViewById(R.id.profileIcon);
        // Color.parseColor throws IllegalArgumentException on text it cannot read, so alias tints
        // must be colour strings such as the default's hex value.
        profileIcon.setColorFilter(Color.parseColor(aliasModel.getAliasTint()));
        scrollProgress = findViewById(R.id.scrollProgress);

        article_list = findViewById(R.id.article_list);
        // The factory supplies the Application to the view model; ViewModelProvider hands back the
        // same instance across configuration changes of this activity.
        mArticleViewModel = new ViewModelProvider(
                        this,
                        new ArticleListFactory(this.getApplication()))
                        .get(ArticleViewModel.class);
        article_list.setLayoutManager(new LinearLayoutManager(this));
        // Fills aliasModels, which showAliasSelection later passes to its adapter; calling it
        // again would append a second copy of every alias.
        populateAliasData();
        final ArticleListAdapter adapter = new ArticleListAdapter(this, this);
        article_list.setAdapter(adapter);
        // Runs on every change of the stored articles: pinned ones go to the card, the rest to the
        // adapter, and the empty-state animation appears only when there are no articles at all,
        // pinned ones included.
        mArticleViewModel.getAllArticles().observe(this, new Observer<List<ArticleModel>>() {
            @Override
            public void onChanged(List<ArticleModel> words) {
                ArrayList<ArticleModel> nonPinnedList = new ArrayList<>();
                for (ArticleModel article : words) {
                    if (article.isPinned()) {
                        // When a card was already showing, it first starts sliding card and list
                        // up by the card height plus 5 pixels before the calls below slide them
                        // back down.
                        if (pinnedArticle != null) {
                            pinnedLayout.animate().translationY(-(pinnedLayout.getHeight() + 5)).setDuration(1000);
                            article_list.animate().translationY(-(pinnedLayout.getHeight() + 5)).setDuration(1000);
                        }
                        // Positive translation moves down; for a 200-pixel card, card and list
                        // both shift 205 pixels, leaving room for the card above the list.
                        pinnedLayout.animate().translationY(pinnedLayout.getHeight() + 5);
                        article_list.animate().translationY(pinnedLayout.getHeight() + 5);
                        // If several articles are flagged pinned, each overwrites the card in
                        // turn, so the last one in list order is shown.
                        pinnedArticle = article;
                        // Titles of 35 or more characters are cut to characters 0 to 34, so a
                        // 50-character title shows 35; shorter or null titles are set unchanged.
                        if (article.getArticletitle() != null && article.getArticletitle().length() >= 35) {
                            pinnedArticleTitle.setText(article.getArticletitle().substring(0, 35));
                        } else {
                            pinnedArticleTitle.setText(article.getArticletitle());
                        }
                        pinnedArticleDesc.setText(article.getArticleDesc());
                        articleLength.setText(article.getArticleLength());
                        articleLength.setTypeface(typeface1);
                        articleDate.setText(article.getCreatedAt() + ", ");
                        // The article colour must be a string Color.parseColor accepts.
                        aliasIcon.setColorFilter(Color.parseColor(article.getArticleColor()));
                    } else {
                        nonPinnedList.add(article);
                    }
                }
                // The adapter gets only non-pinned articles, so the pinned one never appears twice
                // on screen.
                adapter.setArticles(nonPinnedList);
                if (words.size() < 1) {
                    smileyIV.setVisibility(View.VISIBLE);
                } else {
                    smileyIV.setVisibility(View.GONE);
                }
            }
        });

        // Opens the detail screen for the pinned article, passing each field as its own extra;
        // taps do nothing while no article is pinned.
        pinnedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pinnedArticle != null) {
                    Intent intent = new Intent(MainActivity.this, ArticleDetailActivity.class);
                    intent.putExtra("title", pinnedArticle.getArticletitle());
                    intent.putExtra("desc", pinnedArticle.getArticleDesc());
                    intent.putExtra("authorColor", pinnedArticle.getArticleColor());
                    intent.putExtra("characterCount", pinnedArticle.getArticleLength());
                    intent.putExtra("articleID", pinnedArticle.getArticleId());
                    intent.putExtra("checkpoint", pinnedArticle.getCheckpoint());
                    intent.putExtra("articleHighlights", pinnedArticle.getHighlightPts());
                    intent.putExtra("articleDate", pinnedArticle.getCreatedAt());
                    intent.putExtra("articleAuthor", pinnedArticle.getArticleAuthor());
                    intent.putExtra("articletOnlineID", pinnedArticle.getOnlineID());
                    startActivity(intent);
                }
            }
        });
        // Shows the mood dialog for the pinned article's author name and colour.
        aliasLayout.setOnClickListener((e) -> {
            if (pinnedArticle != null) {
                showAliasDetails(pinnedArticle.getArticleAuthor(), pinnedArticle.getArticleColor());
            }
        });
        article_list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Offset, extent and range measure progress through the scrollable height; with
                // range 2000, extent 1000 and offset 500 the percentage is 100 * 500 / 1000 = 50.
                int offset = recyclerView.computeVerticalScrollOffset();
                int extent = recyclerView.computeVerticalScrollExtent();
                int range = recyclerView.computeVerticalScrollRange();
                // When the content fits on screen, range minus extent is 0 and the float division
                // at offset 0 gives NaN, which Math.round turns into 0.
                float percentage = 100.0f * offset / (range - extent);
                scrollProgress.setProgress(Math.round(percentage));
                maxScroll = Math.round(percentage);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                // hide the pinned card when scrolling down to the end, show it again back at the top
                boolean endHasBeenReached = lastVisible + 1 >= totalItemCount;
                if (pinnedArticle != null) {
                    // Hides the card only when the last item is visible, the list is past 10
                    // percent and the move is downward; at 60 percent with the last row on screen,
                    // both views slide up by the card height plus 5.
                    if (totalItemCount > 0 && endHasBeenReached && Math.round(percentage) > 10 && dy > 0) {
                        pinnedLayout.animate().translationY(-(pinnedLayout.getHeight() + 5));
                        article_list.animate().translationY(-(pinnedLayout.getHeight() + 5));
                    } else if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                            && Math.round(percentage) <= 10) {
                        // Brings the card back once item 0 is fully visible and the percentage is
                        // 10 or less.
                        pinnedLayout.animate().translationY(pinnedLayout.getHeight() + 5);
                        article_list.animate().translationY(pinnedLayout.getHeight() + 5);
                    }
                }
            }
        });
        fab = findViewById(R.id.fab);
        // Opens the editor with the current alias, or the alias picker if none is set.
        fab.setOnClickListener(e -> {
            if (aliasModel != null) {
                Intent intent = new Intent(MainActivity.this, AddarticleActivity.class);
                intent.putExtra("aliasModel", aliasModel);
                startActivityForResult(intent, NEW_WORD_ACTIVITY_REQUEST_CODE);
            } else {
                showAliasSelection();
            }
            // Disables the button for 2000 ms so rapid taps cannot launch the editor twice; the
            // Handler posts the re-enable to this thread's looper.
            fab.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    fab.setEnabled(true);
                }
            }, 2000);
        });
        chooseAlias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAliasSelection();
            }
        });

        // Unpinning updates storage, slides the card up out of view and resets the list offset to
        // 0; clearing pinnedArticle stops the scroll listener from moving the card again.
        pinArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pinnedArticle != null) {
                    mArticleViewModel.updatePinnedStatus(false, pinnedArticle.getArticleId());
                    pinnedLayout.animate().translationY(-(pinnedLayout.getHeight() + 5));
                    article_list.animate().translationY(0);
                    pinnedArticle = null;
                }
            }
        });
    }

    /**
     * Hands an alarm request to whatever app handles ACTION_SET_ALARM; resolveActivity returns
     * null when none is installed, and then nothing is started.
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
     * Reports whether the usage-stats app op is allowed for this package's uid.
     */
    private boolean isAccessGranted() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = 0;
            // On KITKAT and below mode stays 0, and since MODE_ALLOWED is 0 the method returns
            // true there.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            }
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure for this package counts as no access.
            return false;
        }
    }

    /**
     * The suppression covers reading colour resources through getString; the resulting text
     * becomes each alias tint that Color.parseColor later reads.
     */
    @SuppressLint("ResourceType")
    private void populateAliasData() {
        aliasModels.add(new AliasModel("1", "thrilled, excited", getString(R.color.mood_red)));
        aliasModels.add(new AliasModel("2", "peaceful, calm", getString(R.color.mood_blue)));
        aliasModels.add(new AliasModel("3", "happiness, optimism, idealism", getString(R.color.mood_yellow)));
        aliasModels.add(new AliasModel("3", "energy, vibrant", getString(R.color.mood_orange)));
        aliasModels.add(new AliasModel("4", "healthy, renewal", getString(R.color.mood_green)));
        aliasModels.add(new AliasModel("5", "spirituality, wisdom", getString(R.color.mood_purple)));
        aliasModels.add(new AliasModel("6", "sadness, boring", getString(R.color.mood_grey)));
    }

    private void populateSampleData() {
    }

    /**
     * Builds the alias picker dialog with a horizontal list of aliasModels, a rating bar and
     * linked HTML text, and keeps it in alertDialog so onAliasSelected can dismiss it.
     */
    public void showAliasSelection() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogSlideAnim);
        View customLayout = getLayoutInflater().inflate(R.layout.custom_dialog_with_btns_view, null);
        builder.setView(customLayout);
        AppCompatTextView dialogHeader = customLayout.findViewById(R.id.dialogHeader);
        AppCompatTextView webInfo = customLayout.findViewById(R.id.webinfo);
        final RatingBar ratingBar = customLayout.findViewById(R.id.ratingBar);
        // Returning true consumes every touch, so the bar's own rating handling never runs and the
        // listener sets the pressed state itself.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float touchPositionX = event.getX();
                    float width = ratingBar.getWidth();
                    // Maps the lift point to stars: at x 150 on a 500-pixel bar, 150 / 500 * 5 =
                    // 1.5, truncated to 1, plus 1 gives 2; the store page opens on every release
                    // whatever the rating.
                    float starsf = (touchPositionX / width) * 5.0f;
                    int stars = (int) starsf + 1;
                    ratingBar.setRating(stars);
                    view.setPressed(false);
                    CommonUtils.openStorePage(MainActivity.this);

                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setPressed(true);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setPressed(false);
                }

                return true;
            }
        });

        webInfo.setClickable(true);
        String aliasInfoText = getResources().getString(R.string.color_symbolism_details);
        // LinkMovementMethod makes the links inside the HTML text respond to taps.
        webInfo.setMovementMethod(LinkMovementMethod.getInstance());

        webInfo.setText(Html.fromHtml(aliasInfoText));
        RecyclerView avatarsList = customLayout.findViewById(R.id.avatars_list);
        avatarsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Passes this activity as the AliasInteraction the adapter reports picks and icon taps to.
        AliasItemAdapter adapter = new AliasItemAdapter(this, aliasModels, this);
        avatarsList.setAdapter(adapter);
        alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            // Clears the window background so only the custom layout is drawn; the next line sets
            // the same transparent colour again.
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Full screen width, height wrapped to the content.
            alertDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }

    /**
     * Shows a separate dialog describing one mood alias; a null or empty colour or alias leaves
     * the layout's own defaults in place.
     */
    public void showAliasDetails(String alias, String color) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogSlideAnim);
        View customLayout = getLayoutInflater().inflate(R.layout.alias_details_dialog, null);
        builder.setView(customLayout);
        AppCompatTextView webInfo = customLayout.findViewById(R.id.webinfo);
        AppCompatTextView moodText = customLayout.findViewById(R.id.moodText);
        AppCompatImageView aliasIcon = customLayout.findViewById(R.id.aliasIcon);
        webInfo.setClickable(true);
        String aliasInfoText = getResources().getString(R.string.color_symbolism_details);
        webInfo.setMovementMethod(LinkMovementMethod.getInstance());
        webInfo.setText(Html.fromHtml(aliasInfoText));
        if (!TextUtils.isEmpty(color))
            aliasIcon.setColorFilter(Color.parseColor(color));
        if (!TextUtils.isEmpty(alias))
            moodText.setText(getString(R.string.mood_text, alias));
        // Kept out of the alertDialog field, which onAliasSelected dismisses.
        AlertDialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (alertDialog.getWindow() != null) {
            // Changes the window's attributes object in place to full width before the dialog is
            // shown.
            alertDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }

    /**
     * Saves a new article from the editor's result; any other request code or a non-OK result
     * shows a not-saved toast instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == NEW_WORD_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            String articleTitle = data.getStringExtra(AddarticleActivity.EXTRA_TITLE);
            String articleDesc = data.getStringExtra(AddarticleActivity.EXTRA_REPLY);
            ArrayList<ArticleGenModel> genModels = data.getParcelableArrayListExtra("articleGenModels");
            String highlighttxt = data.getStringExtra("highlighttxt");
            HashMap<Integer, Integer> pointsMap = (HashMap<Integer, Integer>) data.getSerializableExtra("highlightPts");
            // With complete highlight data, the article stores the points map as JSON and each
            // generated item becomes a WikiModel tied to the new row id; otherwise a plain article
            // is saved. The length field is the description's character count as text, such as
            // "120".
            if (genModels != null && genModels.size() > 0 && pointsMap != null && pointsMap.size() > 0 && !TextUtils.isEmpty(highlighttxt)) {
                ArticleModel am = new ArticleModel(articleTitle, articleDesc, String.valueOf(articleDesc.length()), aliasModel.getAliasName(), aliasModel.getAliasTint(), currentDate(), mapToString(pointsMap));
                // insert returns the new row id, narrowed to int when building each WikiModel.
                long id = mArticleViewModel.insert(am);
                Toast.makeText(MainActivity.this, "article id " + id, Toast.LENGTH_SHORT).show();
                for (ArticleGenModel wikimodel : genModels) {
                    WikiModel wikiModel = new WikiModel(wikimodel.getHighlighttxt(), wikimodel.getAppName(), (int) id);
                    mArticleViewModel.insertWiki(wikiModel);
                }
            } else {
                ArticleModel am = new ArticleModel(articleTitle, articleDesc, String.valueOf(articleDesc.length()), aliasModel.getAliasName(), aliasModel.getAliasTint(), currentDate());
                mArticleViewModel.insert(am);
            }
        } else {
            CommonUtils.showCustomToast(this, getString(R.string.empty_not_saved));
            return;
        }
    }

    /**
     * Serialises the map with Gson, which writes integer keys as JSON strings, so {1=5, 8=12}
     * becomes {"1":5,"8":12}; a null map yields null.
     */
    public String mapToString(HashMap<Integer, Integer> map) {
        if (map == null) {
            return null;
        }
        return new Gson().toJson(map, new TypeToken<HashMap<Integer, Integer>>() {
        }.getType());
    }

    /**
     * Formats the current moment as two-digit day, two-digit month and four-digit year joined by
     * dashes, in the default locale and time zone.
     */
    public static String currentDate() {
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        return df.format(c);
    }

    @Override
    public void onAliasSelected(AliasModel aliasModel) {
        this.aliasModel = aliasModel;
        profileIcon.setColorFilter(Color.parseColor(aliasModel.getAliasTint()));
        fab.setColorFilter(Color.parseColor(aliasModel.getAliasTint()));
        alertDialog.dismiss();
    }

    @Override
    public void onAliasiconClicked(String alias, String color) {
        showAliasDetails(alias, color);
    }

    @Override
    public void onArticlePinned(int articleID, boolean pinned) {
        mArticleViewModel.updatePinnedStatus(pinned, articleID);
        mArticleViewModel.updateAllRows(false, articleID);
    }

    @Override
    public void onDeleteClicked(int articleID) {
        // Deletion goes through the view model, and the observer refreshes the list.
        mArticleViewModel.delete(articleID);
    }

    /**
     * Builds a modal two-button dialog from custom_dialog; each button calls the listener and then
     * dismisses alertDialog, which holds this dialog because it is assigned before show.
     */
    public void showForceUpdateDialog(String message, String btn1Label,
                                      String btn2Label, Context context,
                                      OnDialogActionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = getLayoutInflater().inflate(R.layout.custom_dialog, null);
        builder.setView(v);
        TextView msgTV = v.findViewById(R.id.msgTV);
        msgTV.setText(message);
        Button btnOK = v.findViewById(R.id.btnOK);
        btnOK.setText(btn1Label);
        Button btnCancel = v.findViewById(R.id.btnCancel);
        btnCancel.setText(btn2Label);
        btnOK.setOnClickListener(v1 -> {
            listener.onContinue();
            alertDialog.dismiss();
        });
        btnCancel.setOnClickListener(v12 -> {
            listener.onCancel();
            alertDialog.dismiss();
        });

        // Not cancelable and not closed by outside taps, so only the two buttons dismiss it.
        alertDialog = builder.setCancelable(false).create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Sets defaults, applies default settings, fetches, and on success activates the values and
     * compares versions; a failed fetch shows nothing.
     */
    private void forceUpdateInit() {
        // default values for the remote config keys
        firebaseDefaults = new HashMap<>();
        // The default equals the installed version code, so without fetched values checkForUpdate
        // finds no newer version.
        firebaseDefaults.put(LATEST_APP_VERSION_KEY, getCurrentVersionCode());

        // it is used to set default value for our variable
        // in error cases like app is run first time and
        // data is not fetched from the firebase.
        firebaseRemoteConfig.setDefaultsAsync(firebaseDefaults);

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        //after setting the configSetting we are
        // setting that to our remote config.
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // The completion callback runs after onCreate has returned, once the fetch finishes.
        firebaseRemoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // successfully fetched the data from
                    // firebase, activate it and check the version.
                    firebaseRemoteConfig.activateFetched();
                    checkForUpdate();

                }
            }
        });
    }

    private void checkForUpdate() {
        // The value is read as a double and truncated, so 12.0 becomes 12.
        int latestAppversion = (int) firebaseRemoteConfig.getDouble(LATEST_APP_VERSION_KEY);
        int currentVersionCode = getCurrentVersionCode();
        // Only a strictly greater remote version shows the dialog; both buttons finish the
        // activity, and Update also opens the store page.
        if (currentVersionCode < latestAppversion) {
            // so call here that dialog for updating the app
            showForceUpdateDialog(
                    "A new version of this app is available in playstore.Please Update the App to continue!",
                    "Update",
                    "cancel",
                    MainActivity.this,
                    new OnDialogActionListener() {
                        @Override
                        public void onContinue() {
                            finish();
                            CommonUtils.openStorePage(MainActivity.this);
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
        }
    }

    /**
     * Returns the long version code narrowed to int, or -1 when the package lookup fails.
     */
    private int getCurrentVersionCode() {
        // using a try catch block to get the version code.
        try {
            // on below line we are creating a variable for our package info and getting our package manager.
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(), 0);
            // on below line we are returning our version code.
            return (int) (PackageInfoCompat.getLongVersionCode(info));
        } catch (PackageManager.NameNotFoundException e) {
            // handling exception and printing our error message.
            e.printStackTrace();
        }
        // if the version code is not found we are returning -1.
        return -1;
    }
}
