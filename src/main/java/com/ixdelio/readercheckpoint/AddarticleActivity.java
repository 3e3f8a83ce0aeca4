/*
 * Lets the user enter or paste a text, tag selected ranges of it with an installed non-system app
 * chosen from a bottom sheet, and then save it. On save, the text, a title of up to 35 characters
 * and the tagged ranges go back to the caller as result extras. If the activity was opened with
 * clip data, an ArticleModel is inserted through ArticleViewModel instead and no result is set.
 * Three actions need the camera, and scanType records which one asked so that
 * onRequestPermissionsResult can resume it. Scans run in ScanAndSyncActivity under request code
 * 222 (push text) or 227 (fetch text), and onActivityResult then calls the remote API through
 * Retrofit. A successful call stores fetchSuccess, which, together with the two rate flags,
 * decides whether the rate dialog opens on a later onCreate.
 */
package com.ixdelio.readercheckpoint;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AddarticleActivity extends AppCompatActivity implements AppItemInteraction {


    /**
     * These are the result-intent keys the caller reads: the body goes under EXTRA_REPLY and the
     * shortened title under EXTRA_TITLE.
     */
    public static final String EXTRA_REPLY = "com.example.android.wordlistsql.REPLY";
    public static final String EXTRA_TITLE = "com.example.android.wordlistsql.TITLE";
    private static final String[] COUNTRIES = new String[]{
            "Belgium", "France", "Italy", "Germany", "Spain"
    };
    /**
     * All three camera-permission requests share this one code, so scanType is what tells them
     * apart when the answer arrives.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 142;
    SharedPreferences preferences;
    boolean rateRequested, rateDismissed;
    SharedPreferences.Editor editor;
    /**
     * Text handed in through EXTRA_PROCESS_TEXT. It is kept in a field so the permission callback
     * can still scan it after the user grants the camera.
     */
    CharSequence selctedText;
    /**
     * Holds which camera action is waiting for permission: "topc", "frompc" or
     * "fromtextselection". It is read back in onRequestPermissionsResult.
     */
    private String scanType;
    /**
     * Assigned just before each Retrofit call and dismissed in both of that call's callbacks, so
     * each new call replaces the reference.
     */
    private ProgressDialog progressDialog;
    /**
     * Read once in onCreate, where it only decides whether the rate dialog is offered.
     */
    private boolean fetchSuccess;
    RelativeLayout layoutBottomSheet, getPcText, closeBtn;
    BottomSheetBehavior sheetBehavior;
    private RecyclerView apps_list;
    ArrayList<ApplicationInfo> userApps = new ArrayList<>();
    /**
     * Maps the start offset to the end offset of each tagged range. Because the key is the start,
     * tagging a second range from the same start replaces the first range's end.
     */
    HashMap<Integer, Integer> highlightPts = new HashMap<>();
    /**
     * Holds the package of the most recent tagging only; earlier taggings survive only in
     * articleGenModels.
     */
    String pickedApp;
    String highlighttxt;
    private ArticleViewModel mArticleViewModel;
    private EditText mEditWordView;
    private ImageButton backButton;
    private AlertDialog alertDialog;
    /**
     * Turned on once a link span is seen and never turned off in this class, so every later save
     * sends HTML.
     */
    private boolean isHtmlText;
    private FloatingActionButton bookmark_fab;
    private AppCompatImageView profileIcon;
    private AliasModel aliasModel;
    /**
     * Gets one entry per tagging, in the order the taggings were made, and keeps repeats of the
     * same range.
     */
    private ArrayList<ArticleGenModel> articleGenModels = new ArrayList<>();
    String UserAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36";

    private String TAG = "MainAct";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addarticle);

        // The preferences and their editor are shared by the rate dialog and by both network
        // callbacks.
        preferences = getSharedPreferences(CommonUtils.MY_PREFS_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
        fetchSuccess = preferences.getBoolean("fetchSuccess", false);
        rateRequested = preferences.getBoolean("rateRequested", false);
        rateDismissed = preferences.getBoolean("rateDismissed", false);

        // Fills userApps here, before AppsListAdapter is handed that same list below.
        refreshAppList();

        mArticleViewModel = new ViewModelProvider(this, new ArticleListFactory(getApplication())).get(ArticleViewModel.class);

        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        getPcText = findViewById(R.id.getPcText);
        closeBtn = findViewById(R.id.closeBtn);
        apps_list = findViewById(R.id.apps_list);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        final Button saveButton = findViewById(R.id.button_save);
        mEditWordView = findViewById(R.id.edit_word);
        profileIcon = findViewById(R.id.profileIcon);
        backButton = findViewById(R.id.backButton);
        bookmark_fab = findViewById(R.id.bookmark_fab);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.cust_toast_layout, findViewById(R.id.relativeLayout1));

        ImageView toast_image = layout.findViewById(R.id.imageView1);
        Glide.with(this).load(R.drawable.loveheart).into(toast_image);

        apps_list.setLayoutManager(new LinearLayoutManager(this));
        AppsListAdapter adapter = new AppsListAdapter(this, userApps, this);
        apps_list.setAdapter(adapter);

        if (getIntent() != null) {

            // When an alias is passed, its tint colors the back and save buttons. The tint must be
            // a string Color.parseColor accepts, or parseColor throws IllegalArgumentException.
            aliasModel = getIntent().getParcelableExtra("aliasModel");
            if (aliasModel != null) {
                backButton.setColorFilter(Color.parseColor(aliasModel.getAliasTint()));
                saveButton.setBackgroundColor(Color.parseColor(aliasModel.getAliasTint()));
            }

            // Shared clip data fills the editor with its first item. Its presence also makes the
            // save button store the article locally instead of returning it.
            if (getIntent().getClipData() != null && getIntent().getClipData().getItemCount() > 0) {
                mEditWordView.setText(getIntent().getClipData().getItemAt(0).getText());
            }

            // Text chosen from another app's selection menu goes straight to a push scan if the
            // camera is already granted; otherwise the scan waits for onRequestPermissionsResult.
            selctedText = getIntent().
                    getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (!TextUtils.isEmpty(selctedText)) {
                scanType = "fromtextselection";
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_CAMERA_REQUEST_CODE);
                } else {
                    launchScan(selctedText.toString());
                }
            }

        }


        // Empty text cancels the result. Any other text builds the extras and is then either
        // returned or stored locally, depending on clip data, and finish() runs in every branch.
        saveButton.setOnClickListener(view -> {
            Intent replyIntent = new Intent();
            if (TextUtils.isEmpty(mEditWordView.getText())) {
                setResult(RESULT_CANCELED, replyIntent);
            } else {
                String word = mEditWordView.getText().toString();
                String title = "";
                // The title stays empty for texts of up to 35 characters; a 50-character text gets
                // its first 35 characters as the title.
                if (word.length() > 35) {
                    title = mEditWordView.getText().toString().substring(0, 35);
                }

                // Html.toHtml keeps spans such as links, which plain toString() would drop.
                if (isHtmlText) {
                    String htmlData = Html.toHtml(mEditWordView.getText());
                    replyIntent.putExtra(EXTRA_REPLY, htmlData);
                } else {
                    replyIntent.putExtra(EXTRA_REPLY, word);
                }
                replyIntent.putExtra(EXTRA_TITLE, title);
                // highlightPts travels as a Serializable HashMap and is left out when nothing was
                // tagged, so the caller must cope with it being absent.
                if (highlightPts.size() > 0) {
                    replyIntent.putExtra("highlightPts", highlightPts);
                }
                if (!TextUtils.isEmpty(highlighttxt)) {
                    replyIntent.putExtra("highlighttxt", highlighttxt);
                }

                if (!TextUtils.isEmpty(pickedApp)) {
                    replyIntent.putExtra("pickedApp", pickedApp);
                }

                if (articleGenModels != null && articleGenModels.size() > 0) {
                    replyIntent.putParcelableArrayListExtra("articleGenModels", articleGenModels);
                }


                // With clip data, the plain word is stored with a fixed label and color even when
                // isHtmlText is set. No setResult runs on this path, so the caller receives
                // RESULT_CANCELED.
                if (getIntent().getClipData() != null && getIntent().getClipData().getItemCount() > 0) {
                    ArticleModel wordentry = new ArticleModel(title, word, String.valueOf(word.length()),
                            "Cool", "#D81B60", MainActivity.currentDate());
                    mArticleViewModel.insert(wordentry);
                } else {
                    setResult(RESULT_OK, replyIntent);
                }
            }
            finish();
        });

        backButton.setOnClickListener(view -> finish());

        // On finger lift, a selection in the focused field opens the app sheet for tagging, and a
        // lift with no selection closes it. Returning false lets the EditText still handle the
        // touch, so cursor placement and selection work normally.
        mEditWordView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (mEditWordView.hasSelection()) {
                    if (mEditWordView.hasFocus()) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        hideKeyboard(AddarticleActivity.this);
                    }
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    hideKeyboard(AddarticleActivity.this);
                }
            }
            return false;
        });

        mEditWordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Shows the current length in a custom toast on every change.
                CommonUtils.showCustomNumberToast(AddarticleActivity.this, String.valueOf(s.length()));

                String text = s.toString();
                // Only a closing bracket after the marker ends it.
                int close = text.indexOf(")", text.indexOf("app:::("));
                // For "see app:::(maps) now", subStr is "maps": it starts at the marker's index
                // plus the 7 characters of "app:::(" and ends at the first ")" after the marker.
                if (text.contains("app:::(") && close >= 0) {
                    String subStr = text.substring(text.indexOf("app:::(") + 7, close);
                    Toast.makeText(AddarticleActivity.this, subStr, Toast.LENGTH_SHORT).show();
                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        hideKeyboard(AddarticleActivity.this);
                    }
                }

                // A marker that is opened but not yet closed opens the app sheet, so typing
                // "app:::(" offers the app list.
                if (text.contains("app:::(") && close < 0) {
                    if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        hideKeyboard(AddarticleActivity.this);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Ranges that no longer fit the shortened text are dropped, or setSpan throws on them.
                highlightPts.entrySet().removeIf(entry -> entry.getValue() > editable.length());
                // toHtml writes an href for each URLSpan, so this spots pasted links; texts of 5
                // characters or fewer are not checked.
                if (editable.length() > 5 && Html.toHtml(editable).contains("href")) {
                    isHtmlText = true;
                }
                // The push button is visible only while there is text to send.
                if (editable.length() > 0) {
                    bookmark_fab.show();
                } else {
                    bookmark_fab.hide();
                }
            }
        });

        // Pushes the whole current text; launchScan starts nothing if that text is empty.
        bookmark_fab.setOnClickListener(view -> {
            scanType = "topc";
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_CAMERA_REQUEST_CODE);
            } else {
                launchScan(mEditWordView.getText().toString());
            }
        });

        // Fetch flow: request 227 returns a key, which fetchPushedData uses to pull text into the
        // editor.
        getPcText.setOnClickListener(view -> {
            scanType = "frompc";
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_CAMERA_REQUEST_CODE);
            } else {
                Intent scanAndSyncActivityIntent = new Intent(AddarticleActivity.this, ScanAndSyncActivity.class);
                scanAndSyncActivityIntent.putExtra("scanType", "scanType");
                startActivityForResult(scanAndSyncActivityIntent, 227);
            }

        });


        // The dialog appears only after a stored successful sync, and only while the user has
        // neither accepted nor declined it.
        if (!rateRequested && !rateDismissed && fetchSuccess) {
            rateUsdialog();
        }
    }

    /**
     * Starts the scanner with the text to push under request 222. Empty text starts nothing, so no
     * result comes back for it.
     */
    private void launchScan(String pushDetails) {
        if (!TextUtils.isEmpty(pushDetails)) {
            Intent scanAndSyncActivityIntent = new Intent(AddarticleActivity.this, ScanAndSyncActivity.class);
            scanAndSyncActivityIntent.putExtra("push_details", pushDetails);
            startActivityForResult(scanAndSyncActivityIntent, 222);
        }
    }


    /**
     * Each button stores its own flag, so after either one the dialog is not offered again.
     * Tapping outside dismisses it without storing anything, so it returns on a later launch.
     */
    private void rateUsdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogSlideAnim);
        View dialogView = getLayoutInflater().inflate(R.layout.rate_us_dialog, null);
        builder.setView(dialogView);
        alertDialog = builder.create();
        AppCompatTextView sureBtn = dialogView.findViewById(R.id.sureBtn);
        AppCompatTextView noBtn = dialogView.findViewById(R.id.noBtn);

        sureBtn.setOnClickListener(view1 -> {
            editor.putBoolean("rateRequested", true);
            editor.apply();
            alertDialog.dismiss();
            CommonUtils.openStorePage(AddarticleActivity.this);

        });

        noBtn.setOnClickListener(view1 -> {
            editor.putBoolean("rateDismissed", true);
            editor.apply();
            alertDialog.dismiss();
        });

        // Makes the window background transparent so only the custom layout shows, and stretches
        // the dialog to the full screen width.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE:
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0) {
                    Log.d("Camera", "G : " + grantResults[0]);
                }
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Resumes whichever of the three actions asked for the permission.
                    if (!TextUtils.isEmpty(scanType)) {
                        if (scanType.equalsIgnoreCase("topc")) {
                            launchScan(mEditWordView.getText().toString());
                        } else if (scanType.equalsIgnoreCase("frompc")) {
                            Intent scanAndSyncActivityIntent = new Intent(AddarticleActivity.this, ScanAndSyncActivity.class);
                            scanAndSyncActivityIntent.putExtra("scanType", "scanType");
                            startActivityForResult(scanAndSyncActivityIntent, 227);
                        } else if (scanType.equalsIgnoreCase("fromtextselection")) {
                            launchScan(selctedText.toString());
                        }
                    }


                } else {
                    // The toast shows only when Android reports that a rationale should be shown;
                    // after the user picks "don't ask again", nothing appears.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        Toast.makeText(this, "Please grant camera permission", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A push result needs both the key and the text. When the scanner returns no data, nothing
        // happens.
        if (data != null && requestCode == 222) {
            String scanKey = data.getStringExtra("key");
            String pushDetails = data.getStringExtra("push_details");
            if (!TextUtils.isEmpty(scanKey) && !TextUtils.isEmpty(pushDetails)) {
                progressDialog = CommonUtils.showLoadingDialog(this);
                updateBarcodeData(pushDetails, scanKey);
            }
        }

        // A fetch result needs only the key, which identifies the text to download.
        if (data != null && requestCode == 227) {
            String scanKey = data.getStringExtra("key");
            if (!TextUtils.isEmpty(scanKey)) {
                progressDialog = CommonUtils.showLoadingDialog(this);
                fetchPushedData(scanKey);
            }
        }
    }

    /**
     * Builds Retrofit on each call with Gson conversion, so the body arrives as a JsonObject. The
     * text is read from its "id" member, any double quotes are stripped, and the result replaces
     * the editor content. On Android, Retrofit runs these callbacks on the main thread, which is
     * why they can touch views directly.
     */
    private void fetchPushedData(String scanKey) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<JsonObject> getPushedDetails = requestInterface.getPushDetails(scanKey);
        getPushedDetails.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.dismiss();
                // A response outside the 2xx range only dismisses the dialog and shows no toast.
                if (response.isSuccessful()) {
                    JsonObject pushData = response.body();
                    if (pushData != null) {
                        String pushedData = pushData.get("id").getAsString().replace("\"", "");
                        // Setting the text runs the TextWatcher, which can show the push button
                        // and turn on isHtmlText.
                        mEditWordView.setText(pushedData);
                        editor.putBoolean("fetchSuccess", true);
                        editor.apply();
                    }
                    Toast.makeText(AddarticleActivity.this, "Success", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(AddarticleActivity.this, "Failure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the scalars converter so the reply is read as a plain String. Only the success status
     * is used, and the body is never read.
     */
    private void updateBarcodeData(String pushDetails, String scanKey) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<String> updatePushDetails = requestInterface.updatePushDetails(pushDetails, scanKey);
        updatePushDetails.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    editor.putBoolean("fetchSuccess", true);
                    editor.apply();
                    Toast.makeText(AddarticleActivity.this, "Success", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(AddarticleActivity.this, "Failure", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * FLAG_SYSTEM is set for apps on the system image, including updated system apps, so those are
     * filtered out as well.
     */
    private boolean isSystemPackage(ApplicationInfo pkgInfo) {
        return ((pkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Appends without clearing userApps first, so calling this a second time would list every app
     * twice.
     */
    private void refreshAppList() {
        PackageManager packageManager = getPackageManager();
        List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(
                PackageManager.GET_META_DATA);

        for (ApplicationInfo installedApp : installedApps) {
            if (isSystemPackage(installedApp)) {
                continue;
            }
            userApps.add(installedApp);
        }
    }

    /**
     * Any state other than expanded, such as collapsed or half-expanded, expands the sheet.
     */
    public void toggleBottomSheet() {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }


    /**
     * Callback from the app list when an app is picked for the current selection. It records the
     * range, re-applies a ClickableSpan over every recorded range on a copy of the text, remembers
     * the selected text and package, and adds an ArticleGenModel.
     */
    @Override
    public void onAppSelected(String packageName, String appLabel) {

        // Copies the current text, so existing spans such as links carry over and the new spans
        // are added on top.
        Spannable outputString = new SpannableString(mEditWordView.getText());

/** Getting the cursor location **/
        // A selection dragged backwards starts after its end.
        int cursorStart = Math.min(mEditWordView.getSelectionStart(), mEditWordView.getSelectionEnd());
        int cursorEnd = Math.max(mEditWordView.getSelectionStart(), mEditWordView.getSelectionEnd());

        // With no selection, both offsets equal the cursor, which stores an empty range keyed at
        // the cursor. A selection of 4 to 10 adds the entry 4 -> 10.
        highlightPts.put(cursorStart, cursorEnd);

/** Applying a clickable span to every highlighted range ****/
        for (Map.Entry<Integer, Integer> entry : highlightPts.entrySet()) {
            // Every recorded range gets a fresh span on each pick, on top of the spans already
            // copied into outputString.
            outputString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    TextView tv = (TextView) view;
                    Spanned s = (Spanned) tv.getText();
                    int start = s.getSpanStart(this);
                    int end = s.getSpanEnd(this);
                }
            }, entry.getKey(), entry.getValue(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Takes the text between the ordered offsets; for "hello world" with offsets 6 to 11, this
        // gives "world".
        highlighttxt = (String) mEditWordView.getText().toString().subSequence(cursorStart, cursorEnd);
        pickedApp = packageName;
        articleGenModels.add(new ArticleGenModel(cursorStart, cursorEnd, packageName, highlighttxt));
        // setTextKeepState swaps in the spanned text while keeping the cursor and selection where
        // they were. It also runs the TextWatcher.
        mEditWordView.setTextKeepState(outputString);
        // Closes the sheet and drops focus so the keyboard and the selection handles go away.
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mEditWordView.clearFocus();
        hideKeyboard(AddarticleActivity.this);
    }
}
