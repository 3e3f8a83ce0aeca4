/*
 * Static helpers for UI feedback and store links: two styled toasts, a link to this app's store
 * page, and a loading dialog that cannot be cancelled. Nothing is kept between calls besides the
 * preferences name constant. Each toast loads its font from assets again on every call.
 */
package com.ixdelio.readercheckpoint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CommonUtils {

    public static final String MY_PREFS_NAME = "rscPreferences";

    public static void showCustomToast(Context context, String msg) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/customfont.ttf");
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        View view = toast.getView();
        // A text toast has no view of its own when the app targets API 30 or later; it shows plain.
        if (view == null) {
            toast.show();
            return;
        }

        // Tinting the background with transparent in SRC_IN mode hides it, so only the styled text
        // shows.
        view.getBackground().setColorFilter(context.getResources().getColor(android.R.color.transparent), PorterDuff.Mode.SRC_IN);
        // android.R.id.message is the text view in the platform's default toast layout; the
        // colour, size and font are applied to it in place.
        TextView text = view.findViewById(android.R.id.message);
        text.setTextColor(context.getColor(R.color.orange));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        if (typeface != null) {
            text.setTypeface(typeface);
        }
        // Centred on screen instead of the default position near the bottom.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showCustomNumberToast(Context context, String msg) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // context must be an Activity, or this cast throws ClassCastException.
        View layout = inflater.inflate(R.layout.cust_toast_layout, ((Activity) context).findViewById(R.id.relativeLayout1));
        TextView text = layout.findViewById(R.id.numberText);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/digital.ttf");

        // A toast built with its own view through setView; the message is set on that view, not
        // through makeText.
        Toast toast = new Toast(context);
        toast.setView(layout);
        text.setTextColor(context.getColor(R.color.orange));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        text.setText(msg);
        if (typeface != null) {
            text.setTypeface(typeface);
        }
        // Placed at the top right, 100 px in from the right edge and 20 px down from the top.
        toast.setGravity(Gravity.TOP | Gravity.RIGHT, 100, 20);
        toast.show();
    }

    /**
     * The market scheme opens this app's page in the store app. When no app handles it, the web
     * store page is opened instead.
     */
    public static void openStorePage(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static ProgressDialog showLoadingDialog(Context context) {
        ProgressDialog progress = new ProgressDialog(context);
        // Shown first because the dialog builds its default layout on first show; setting the
        // custom layout afterwards replaces it instead of being overwritten.
        progress.show();
        if (progress.getWindow() != null) {
            progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progress.setContentView(R.layout.custom_progress_dialog);
        progress.setIndeterminate(true);
        // Neither the back key nor a tap outside closes it, so the caller must dismiss the
        // returned dialog.
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        return progress;
    }
}
