/*
 * Room data-access interface over article_table and wiki_table. It offers inserts that skip
 * conflicting rows, column updates keyed by articleId, deletes, and LiveData reads that Room
 * re-runs whenever the table they read changes. The plain methods block the calling thread, so
 * Room rejects them on the main thread unless main-thread queries are allowed.
 */
package com.ixdelio.readercheckpoint.persistance;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ixdelio.readercheckpoint.ArticleModel;
import com.ixdelio.readercheckpoint.WikiModel;

import java.util.List;

@Dao
public interface ArticleDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(ArticleModel article);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertWiki(WikiModel wikiModel);

    @Query("UPDATE article_table SET isPinned=:isPinned WHERE articleId = :id")
    void updateArticle(boolean isPinned, int id);

    @Query("DELETE FROM article_table")
    void deleteAll();

    @Query("DELETE FROM article_table WHERE articleId = :id")
    void delete(int id);

    /**
     * The != means every article except id gets isPinned, while row id itself keeps its current
     * value.
     */
    @Query("UPDATE article_table SET isPinned = :isPinned WHERE articleId != :id")
    void updateAllRows(boolean isPinned, int id);

    @Query("UPDATE article_table SET checkpoint = :checkpoint WHERE articleId == :id")
    void updateCheckpoint(String checkpoint, int id);

    @Query("UPDATE article_table SET highlightPts = :highlightPts WHERE articleId == :id")
    void updateHighlights(String highlightPts, int id);

    @Query("UPDATE article_table SET onlineID = :onlineID WHERE articleId == :id")
    void setOnlineID(String onlineID, int id);

    @Query("UPDATE article_table SET articletitle = :title,articleDesc = :articleContent,articleLength = :articleLength WHERE articleId == :id")
    void updateArticle(String title, String articleContent, String articleLength, int id);

    /**
     * Highest articleId first; with AUTOINCREMENT ids only grow, so the most recently inserted
     * article leads.
     */
    @Query("SELECT * from article_table ORDER BY articleId DESC")
    LiveData<List<ArticleModel>> getAllArticles();

    @Query("SELECT onlineID from article_table WHERE articleId == :articleId")
    LiveData<String> getOnlineID(int articleId);

    @Query("SELECT * from wiki_table WHERE wikiArticleId == :id")
    LiveData<List<WikiModel>> getWikiById(int id);
}
