/*
 * Shows a list of deeplinks in a RecyclerView and turns links from two named apps into previews
 * fetched from the web. Each bind reads one DeeplinkModel. For "zomato" or "swiggy" (any case) it
 * starts a FetchWebsiteData task, which downloads the page in the background and then, on the main
 * thread, fills the bound holder's title, description and image. Other rows show the raw link with
 * the extra views hidden. Tapping a row hands its deeplink to the DeeplinkInteraction callback.
 */
package com.ixdelio.readercheckpoint;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DeeplinkListAdapter extends RecyclerView.Adapter<DeeplinkListAdapter.ViewHolder> {

    /**
     * These are 36 characters, ten digits and the lowercase letters, and getRandomString draws
     * from them.
     */
    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";

    private Context context;
    private ArrayList<DeeplinkModel> deeplinkModels;
    /**
     * Receives the deeplink of whichever row is tapped.
     */
    private DeeplinkInteraction deeplinkInteraction;
    public DeeplinkListAdapter(ArrayList<DeeplinkModel> deeplinkModels, Context context, DeeplinkInteraction deeplinkInteraction) {
        this.deeplinkModels=deeplinkModels;
        this.context=context;
        this.deeplinkInteraction=deeplinkInteraction;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deeplink_item_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        DeeplinkModel deeplinkModel = deeplinkModels.get(position);
        // Visibility is set on both branches because a recycled holder keeps whatever state its
        // views last had. A new fetch starts on every bind, including a rebind of the same row.
        if (deeplinkModel.getAppName().equalsIgnoreCase("zomato")||deeplinkModel.getAppName().equalsIgnoreCase("swiggy")) {
            holder.deeplinkDesc.setVisibility(View.VISIBLE);
            holder.deeplinkImg.setVisibility(View.VISIBLE);
            new FetchWebsiteData(deeplinkModel.getAppName(),deeplinkModel.getDeepLink(),holder).execute();
        }else{

            holder.deeplinkDesc.setVisibility(View.GONE);
            holder.deeplinkImg.setVisibility(View.GONE);
            holder.deeplinkItem.setText(deeplinkModel.getDeepLink());
        }

        // The lambda captures this bind's model, so a rebind replaces the listener with the new
        // link.
        holder.itemView.setOnClickListener(view -> {
            deeplinkInteraction.onDeeplinkSelected(deeplinkModel.getDeepLink());
        });
    }

    @Override
    public int getItemCount() {
        return deeplinkModels.size();
    }






    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView deeplinkItem,deeplinkDesc;
        ImageView deeplinkImg;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            deeplinkItem = itemView.findViewById(R.id.deeplinkItem);
            deeplinkDesc = itemView.findViewById(R.id.deeplinkDesc);
            deeplinkImg = itemView.findViewById(R.id.deeplinkImg);
        }
    }


    /**
     * Each instance fetches one page. doInBackground writes the parsed fields and onPostExecute
     * reads them, and the holder captured at bind time is the target.
     */
    private class FetchWebsiteData extends AsyncTask<Void, Void, Void> {
        String websiteDescription;
        String websiteTitle,origtitle;
        String imgurl;
        String src = null;

        ViewHolder holder;
        String deepUrl;
        String appName;
        public FetchWebsiteData(String appName, String deepLink, DeeplinkListAdapter.ViewHolder holder) {
            deepUrl = deepLink;
            this.holder=holder;
            this.appName=appName;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                Document doc;
                String userAgent="";
                // The zomato request sends a bare agent. Every other app, which from
                // onBindViewHolder means swiggy, gets a full browser string plus ten random
                // characters, so each of its requests carries a different agent.
                if ("zomato".equalsIgnoreCase(appName)){
                    userAgent="Mozilla";
                }else{
                     userAgent="Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.87 Safari/537.36"+getRandomString(10);
                }

                // Error statuses do not throw, so an error page is still parsed; waits up to 60000
                // ms. On IOException the row shows the deeplink itself.
                doc = Jsoup.connect(deepUrl).ignoreHttpErrors(true).followRedirects(true).timeout(60000).userAgent(userAgent).get();

                //get description and title
                Elements descript = doc.select("meta[property=og:description]");
                Elements titletags = doc.select("meta[name=twitter:title]");
                // Elements.attr returns the first matching element's value, or an empty string
                // when nothing matches, so after a successful fetch the title and description are
                // empty rather than null.
                websiteTitle = titletags.attr("content");
                // The og:description text is also the title fallback.
                origtitle=descript.attr("content");
                websiteDescription = descript.attr("content");
                Elements imgsrc = doc.select("meta[property=og:image]");
                // Only the first og:image is used, and without one imgurl stays null.
                if (imgsrc != null && imgsrc.first() != null) {
                    imgurl=imgsrc.first().attr("content");
                    System.out.println("src :<<<------>>> " + src);
                }

            } catch (IOException e) {
                e.printStackTrace();
                // websiteDescription stays null on this path, so onPostExecute leaves the
                // description text as it was.
                origtitle = deepUrl;

            }

            return null;
        }
        /**
         * Runs on the main thread after doInBackground and writes into the holder captured at bind
         * time.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            //load the preview image
            Glide.with(context.getApplicationContext()).load(imgurl).into(holder.deeplinkImg);
            //write details
            if (websiteDescription != null)
                holder.deeplinkDesc.setText(Html.fromHtml(websiteDescription));

            // An empty or missing twitter:title falls back to origtitle.
            if (!TextUtils.isEmpty(websiteTitle))
            holder.deeplinkItem.setText(websiteTitle);
            else
                holder.deeplinkItem.setText(origtitle);
        }

    }

    /**
     * Picks each character independently: nextInt(36) gives an index from 0 to 35. A size of 10
     * yields ten characters, and a size of 0 yields an empty string.
     */
    private static String getRandomString(int sizeOfRandomString)
    {
        Random random=new Random();
        StringBuilder stringBuilder=new StringBuilder(sizeOfRandomString);
        for(int i=0;i<sizeOfRandomString;++i)
            stringBuilder.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return  stringBuilder.toString();
    }




    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the row's place in the list, not its link.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView only reuses a holder for a row at
        // the same position.
        return position;
    }
}
