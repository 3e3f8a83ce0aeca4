/*
 * Row tap callbacks: author icon, pin toggle with its new state, delete.
 */
package com.ixdelio.readercheckpoint;

public interface ArticlesInteraction {
    void onAliasiconClicked(String author, String authorColor);

    void onArticlePinned(int articleID, boolean articleStatus);

    void onDeleteClicked(int articleID);
}
