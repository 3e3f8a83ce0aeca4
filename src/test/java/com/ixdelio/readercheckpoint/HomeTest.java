package com.ixdelio.readercheckpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

    @Test
    public void startListsTheSampleArticle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.article_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("What is RSC ?", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.articleTitle)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.smileyIV).getVisibility());
    }
}
