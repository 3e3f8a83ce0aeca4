/*
 * Shows one row per alias, with the icon tinted in the alias color and the label set to the alias
 * name. A row tap is passed to AliasInteraction with that row's alias.
 */
package com.ixdelio.readercheckpoint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AliasItemAdapter extends RecyclerView.Adapter<AliasItemAdapter.ViewHolder> {

    /**
     * The list is held by reference, not copied. Rows only change on screen after the matching
     * notify call following a change to it.
     */
    private ArrayList<AliasModel> aliasModels;
    private Context context;
    private AliasInteraction aliasInteraction;

    public AliasItemAdapter(Context context, ArrayList<AliasModel> aliasModels, AliasInteraction aliasInteraction) {
        this.aliasModels = aliasModels;
        this.context = context;
        this.aliasInteraction = aliasInteraction;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alias_item_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The tint must be a string Color.parseColor accepts, such as "#D81B60". SRC_IN paints the
        // icon's opaque pixels in that color.
        holder.aliasIcon.setColorFilter(Color.parseColor(aliasModels.get(position).getAliasTint()), PorterDuff.Mode.SRC_IN);
        holder.moodName.setText(aliasModels.get(position).getAliasName());

        // The listener captures the position as it was at bind time, so it reports whichever alias
        // sat at that index when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aliasInteraction.onAliasSelected(aliasModels.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return aliasModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView aliasIcon;
        private AppCompatTextView moodName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            aliasIcon = itemView.findViewById(R.id.aliasIcon);
            moodName = itemView.findViewById(R.id.moodName);
        }
    }

}
