/*
 * Renders saved articles in a RecyclerView and routes row actions out. The list arrives through
 * setArticles, which swaps the reference and redraws every row; until then the adapter reports no
 * rows. Each bound row shows title, description, length, date and a tinted author icon, and wires
 * four taps. The author icon and the pin toggle go to ArticlesInteraction, delete sends the row's
 * id, and a tap on the row itself opens ArticleDetailActivity with the article's fields as extras.
 */
package com.ixdelio.readercheckpoint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds saved articles. mArticles is null until setArticles is first called.
 */
public class ArticleListAdapter extends RecyclerView.Adapter<ArticleListAdapter.ArticleViewHolder> {

    private final LayoutInflater mInflater;
    private List<ArticleModel> mArticles; // Cached copy of articles
    private Context context;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    /**
     * Both fonts are loaded once from assets in the constructor and shared by all rows: typeface
     * for title and description, typeface1 for the length line.
     */
    private Typeface typeface;
    private Typeface typeface1;
    private ArticlesInteraction articlesInteraction;

    ArticleListAdapter(Context context, ArticlesInteraction articlesInteraction) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/marlboro.ttf");
        this.typeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/digital.ttf");
        this.articlesInteraction = articlesInteraction;
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = mInflater.inflate(R.layout.article_item_view, viewGroup, false);
        return new ArticleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        // Retrieve the data for that position.
        if (mArticles != null) {
            holder.wordItemView.setTypeface(typeface);
            holder.articleDesc.setTypeface(typeface);
            holder.articleAuthor.setTypeface(typeface1);
            // position is always within mArticles here, because getItemCount reports the size of
            // that same list.
            ArticleModel current = mArticles.get(position);
            // The label names the action a tap will take, so a pinned row offers UN PIN.
            if (current.isPinned()) {
                holder.pinArticle.setText("UN PIN");
            } else {
                holder.pinArticle.setText("PIN");
            }
            // Null and empty titles are treated alike and leave the title blank.
            if (current.getArticletitle() == null || current.getArticletitle().equals("")) {
                holder.wordItemView.setText("");
            } else {
                holder.wordItemView.setText(current.getArticletitle());
            }

            // Descriptions containing "href" are parsed as HTML so links render; any other tags
            // stay literal text. A null description throws here.
            if(current.getArticleDesc().contains("href")){
                holder.articleDesc.setText(Html.fromHtml(current.getArticleDesc()));
            }else{
                holder.articleDesc.setText(current.getArticleDesc());
            }


            // The view named articleAuthor shows the article's length string.
            holder.articleAuthor.setText(mArticles.get(position).getArticleLength());

            // articleColor must be a string Color.parseColor accepts, such as "#FF8800"; anything
            // else, or null, throws and stops the bind.
            holder.aliasIcon.setColorFilter(Color.parseColor(current.getArticleColor()));
            holder.articleDate.setText(current.getCreatedAt()+", ");

            // Each listener captures current, the article bound to this row at bind time, and acts
            // on it when tapped.
            holder.aliasLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    articlesInteraction.onAliasiconClicked(current.getArticleAuthor(), current.getArticleColor());
                }
            });

            holder.pinArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the opposite of the current state, so each tap toggles the pin; the
                    // adapter's own list is not changed here.
                    if (current.isPinned()) {
                        articlesInteraction.onArticlePinned(current.getArticleId(), false);
                    } else {
                        articlesInteraction.onArticlePinned(current.getArticleId(), true);
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every field the detail screen needs goes as an extra, and the keys here must
                    // match the ones ArticleDetailActivity reads.
                    Intent intent = new Intent(context, ArticleDetailActivity.class);
                    intent.putExtra("title", current.getArticletitle());
                    intent.putExtra("desc", current.getArticleDesc());
                    intent.putExtra("authorColor", current.getArticleColor());
                    intent.putExtra("characterCount", current.getArticleLength());
                    intent.putExtra("articleID", current.getArticleId());
                    intent.putExtra("checkpoint", current.getCheckpoint());
                    intent.putExtra("articleHighlights", current.getHighlightPts());
                    intent.putExtra("articleAuthor", current.getArticleAuthor());
                    intent.putExtra("articleDate", current.getCreatedAt());
                    intent.putExtra("articletOnlineID", current.getOnlineID());
                    context.startActivity(intent);
                }
            });

            holder.deleteArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the id goes out; the adapter's list stays as it is until setArticles is
                    // called again.
                    articlesInteraction.onDeleteClicked(current.getArticleId());
                }
            });
        } else {
            // Covers the case of data not being ready yet.
            holder.wordItemView.setText("No Article");
        }
    }

    /**
     * Each view is looked up once when the row is inflated, so binding only sets values.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView wordItemView;
        private final AppCompatTextView articleDesc;
        private final AppCompatTextView articleAuthor;
        private final AppCompatTextView pinArticle;
        private final AppCompatTextView deleteArticle;
        private final AppCompatTextView articleDate;
        private final AppCompatImageButton aliasIcon;
        private final AppCompatImageButton onlineInd;
        private LinearLayout aliasLayout;

        private ArticleViewHolder(View itemView) {
            super(itemView);
            onlineInd = itemView.findViewById(R.id.onlineInd);
            wordItemView = itemView.findViewById(R.id.articleTitle);
            articleDesc = itemView.findViewById(R.id.articleDesc);
            articleAuthor = itemView.findViewById(R.id.articleAuthor);
            aliasIcon = itemView.findViewById(R.id.aliasIcon);
            aliasLayout = itemView.findViewById(R.id.aliasLayout);
            pinArticle = itemView.findViewById(R.id.pinArticle);
            deleteArticle = itemView.findViewById(R.id.deleteArticle);
            articleDate = itemView.findViewById(R.id.articleDate);
        }
    }

    /**
     * Takes the list by reference and redraws every row, since notifyDataSetChanged says nothing
     * about which items changed.
     */
    void setArticles(List<ArticleModel> articles) {
        mArticles = articles;
        notifyDataSetChanged();
    }

    // getItemCount() is called many times, and when it is first called,
    // mArticles has not been updated (means initially, it's null, and we can't return null).
    @Override
    public int getItemCount() {
        if (mArticles != null)
            return mArticles.size();
        else return 0;
    }

}
