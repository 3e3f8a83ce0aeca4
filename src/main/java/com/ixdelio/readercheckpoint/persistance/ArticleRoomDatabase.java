/*
 * Declares the Room database over the ArticleModel and WikiModel entities at schema version 1, and
 * provides a single lazily built instance stored in the file "article_database". A fixed pool of
 * four threads serves as the write executor, shared by ArticleRepository and this class's creation
 * callback. When the file is first created, the callback queues the insert of one sample article
 * through the DAO.
 */
package com.ixdelio.readercheckpoint.persistance;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.ixdelio.readercheckpoint.ArticleModel;
import com.ixdelio.readercheckpoint.MainActivity;
import com.ixdelio.readercheckpoint.WikiModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Database(entities = {ArticleModel.class, WikiModel.class}, version = 1, exportSchema = false)
public abstract class ArticleRoomDatabase extends RoomDatabase{

    public abstract ArticleDao articleDao();

    // volatile makes a fully built instance visible to every thread as soon as it is assigned,
    // which the double-checked lock in getDatabase relies on.
    private static volatile ArticleRoomDatabase INSTANCE;
    private static final int NUMBER_OF_THREADS = 4;

    // Package-private so that ArticleRepository can queue its writes on the same pool.
    static final ExecutorService databaseWriteExecutor =
            Executors.newFixedThreadPool(NUMBER_OF_THREADS);

    static ArticleRoomDatabase getDatabase(final Context context) {
        // The unlocked check keeps later calls cheap, and the second check under the class lock
        // stops two threads that both saw null from each building a database.
        if (INSTANCE == null) {
            synchronized (ArticleRoomDatabase.class) {
                if (INSTANCE == null) {
                    // The application context is used so the database does not hold on to
                    // whichever activity or context made the first call.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),ArticleRoomDatabase.class, "article_database")
                            .addCallback(sRoomDatabaseCallback)
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    // onCreate fires once, when the database file is first created, so saved articles survive
    // later opens.
    private static RoomDatabase.Callback sRoomDatabaseCallback = new RoomDatabase.Callback(){
        @Override
        public void onCreate(@NonNull SupportSQLiteDatabase db) {
            super.onCreate(db);

            // The insert runs on a pool thread instead of inline inside onCreate, and it reaches
            // the DAO through INSTANCE.
            databaseWriteExecutor.execute(() -> {
                ArticleDao dao = INSTANCE.articleDao();
                // The sample article is the only row of a new database.
                ArticleModel article = new ArticleModel("What is RSC ?",
                        "RSC is a note taking app, but not just another note taking app. <br/>It enables seamless transfer of text content between your PC and smartphone.<br/> <br/>Some of the features offered by RSC includes : <br/><br/>* allows you to pin important notes to the top of the list.<br/><br/>* RSC remembers your last read location of the note and automatically scrolls to that position when <br/>you return to that note. You may also manually add bookmarks to your note.<br/><br/>* Create text content/notes with <a href=\"https://profile.example/\">hyperlinks</a>. It allows you to embed android app deeplinks, <br/>text content, web links etc to your text content. You may use this to create short explanations/tutorials.<br/><br/>* It also allows you to host your short tuttorials/explanations. You may share the hosted urls with your audience<br/>so that your audience does not require the RSC app installed to consume your content. <br/><br/><br/>* The QR code text transfer feature will help you in hassle free text transfer between your PC <br/>and smartphone. You may transfer the text generated from RSC(your smartphone app) to your pc or else <br/>transfer text from pc(RSC web) to your smartphone as well<br/><br/>",
                        String.valueOf(1218), "Cool", "#D81B60", MainActivity.currentDate());



                // The sample article has id 0, so it gets a fresh rowid.
                dao.insert(article);
            });
        }
    };
}
