/*
 * Hands ViewModelProvider an ArticleViewModel built over the Application given at construction.
 * create returns that model whatever class is requested, cast unchecked to T.
 */
package com.ixdelio.readercheckpoint;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Creates the ArticleViewModel with the Application it needs.
 */
public class ArticleListFactory implements ViewModelProvider.Factory {
    private Application mApplication;

    public ArticleListFactory(Application application) {
        mApplication = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new ArticleViewModel(mApplication);
    }
}
