/*
 * Carries a text span between components as a Parcelable: its start and end index, an app name and
 * the highlighted text. writeToParcel and the Parcel constructor must keep the same field order,
 * int, int, string, string. If either changes alone, every field read after the change comes back
 * wrong.
 */
package com.ixdelio.readercheckpoint;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleGenModel implements Parcelable {

    private int startIndex;
    private int endIndex;
    private String appName;
    private String highlighttxt;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reached only through CREATOR.
     */
    protected ArticleGenModel(Parcel in) {
        startIndex = in.readInt();
        endIndex = in.readInt();
        appName = in.readString();
        highlighttxt = in.readString();
    }

    public ArticleGenModel(int startIndex, int endIndex, String appName, String highlighttxt) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.appName = appName;
        this.highlighttxt = highlighttxt;
    }

    /**
     * Required by Parcelable; the platform uses it to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<ArticleGenModel> CREATOR = new Creator<ArticleGenModel>() {
        @Override
        public ArticleGenModel createFromParcel(Parcel in) {
            return new ArticleGenModel(in);
        }

        @Override
        public ArticleGenModel[] newArray(int size) {
            return new ArticleGenModel[size];
        }
    };

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getHighlighttxt() {
        return highlighttxt;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(startIndex);
        parcel.writeInt(endIndex);
        parcel.writeString(appName);
        parcel.writeString(highlighttxt);
    }
}
