/*
 * Gives the UI one entry point to the article store that survives configuration changes. Each read
 * and write goes to an ArticleRepository built from the Application. The full article list is
 * fetched once as LiveData in the constructor and handed out unchanged. The online id and wiki
 * reads ask the repository again on each call.
 */
package com.ixdelio.readercheckpoint;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.ixdelio.readercheckpoint.persistance.ArticleRepository;

import java.util.List;

public class ArticleViewModel extends AndroidViewModel {

    private ArticleRepository mRepository;

    private LiveData<List<ArticleModel>> mAllArticles;

    public ArticleViewModel (@NonNull Application application) {
        super(application);
        mRepository = new ArticleRepository(application);
        // Fetched once here, so every observer of getAllArticles shares the same LiveData.
        mAllArticles=mRepository.getAllArticles();

    }

    LiveData<List<ArticleModel>> getAllArticles() { return mAllArticles; }

    /**
     * Each call asks the repository again, so a caller should keep and observe the returned
     * LiveData instead of calling repeatedly.
     */
    LiveData<String> getOnlineID(int articleID){return mRepository.getOnlinID(articleID);}

    LiveData<List<WikiModel>> getAllWikis(int articleID){return mRepository.getAllWikis(articleID);}

    /**
     * Returns the repository's insert result unchanged, as a long.
     */
    public long insert(ArticleModel articlemodel) { return mRepository.insert(articlemodel); }

    public void setOnlineID(String onlineID, int articleID) {   mRepository.setOnlineID(onlineID, articleID);    }

    public void insertWiki(WikiModel wikiModel) { mRepository.insertWiki(wikiModel); }

    /**
     * Forwards to the repository's updateArticle with the new pin flag for the given article id.
     */
    public void updatePinnedStatus(boolean isPinned,int articleID) {
        mRepository.updateArticle(isPinned,articleID);
    }

    public void updateAllRows(boolean status,int articleID) {
        mRepository.updateAllRows(status,articleID);
    }

    public void updateCheckpoint(String checkpointInfo,int articleID) {
        mRepository.updateCheckpoint(checkpointInfo,articleID);
    }

    public void updateHighlights(String highlights,int articleID){
        mRepository.updateHighlights(highlights,articleID);
    }

    public void delete(int articleId) {
        mRepository.deleteWithId(articleId);
    }

}
