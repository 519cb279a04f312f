/*
 * Implements GeofenceDao over a Room database for the geofences table, turning GeofenceRecord
 * objects into SQL rows and back. Purpose is stored as an integer through the one
 * GeofencePurposeTypeConv field, both when binding parameters and when reading rows. Inserts,
 * updates and deletes each run in their own transaction, which is marked successful only after the
 * statement returns, so a thrown exception rolls the write back. Deletes with fixed SQL reuse
 * SharedSQLiteStatement holders, acquired and released on each call. Queries, and the delete that
 * takes several purposes, build a statement on every call. Each DAO method first checks that it is
 * not called from inside a suspending transaction.
 */
package com.draratia.etours.location;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GeofenceDao_Impl implements GeofenceDao {
  // Database that all adapters, statements and transactions in this class go through; each write
  // wraps its work in beginTransaction and endTransaction on it.
  private final RoomDatabase __db;

  // Binds records to an INSERT OR ABORT, so a constraint conflict aborts the statement with an
  // exception and the surrounding transaction is never marked successful.
  private final EntityInsertionAdapter<GeofenceRecord> __insertionAdapterOfGeofenceRecord;

  // Binds records to an UPDATE that finds the row by geofenceID; fields not in the record are
  // never touched because every column is set.
  private final EntityDeletionOrUpdateAdapter<GeofenceRecord> __updateAdapterOfGeofenceRecord;

  // The one converter used for every purpose value this class binds or reads, so stored integers
  // and enum values stay consistent across all methods.
  private final GeofencePurposeTypeConv __geofencePurposeTypeConv = new GeofencePurposeTypeConv();

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Holds the purpose-filtered delete; the _1 suffix only separates it from the unfiltered
  // deleteAll statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll_1;

  // Builds the statement holders and adapters; no rows are read or written until one of the DAO
  // methods is called.
  public GeofenceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeofenceRecord = new EntityInsertionAdapter<GeofenceRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `geofences` (`geofenceID`,`purpose`,`lat`,`lng`,`radius`,`creationTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GeofenceRecord value) {
        // A null ID binds SQL NULL instead of reaching bindString.
        if (value.getGeofenceID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGeofenceID());
        }
        // Parameter indexes 1 to 6 must follow the column order in the INSERT text above; purpose
        // goes in as the converter's integer.
        stmt.bindLong(2, __geofencePurposeTypeConv.toOrdinal(value.getPurpose()));
        stmt.bindDouble(3, value.getLat());
        stmt.bindDouble(4, value.getLng());
        stmt.bindDouble(5, value.getRadius());
        stmt.bindLong(6, value.getCreationTime());
      }
    };
    this.__updateAdapterOfGeofenceRecord = new EntityDeletionOrUpdateAdapter<GeofenceRecord>(__db) {
      @Override
      public String createQuery() {
        // geofenceID appears both in SET and in WHERE, so the ID is bound twice, at 2 positions; a
        // record whose ID is not in the table matches no row and changes nothing.
        return "UPDATE OR ABORT `geofences` SET `geofenceID` = ?,`purpose` = ?,`lat` = ?,`lng` = ?,`radius` = ?,`creationTime` = ? WHERE `geofenceID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GeofenceRecord value) {
        if (value.getGeofenceID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGeofenceID());
        }
        stmt.bindLong(2, __geofencePurposeTypeConv.toOrdinal(value.getPurpose()));
        stmt.bindDouble(3, value.getLat());
        stmt.bindDouble(4, value.getLng());
        stmt.bindDouble(5, value.getRadius());
        stmt.bindLong(6, value.getCreationTime());
        // Binds the WHERE parameter from the same ID as index 1, so the row keeps its key.
        if (value.getGeofenceID() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGeofenceID());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Equality with a bound NULL is never true in SQL, so deleting with a null ID removes no
        // rows.
        final String _query = "DELETE FROM geofences WHERE geofenceID == ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM geofences";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Purpose is compared as the integer the converter produces, not as a name.
        final String _query = "DELETE FROM geofences where purpose == ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final GeofenceRecord... geofences) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGeofenceRecord.insert(geofences);
      // Marking success must stay the last step in the try; endTransaction commits only when this
      // ran, and rolls back otherwise.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final GeofenceRecord geofence) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGeofenceRecord.insert(geofence);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final GeofenceRecord... geofences) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGeofenceRecord.handleMultiple(geofences);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final GeofenceRecord geofenceRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGeofenceRecord.handle(geofenceRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final String geofenceID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (geofenceID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, geofenceID);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the shared statement goes back for reuse only once
      // the write is finished, even when it throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int deleteAll(final GeofencePurpose purpose) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll_1.acquire();
    int _argIndex = 1;
    // The purpose is bound as its integer, so this removes exactly the rows whose stored integer
    // equals it.
    _stmt.bindLong(_argIndex, __geofencePurposeTypeConv.toOrdinal(purpose));
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll_1.release(_stmt);
    }
  }

  @Override
  public List<GeofenceRecord> getAll() {
    final String _sql = "SELECT * FROM geofences";
    // The second argument is the bind count, 0 here because the SQL has no parameters; the query
    // object is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query, so the order of columns returned by
      // SELECT * does not matter; a missing column throws before any row is read.
      final int _cursorIndexOfGeofenceID = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceID");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
      // The list is sized from the row count so it need not grow while rows are added.
      final List<GeofenceRecord> _result = new ArrayList<GeofenceRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpGeofenceID;
        // A NULL ID in the row becomes a null field rather than an exception.
        if (_cursor.isNull(_cursorIndexOfGeofenceID)) {
          _tmpGeofenceID = null;
        } else {
          _tmpGeofenceID = _cursor.getString(_cursorIndexOfGeofenceID);
        }
        final GeofencePurpose _tmpPurpose;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPurpose);
        // toPurpose must invert toOrdinal, or a record read back carries a different purpose than
        // the one written.
        _tmpPurpose = __geofencePurposeTypeConv.toPurpose(_tmp);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final double _tmpRadius;
        _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
        final GeofenceRecord _item;
        // The constructor takes only five fields; creationTime is set next from the row, so the
        // stored time replaces anything the constructor assigns.
        _item = new GeofenceRecord(_tmpGeofenceID,_tmpPurpose,_tmpLat,_tmpLng,_tmpRadius);
        final long _tmpCreationTime;
        _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
        _item.setCreationTime(_tmpCreationTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GeofenceRecord> getAllGivenPurpose(final GeofencePurpose purpose) {
    final String _sql = "SELECT * FROM geofences WHERE purpose == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, __geofencePurposeTypeConv.toOrdinal(purpose));
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGeofenceID = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceID");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
      final List<GeofenceRecord> _result = new ArrayList<GeofenceRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpGeofenceID;
        if (_cursor.isNull(_cursorIndexOfGeofenceID)) {
          _tmpGeofenceID = null;
        } else {
          _tmpGeofenceID = _cursor.getString(_cursorIndexOfGeofenceID);
        }
        final GeofencePurpose _tmpPurpose;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPurpose);
        _tmpPurpose = __geofencePurposeTypeConv.toPurpose(_tmp);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final double _tmpRadius;
        _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
        final GeofenceRecord _item;
        _item = new GeofenceRecord(_tmpGeofenceID,_tmpPurpose,_tmpLat,_tmpLng,_tmpRadius);
        final long _tmpCreationTime;
        _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
        _item.setCreationTime(_tmpCreationTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GeofenceRecord> getAllGivenPurposes(final GeofencePurpose[] purposes) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM geofences WHERE purpose IN(");
    final int _inputSize = purposes.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    // Argument count equals the placeholder count, so the query object has exactly one slot per
    // purpose.
    final int _argCount = 0 + _inputSize;
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Bind indexes run from 1 in array order; a repeated purpose just binds the same integer twice
    // and does not duplicate rows.
    for (GeofencePurpose _item : purposes) {
      _statement.bindLong(_argIndex, __geofencePurposeTypeConv.toOrdinal(_item));
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGeofenceID = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceID");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
      final List<GeofenceRecord> _result = new ArrayList<GeofenceRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpGeofenceID;
        if (_cursor.isNull(_cursorIndexOfGeofenceID)) {
          _tmpGeofenceID = null;
        } else {
          _tmpGeofenceID = _cursor.getString(_cursorIndexOfGeofenceID);
        }
        final GeofencePurpose _tmpPurpose;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPurpose);
        _tmpPurpose = __geofencePurposeTypeConv.toPurpose(_tmp);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final double _tmpRadius;
        _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
        final GeofenceRecord _item_1;
        _item_1 = new GeofenceRecord(_tmpGeofenceID,_tmpPurpose,_tmpLat,_tmpLng,_tmpRadius);
        final long _tmpCreationTime;
        _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
        _item_1.setCreationTime(_tmpCreationTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GeofenceRecord findById(final String id) {
    final String _sql = "SELECT * FROM geofences WHERE geofenceID == ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGeofenceID = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceID");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
      final GeofenceRecord _result;
      // LIMIT 1 means at most one row, so only moveToFirst is checked instead of looping.
      if(_cursor.moveToFirst()) {
        final String _tmpGeofenceID;
        if (_cursor.isNull(_cursorIndexOfGeofenceID)) {
          _tmpGeofenceID = null;
        } else {
          _tmpGeofenceID = _cursor.getString(_cursorIndexOfGeofenceID);
        }
        final GeofencePurpose _tmpPurpose;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPurpose);
        _tmpPurpose = __geofencePurposeTypeConv.toPurpose(_tmp);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final double _tmpRadius;
        _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
        _result = new GeofenceRecord(_tmpGeofenceID,_tmpPurpose,_tmpLat,_tmpLng,_tmpRadius);
        final long _tmpCreationTime;
        _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
        _result.setCreationTime(_tmpCreationTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteAll(final GeofencePurpose[] purposes) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM geofences where purpose IN (");
    StringUtil.appendPlaceholders(_stringBuilder, purposes.length);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The SQL text depends on how many purposes are passed, so a fresh statement is compiled on
    // each call instead of using a shared one, and closed once it has run.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (GeofencePurpose _item : purposes) {
      _stmt.bindLong(_argIndex, __geofencePurposeTypeConv.toOrdinal(_item));
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The compiled statement is closed after the transaction ends; an IOException from close is
      // ignored, so the delete count is still returned.
      try { _stmt.close(); } catch (java.io.IOException ignored) { }
    }
  }

  // Returns an empty list: the only converter this DAO uses is the one created in its own field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
