/*
 * Implements ArticleDao on Room, mapping ArticleModel rows to article_table and WikiModel rows to
 * wiki_table. The constructor builds two insertion adapters and eight reusable SQL statements
 * once, and every write method follows the same cycle: acquire a statement, bind arguments,
 * execute inside a transaction, then release the statement in finally. The three read methods
 * return LiveData backed by the database's invalidation tracker, so their cursor-mapping callables
 * run again whenever the observed table is written. The RoomDatabase passed in is the only state
 * shared by the adapters, statements and queries.
 */
package com.ixdelio.readercheckpoint.persistance;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixdelio.readercheckpoint.ArticleModel;
import com.ixdelio.readercheckpoint.WikiModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ArticleDao_Impl implements ArticleDao {
  // Every adapter, statement and query in this class runs against this database and its
  // transactions.
  private final RoomDatabase __db;

  // Binds all eleven ArticleModel columns into one INSERT; used only by insert.
  private final EntityInsertionAdapter<ArticleModel> __insertionAdapterOfArticleModel;

  // Binds the four WikiModel columns; used only by insertWiki.
  private final EntityInsertionAdapter<WikiModel> __insertionAdapterOfWikiModel;

  // Each SharedSQLiteStatement holds one SQL text and hands out a compiled statement on acquire;
  // the write methods bind fresh arguments on every call, so no binding carries over between
  // calls.
  private final SharedSQLiteStatement __preparedStmtOfUpdateArticle;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAllRows;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCheckpoint;

  private final SharedSQLiteStatement __preparedStmtOfUpdateHighlights;

  private final SharedSQLiteStatement __preparedStmtOfSetOnlineID;

  // Backs the three-column overload of updateArticle; the field without the suffix backs the
  // pin-only overload.
  private final SharedSQLiteStatement __preparedStmtOfUpdateArticle_1;

  public ArticleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfArticleModel = new EntityInsertionAdapter<ArticleModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an unsaved model with id 0 stores NULL
        // in the key column, while id 5 stays 5; OR IGNORE makes SQLite skip a row that breaks a
        // constraint, such as a duplicate key, instead of raising an error.
        return "INSERT OR IGNORE INTO `article_table` (`articleId`,`articletitle`,`articleDesc`,`articleLength`,`articleAuthor`,`articleColor`,`isPinned`,`created_at`,`checkpoint`,`highlightPts`,`onlineID`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ArticleModel value) {
        // The placeholder order in createQuery fixes these indexes: 1 is the id, and 2 to 11
        // follow the column list left to right.
        stmt.bindLong(1, value.getArticleId());
        if (value.getArticletitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getArticletitle());
        }
        if (value.getArticleDesc() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getArticleDesc());
        }
        if (value.getArticleLength() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getArticleLength());
        }
        if (value.getArticleAuthor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getArticleAuthor());
        }
        if (value.getArticleColor() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getArticleColor());
        }
        final int _tmp;
        // SQLite has no boolean type, so pinned is stored as 1 and unpinned as 0; getAllArticles
        // reads any non-zero value back as true.
        _tmp = value.isPinned() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.getCreatedAt() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCreatedAt());
        }
        if (value.getCheckpoint() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCheckpoint());
        }
        if (value.getHighlightPts() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getHighlightPts());
        }
        if (value.getOnlineID() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOnlineID());
        }
      }
    };
    this.__insertionAdapterOfWikiModel = new EntityInsertionAdapter<WikiModel>(__db) {
      @Override
      public String createQuery() {
        // The same nullif trick applies: a wikiId of 0 is stored as NULL.
        return "INSERT OR IGNORE INTO `wiki_table` (`wikiId`,`wikiName`,`wikiDesc`,`wikiArticleId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WikiModel value) {
        stmt.bindLong(1, value.getWikiId());
        if (value.getWikiName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWikiName());
        }
        if (value.getWikiDesc() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWikiDesc());
        }
        // The model's getArticleId value is written to the wikiArticleId column, which getWikiById
        // filters on to group wikis under an article.
        stmt.bindLong(4, value.getArticleId());
      }
    };
    this.__preparedStmtOfUpdateArticle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE article_table SET isPinned=? WHERE articleId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM article_table";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM article_table WHERE articleId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAllRows = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches every row except the given id, so after updateArticle(true, 3), a call to
        // updateAllRows(false, 3) leaves article 3 as the only pinned row.
        final String _query = "UPDATE article_table SET isPinned = ? WHERE articleId != ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCheckpoint = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE article_table SET checkpoint = ? WHERE articleId == ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHighlights = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE article_table SET highlightPts = ? WHERE articleId == ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetOnlineID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE article_table SET onlineID = ? WHERE articleId == ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateArticle_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE article_table SET articletitle = ?,articleDesc = ?,articleLength = ? WHERE articleId == ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final ArticleModel article) {
    // Room throws here if the call is made from inside a coroutine-style suspending transaction;
    // all write methods start with this check.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite rowid of the inserted row, which ArticleRepository.insert passes back
      // to its caller.
      long _result = __insertionAdapterOfArticleModel.insertAndReturnId(article);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction rolls
      // the insert back.
      __db.endTransaction();
    }
  }

  @Override
  public void insertWiki(final WikiModel wikiModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWikiModel.insert(wikiModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateArticle(final boolean isPinned, final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateArticle.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isPinned ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // Binds the second placeholder, the articleId in the WHERE clause; an id that matches no row
    // updates nothing and raises no error.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, so the next caller can reuse
      // the same compiled statement.
      __preparedStmtOfUpdateArticle.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // With no WHERE clause this removes every article row; wiki_table rows are not touched by
      // this statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void delete(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void updateAllRows(final boolean isPinned, final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllRows.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isPinned ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAllRows.release(_stmt);
    }
  }

  @Override
  public void updateCheckpoint(final String checkpoint, final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCheckpoint.acquire();
    int _argIndex = 1;
    // A null checkpoint clears the column instead of binding a string; updateHighlights and
    // setOnlineID handle null the same way.
    if (checkpoint == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, checkpoint);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCheckpoint.release(_stmt);
    }
  }

  @Override
  public void updateHighlights(final String highlightPts, final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHighlights.acquire();
    int _argIndex = 1;
    if (highlightPts == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, highlightPts);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateHighlights.release(_stmt);
    }
  }

  @Override
  public void setOnlineID(final String onlineID, final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetOnlineID.acquire();
    int _argIndex = 1;
    if (onlineID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, onlineID);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetOnlineID.release(_stmt);
    }
  }

  @Override
  public void updateArticle(final String title, final String articleContent, final String articleLength,
      final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateArticle_1.acquire();
    // The index order follows the SET list: 1 is the title, 2 the description (articleContent), 3
    // the length and 4 the id in the WHERE clause.
    int _argIndex = 1;
    if (title == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, title);
    }
    _argIndex = 2;
    if (articleContent == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, articleContent);
    }
    _argIndex = 3;
    if (articleLength == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, articleLength);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateArticle_1.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ArticleModel>> getAllArticles() {
    // Newest first: rows come back by articleId descending.
    final String _sql = "SELECT * from article_table ORDER BY articleId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag runs the callable outside a transaction; the query runs again on Room's
    // executor after any write to article_table while the LiveData has observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"article_table"}, false, new Callable<List<ArticleModel>>() {
      @Override
      public List<ArticleModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once per run; getColumnIndexOrThrow throws if the table
          // no longer has a column with that name.
          final int _cursorIndexOfArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "articleId");
          final int _cursorIndexOfArticletitle = CursorUtil.getColumnIndexOrThrow(_cursor, "articletitle");
          final int _cursorIndexOfArticleDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "articleDesc");
          final int _cursorIndexOfArticleLength = CursorUtil.getColumnIndexOrThrow(_cursor, "articleLength");
          final int _cursorIndexOfArticleAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "articleAuthor");
          final int _cursorIndexOfArticleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "articleColor");
          final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfCheckpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "checkpoint");
          final int _cursorIndexOfHighlightPts = CursorUtil.getColumnIndexOrThrow(_cursor, "highlightPts");
          final int _cursorIndexOfOnlineID = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineID");
          // Sized to the row count, so an empty table yields an empty list rather than null.
          final List<ArticleModel> _result = new ArrayList<ArticleModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ArticleModel _item;
            final String _tmpArticletitle;
            _tmpArticletitle = _cursor.getString(_cursorIndexOfArticletitle);
            final String _tmpArticleDesc;
            _tmpArticleDesc = _cursor.getString(_cursorIndexOfArticleDesc);
            final String _tmpArticleLength;
            _tmpArticleLength = _cursor.getString(_cursorIndexOfArticleLength);
            final String _tmpArticleAuthor;
            _tmpArticleAuthor = _cursor.getString(_cursorIndexOfArticleAuthor);
            final String _tmpArticleColor;
            _tmpArticleColor = _cursor.getString(_cursorIndexOfArticleColor);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            // The constructor takes only six fields, so the id, pinned flag, checkpoint,
            // highlights and online id are set on the model afterwards through setters.
            _item = new ArticleModel(_tmpArticletitle,_tmpArticleDesc,_tmpArticleLength,_tmpArticleAuthor,_tmpArticleColor,_tmpCreatedAt);
            final int _tmpArticleId;
            _tmpArticleId = _cursor.getInt(_cursorIndexOfArticleId);
            _item.setArticleId(_tmpArticleId);
            final boolean _tmpIsPinned;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPinned);
            _tmpIsPinned = _tmp != 0;
            _item.setPinned(_tmpIsPinned);
            final String _tmpCheckpoint;
            _tmpCheckpoint = _cursor.getString(_cursorIndexOfCheckpoint);
            _item.setCheckpoint(_tmpCheckpoint);
            final String _tmpHighlightPts;
            _tmpHighlightPts = _cursor.getString(_cursorIndexOfHighlightPts);
            _item.setHighlightPts(_tmpHighlightPts);
            final String _tmpOnlineID;
            _tmpOnlineID = _cursor.getString(_cursorIndexOfOnlineID);
            _item.setOnlineID(_tmpOnlineID);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query object lives as long as the callable and goes back to Room's pool only
        // when the callable is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<String> getOnlineID(final int articleId) {
    // The result is rebuilt on any article_table write, not only on changes to this article's
    // onlineID.
    final String _sql = "SELECT onlineID from article_table WHERE articleId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, articleId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"article_table"}, false, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // Only the first row is read; the value is null both when no article has this id and
          // when its onlineID column holds NULL.
          if(_cursor.moveToFirst()) {
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<WikiModel>> getWikiById(final int id) {
    final String _sql = "SELECT * from wiki_table WHERE wikiArticleId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Only wiki_table is observed, so writes to article_table never re-run this query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"wiki_table"}, false, new Callable<List<WikiModel>>() {
      @Override
      public List<WikiModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfWikiId = CursorUtil.getColumnIndexOrThrow(_cursor, "wikiId");
          final int _cursorIndexOfWikiName = CursorUtil.getColumnIndexOrThrow(_cursor, "wikiName");
          final int _cursorIndexOfWikiDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "wikiDesc");
          final int _cursorIndexOfArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "wikiArticleId");
          final List<WikiModel> _result = new ArrayList<WikiModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WikiModel _item;
            final String _tmpWikiName;
            _tmpWikiName = _cursor.getString(_cursorIndexOfWikiName);
            final String _tmpWikiDesc;
            _tmpWikiDesc = _cursor.getString(_cursorIndexOfWikiDesc);
            final int _tmpArticleId;
            _tmpArticleId = _cursor.getInt(_cursorIndexOfArticleId);
            // The WikiModel constructor receives the wikiArticleId value as its article id, and
            // the row's own wikiId is set afterwards.
            _item = new WikiModel(_tmpWikiName,_tmpWikiDesc,_tmpArticleId);
            final int _tmpWikiId;
            _tmpWikiId = _cursor.getInt(_cursorIndexOfWikiId);
            _item.setWikiId(_tmpWikiId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
