/*
 * Wraps ArticleDao for callers: reads return the DAO's LiveData directly, and most writes are
 * queued on ArticleRoomDatabase.databaseWriteExecutor and return at once. That executor has four
 * threads, so queued writes may run concurrently and their order is not fixed by call order.
 * insert is the one write that blocks: it runs an AsyncTask and waits on a latch so it can return
 * the new row id.
 */
package com.ixdelio.readercheckpoint.persistance;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.ixdelio.readercheckpoint.ArticleModel;
import com.ixdelio.readercheckpoint.WikiModel;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ArticleRepository {
    private ArticleDao mArticleDao;
    /**
     * Created once in the constructor, so every getAllArticles call returns the same LiveData
     * instance.
     */
    private LiveData<List<ArticleModel>> mAllArticles;
    /**
     * Passes the id from the background insert back to insert; it holds -1 until the first insert
     * completes.
     */
    private long rowId = -1;
    private CountDownLatch mLatch;



    public ArticleRepository(Application application) {
        ArticleRoomDatabase db = ArticleRoomDatabase.getDatabase(application);
        mArticleDao = db.articleDao();
        mAllArticles = mArticleDao.getAllArticles();

    }

    public LiveData<List<ArticleModel>> getAllArticles() {
        return mAllArticles;
    }
    public LiveData<List<WikiModel>> getAllWikis(int wikiArticle){
        return mArticleDao.getWikiById(wikiArticle);
    }
    public LiveData<String> getOnlinID(int id){
        return mArticleDao.getOnlineID(id);
    }
    public long insert(ArticleModel article) {
        // A fresh latch with a count of one per call; the background task opens it once rowId is
        // written.
        mLatch = new CountDownLatch(1);
        new insertAsyncTask().execute(article);
        try {
            // This blocks the calling thread until the insert finishes; if the wait is
            // interrupted, whatever rowId currently holds is returned.
            mLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.i("LOG_TAG", String.valueOf(rowId));
        return rowId;
    }
    public void insertWiki(WikiModel wikiModel){
        ArticleRoomDatabase.databaseWriteExecutor.execute(() -> mArticleDao.insertWiki(wikiModel));
    }
    public void updateArticle(boolean isPinned,int id){
        ArticleRoomDatabase.databaseWriteExecutor.execute(()->mArticleDao.updateArticle(isPinned,id));
    }
    public void setOnlineID(String id,int articleId){
        ArticleRoomDatabase.databaseWriteExecutor.execute(()->mArticleDao.setOnlineID(id,articleId));
    }

    public void updateAllRows(boolean isPinned,int id){
        ArticleRoomDatabase.databaseWriteExecutor.execute(()->mArticleDao.updateAllRows(isPinned,id));
    }

    public void deleteWithId(int i) {
        ArticleRoomDatabase.databaseWriteExecutor.execute(() -> mArticleDao.delete(i));
    }

    class insertAsyncTask extends AsyncTask<ArticleModel, Void, Void> {
        @Override
        protected Void doInBackground(final ArticleModel... params) {
            // rowId is written before countDown, so the latch guarantees the waiting thread sees
            // the new value after await returns.
            rowId = mArticleDao.insert(params[0]);
            mLatch.countDown();
            return null;
        }
    }
    public void updateCheckpoint(String checkpoint,int id){
        ArticleRoomDatabase.databaseWriteExecutor.execute(()->mArticleDao.updateCheckpoint(checkpoint,id));
    }
    public void updateHighlights(String highlights,int id){
        ArticleRoomDatabase.databaseWriteExecutor.execute(()->mArticleDao.updateHighlights(highlights,id));
    }
}
