/*
 * Lists installed applications in a RecyclerView, one row per ApplicationInfo in the given list.
 * Each bind asks the PackageManager for the app's label and icon. A tap on a row hands its package
 * name and label to the AppItemInteraction given at construction. The list is kept by reference,
 * so changes to it appear only after the adapter is told to refresh.
 */
package com.ixdelio.readercheckpoint;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AppsListAdapter extends RecyclerView.Adapter<AppsListAdapter.Viewholder> {
    private Context context;
    private AppItemInteraction appItemInteraction;
    private ArrayList<ApplicationInfo> applicationInfo;


    public AppsListAdapter(Context context, ArrayList<ApplicationInfo> applicationInfo, AppItemInteraction appItemInteraction) {
        this.context = context;
        this.applicationInfo = applicationInfo;
       this.appItemInteraction=appItemInteraction;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.apps_item_view,parent,false);

        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        ApplicationInfo ai = applicationInfo.get(position);
        PackageManager pm = context.getPackageManager();


        // A NameNotFoundException here is only logged; binding still goes on to load the label and
        // icon.
        try {
            pm.getPackageInfo(ai.packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Kept in a final local so the click listener reports the same label that was shown.
        final String appname = (String) pm.getApplicationLabel(ai);
        Drawable appicon = pm.getApplicationIcon(ai);

       holder.app_title.setText(appname);
       holder.app_icon.setImageDrawable(appicon);
       // A new listener is set on every bind, so a recycled row drops the listener from its
       // previous position.
       holder.itemView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               appItemInteraction.onAppSelected(ai.packageName,appname);
           }
       });
    }

    @Override
    public int getItemCount() {
        return applicationInfo.size();
    }

    /**
     * Looks up the title and icon views once per inflated row, so binding only sets values.
     */
    public class Viewholder extends RecyclerView.ViewHolder {

        AppCompatTextView app_title;
        AppCompatImageView app_icon;

        public Viewholder(@NonNull View itemView) {
            super(itemView);

            app_title=itemView.findViewById(R.id.app_title);
            app_icon=itemView.findViewById(R.id.app_icon);
        }
    }
}
