/*
 * Every write runs in its own transaction and every read goes through DBUtil.query, so each call
 * throws on the main thread and none may run inside a suspending transaction. Each fixed write
 * statement is compiled once in the constructor and reused through acquire and release.
 * insertCallLog opens a row when a call starts, updateEndTime later fills in its duration, and
 * getCallLogs returns the rows newest first.
 */
package cyvirel.garage.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cyvirel.garage.database.CallLogsRecordEntity;

import java.lang.Class;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the call_logs_record table, written by hand in the form Room generates, since
 * Room runs no annotation processor here. The SQL is that of the CallLogsDao queries.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CallLogsDao_Impl implements CallLogsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CallLogsRecordEntity> __insertionAdapterOfCallLogsRecordEntity;

  // Each SharedSQLiteStatement compiles its SQL once and lends it out; an acquire made while it is
  // already in use gets a fresh statement instead.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllLogsBefore;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllLogs;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEndTime;

  public CallLogsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE: an entry whose id already exists overwrites that row instead of failing.
    this.__insertionAdapterOfCallLogsRecordEntity = new EntityInsertionAdapter<CallLogsRecordEntity>(__db) {
      @Override
      public String createQuery() {
        // id is generated: nullif turns an id of 0 into NULL, so SQLite assigns the next id.
        return "INSERT OR REPLACE INTO `call_logs_record` (`id`,`date_of_call_started`,`diff_in_time_in_ms`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLogsRecordEntity value) {
        // With the default id of 0 a new row is made: an entry started at 1000 gets the next id
        // and a duration of 0 until updateEndTime runs.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getDateOfCallStarted());
        stmt.bindLong(3, value.getDiffInTimeInMs());
      }
    };
    this.__preparedStmtOfDeleteAllLogsBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strictly earlier: a row started exactly at startTime is kept.
        final String _query = "delete from call_logs_record where date_of_call_started < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllLogs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from call_logs_record";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateEndTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the row with the largest id is touched, which is the latest one inserted. Example:
        // a row started at 1000 and an endTime of 61000 gives a duration of 60000. On an empty
        // table max(id) is NULL, so nothing changes.
        final String _query = "update call_logs_record set diff_in_time_in_ms = (? - date_of_call_started) where id = (select max(id) from call_logs_record)";
        return _query;
      }
    };
  }

  @Override
  public void insertCallLog(final CallLogsRecordEntity callLogEntry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCallLogsRecordEntity.insert(callLogEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllLogsBefore(final long startTime) {
    __db.assertNotSuspendingTransaction();
    // The argument is bound before the transaction starts; the release in finally returns the
    // statement even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLogsBefore.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, startTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllLogsBefore.release(_stmt);
    }
  }

  @Override
  public void deleteAllLogs() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLogs.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllLogs.release(_stmt);
    }
  }

  @Override
  public void updateEndTime(final long endTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEndTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, endTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateEndTime.release(_stmt);
    }
  }

  @Override
  public List<CallLogsRecordEntity> getCallLogs() {
    // Newest first by start time; an empty table gives an empty list.
    final String _sql = "select * from call_logs_record order by date_of_call_started desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // No cancellation signal is passed, so the query runs to completion.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDateOfCallStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_of_call_started");
      final int _cursorIndexOfDiffInTimeInMs = CursorUtil.getColumnIndexOrThrow(_cursor, "diff_in_time_in_ms");
      final List<CallLogsRecordEntity> _result = new ArrayList<CallLogsRecordEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallLogsRecordEntity _item;
        final int _tmpId;
        // All three columns are NOT NULL, so the values are read without null checks.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final long _tmpDateOfCallStarted;
        _tmpDateOfCallStarted = _cursor.getLong(_cursorIndexOfDateOfCallStarted);
        final long _tmpDiffInTimeInMs;
        _tmpDiffInTimeInMs = _cursor.getLong(_cursorIndexOfDiffInTimeInMs);
        _item = new CallLogsRecordEntity(_tmpId,_tmpDateOfCallStarted,_tmpDiffInTimeInMs);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Closing the cursor and releasing the query in finally returns the statement to
      // RoomSQLiteQuery's pool even if reading fails.
      _statement.release();
    }
  }

  @Override
  public int getCallLogCount() {
    final String _sql = "select count(*) from call_logs_record";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always yields one row; the 0 branch covers only a cursor that has none.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Read by GoMechDB_Impl.getRequiredTypeConverters: this DAO needs no converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
