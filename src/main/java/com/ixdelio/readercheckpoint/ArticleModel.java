package com.ixdelio.readercheckpoint;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "article_table")
public class ArticleModel {

    /**
     * Left at 0 on new objects; with autoGenerate, Room treats 0 as unset and assigns the next id
     * on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int articleId;

    @ColumnInfo(name = "onlineID")
    private String onlineID = "";

    @ColumnInfo(name = "checkpoint")
    private String checkpoint;

    @ColumnInfo(name = "isPinned")
    private boolean isPinned;

    @ColumnInfo(name = "articletitle")
    private String articletitle;

    @ColumnInfo(name = "articleDesc")
    private String articleDesc;

    @ColumnInfo(name = "articleAuthor")
    private String articleAuthor;

    @ColumnInfo(name = "articleLength")
    private String articleLength;

    @ColumnInfo(name = "articleColor")
    private String articleColor;

    @ColumnInfo(name = "created_at")
    private String createdAt;

    @ColumnInfo(name = "highlightPts")
    private String highlightPts;

    /**
     * Used by Room to rebuild rows; the other columns are set afterwards through setters. The
     * length argument comes before the author argument.
     */
    public ArticleModel(String articletitle, String articleDesc, String articleLength, String articleAuthor, String articleColor, String createdAt) {
        this.articletitle = articletitle;
        this.articleDesc = articleDesc;
        this.articleAuthor = articleAuthor;
        this.articleLength = articleLength;
        this.articleColor = articleColor;
        this.createdAt = createdAt;
    }

    @Ignore
    public ArticleModel(String articletitle, String articleDesc, String articleLength, String articleAuthor, String articleColor, String createdAt,String highlightPts) {
        this.articletitle = articletitle;
        this.articleDesc = articleDesc;
        this.articleAuthor = articleAuthor;
        this.articleLength = articleLength;
        this.articleColor = articleColor;
        this.createdAt = createdAt;
        this.highlightPts = highlightPts;
    }

    public String getArticletitle() {
        return this.articletitle;
    }

    public String getArticleDesc() {
        return this.articleDesc;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setArticletitle(String articletitle) {
        this.articletitle = articletitle;
    }

    public void setArticleDesc(String articleDesc) {
        this.articleDesc = articleDesc;
    }

    public String getArticleLength() {
        return articleLength;
    }

    public String getArticleAuthor() {
        return articleAuthor;
    }

    public String getArticleColor() {
        return this.articleColor;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCheckpoint() {
        return checkpoint;
    }

    public void setCheckpoint(String checkpoint) {
        this.checkpoint = checkpoint;
    }

    public String getHighlightPts() {
        return highlightPts;
    }

    public void setHighlightPts(String highlightPts) {
        this.highlightPts = highlightPts;
    }

    public String getOnlineID() {
        return onlineID;
    }

    public void setOnlineID(String onlineID) {
        this.onlineID = onlineID;
    }
}
