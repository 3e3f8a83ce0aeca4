package com.ixdelio.readercheckpoint;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room entity stored in wiki_table: the value (an app package, a link or a time) linked to one
 * highlighted text of an article.
 */
@Entity(tableName = "wiki_table")
public class WikiModel {

    @PrimaryKey(autoGenerate = true)
    private int wikiId;

    @ColumnInfo(name = "wikiName")
    private String wikiName;

    @ColumnInfo(name = "wikiDesc")
    private String wikiDesc;

    @ColumnInfo(name = "wikiArticleId")
    private int articleId;

    public WikiModel(String wikiName, String wikiDesc, int articleId) {
        this.wikiName = wikiName;
        this.wikiDesc = wikiDesc;
        this.articleId = articleId;
    }

    public int getWikiId() {
        return wikiId;
    }

    public void setWikiId(int wikiId) {
        this.wikiId = wikiId;
    }

    public String getWikiName() {
        return wikiName;
    }

    public String getWikiDesc() {
        return wikiDesc;
    }

    public int getArticleId() {
        return articleId;
    }
}
