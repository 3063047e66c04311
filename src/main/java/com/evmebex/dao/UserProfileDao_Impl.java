/*
 * Stores and reads user profiles in the UserProfileDB table, where queries select rows by
 * email_user. An insertion adapter writes all fifteen columns with insert-or-replace, a shared
 * UPDATE changes only the language fields and display name, and two lookups return every matching
 * row as a list, one blocking and one through a Guava future. The constructor builds the adapter
 * and statement once, and each method binds values in placeholder order and frees pooled resources
 * in finally blocks. The rider-skill flag travels as a 0/1 integer, the avatar as a blob, and each
 * nullable field maps to SQL NULL in both directions.
 */
package com.evmebex.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.guava.GuavaRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evmebex.models.UserProfileDB;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserProfileDao_Impl implements UserProfileDao {
  // Database shared by every method here; writes open their transactions on it and reads run their
  // cursors through it.
  private final RoomDatabase __db;

  // Writes a whole profile in one statement; built once in the constructor and reused by
  // addUserProfile.
  private final EntityInsertionAdapter<UserProfileDB> __insertionAdapterOfUserProfileDB;

  // Compiled UPDATE reused across calls; callers must take it with acquire and hand it back with
  // release.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLanguageAndDisplayName;

  public UserProfileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserProfileDB = new EntityInsertionAdapter<UserProfileDB>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `UserProfileDB` (`timestampLastChange`,`metersSum`,`durationSum`,`maximumAltitude`,`maximumSpeedKMH`,`numberOfRides`,`curvecount`,`hasRealRiderskill`,`email_user`,`username`,`avatar`,`displayName`,`language_`,`languageISO3`,`firebaseFCMToken`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Slots 1 to 15 must match the column list in createQuery exactly; a field moved in one
      // place and not the other would be stored in the wrong column.
      @Override
      public void bind(SupportSQLiteStatement stmt, UserProfileDB value) {
        // The first six fields are primitive longs, so they are bound directly with no null check.
        stmt.bindLong(1, value.timestampLastChange);
        stmt.bindLong(2, value.metersSum);
        stmt.bindLong(3, value.durationSum);
        stmt.bindLong(4, value.maximumAltitude);
        stmt.bindLong(5, value.maximumSpeedKMH);
        stmt.bindLong(6, value.numberOfRides);
        // curvecount is boxed and may be null, which becomes SQL NULL in slot 7.
        if (value.curvecount == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.curvecount);
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers turn any
        // nonzero value back into true.
        _tmp = value.hasRealRiderskill ? 1 : 0;
        stmt.bindLong(8, _tmp);
        // From here on each field is a reference: a null is bound as SQL NULL, anything else as
        // text.
        if (value.email_user == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.email_user);
        }
        if (value.username == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.username);
        }
        if (value.avatar == null) {
          stmt.bindNull(11);
        } else {
          // The avatar byte array goes into slot 11 as a blob and is read back with getBlob.
          stmt.bindBlob(11, value.avatar);
        }
        if (value.displayName == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.displayName);
        }
        if (value.language_ == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.language_);
        }
        if (value.languageISO3 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.languageISO3);
        }
        if (value.firebaseFCMToken == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.firebaseFCMToken);
        }
      }
    };
    this.__preparedStmtOfUpdateLanguageAndDisplayName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite matches column names without regard to case, so languageiso3 here addresses the
        // languageISO3 column written by the insert.
        final String _query = "UPDATE UserProfileDB SET language_=?, languageiso3=?, displayName=? WHERE email_user = ?";
        return _query;
      }
    };
  }

  @Override
  public ListenableFuture<Void> addUserProfile(final UserProfileDB userProfile) {
    // true picks the database's transaction executor; the callable still opens its own
    // transaction, and the future completes with null once it commits or fails with the exception
    // that rolled it back.
    return GuavaRoom.createListenableFuture(__db, true, new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserProfileDB.insert(userProfile);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Bind order follows the SQL, not the parameter list: language goes to slot 1, languageiso3 to
  // 2, displayName to 3 and email_user to the WHERE slot 4.
  @Override
  public void updateLanguageAndDisplayName(final String email_user, final String language,
      final String languageiso3, final String displayName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLanguageAndDisplayName.acquire();
    int _argIndex = 1;
    // Each nullable argument is bound as NULL when null, so passing null clears that column for
    // the matched rows.
    if (language == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, language);
    }
    _argIndex = 2;
    if (languageiso3 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, languageiso3);
    }
    _argIndex = 3;
    if (displayName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, displayName);
    }
    _argIndex = 4;
    // A null email binds NULL, and email_user = NULL is never true in SQL, so then no row is
    // updated.
    if (email_user == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, email_user);
    }
    // The update runs in its own transaction after all binding is done; the statement is released
    // only after endTransaction, on success or failure alike.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLanguageAndDisplayName.release(_stmt);
    }
  }

  // Returns every row whose email matches, in cursor order; no match, or a null email, gives an
  // empty list rather than null.
  @Override
  public List<UserProfileDB> getUserProfile(final String email_user) {
    final String _sql = "SELECT * FROM UserProfileDB WHERE email_user = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (email_user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email_user);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, and a missing column throws
      // instead of filling the wrong field.
      final int _cursorIndexOfTimestampLastChange = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampLastChange");
      final int _cursorIndexOfMetersSum = CursorUtil.getColumnIndexOrThrow(_cursor, "metersSum");
      final int _cursorIndexOfDurationSum = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSum");
      final int _cursorIndexOfMaximumAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "maximumAltitude");
      final int _cursorIndexOfMaximumSpeedKMH = CursorUtil.getColumnIndexOrThrow(_cursor, "maximumSpeedKMH");
      final int _cursorIndexOfNumberOfRides = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfRides");
      final int _cursorIndexOfCurvecount = CursorUtil.getColumnIndexOrThrow(_cursor, "curvecount");
      final int _cursorIndexOfHasRealRiderskill = CursorUtil.getColumnIndexOrThrow(_cursor, "hasRealRiderskill");
      final int _cursorIndexOfEmailUser = CursorUtil.getColumnIndexOrThrow(_cursor, "email_user");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language_");
      final int _cursorIndexOfLanguageISO3 = CursorUtil.getColumnIndexOrThrow(_cursor, "languageISO3");
      final int _cursorIndexOfFirebaseFCMToken = CursorUtil.getColumnIndexOrThrow(_cursor, "firebaseFCMToken");
      // getCount presizes the list to the number of matching rows, so it does not grow while
      // filling.
      final List<UserProfileDB> _result = new ArrayList<UserProfileDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserProfileDB _item;
        _item = new UserProfileDB();
        _item.timestampLastChange = _cursor.getLong(_cursorIndexOfTimestampLastChange);
        _item.metersSum = _cursor.getLong(_cursorIndexOfMetersSum);
        _item.durationSum = _cursor.getLong(_cursorIndexOfDurationSum);
        _item.maximumAltitude = _cursor.getLong(_cursorIndexOfMaximumAltitude);
        _item.maximumSpeedKMH = _cursor.getLong(_cursorIndexOfMaximumSpeedKMH);
        _item.numberOfRides = _cursor.getLong(_cursorIndexOfNumberOfRides);
        // curvecount keeps NULL as null, because an int from getInt cannot tell a stored NULL from
        // a count of zero.
        if (_cursor.isNull(_cursorIndexOfCurvecount)) {
          _item.curvecount = null;
        } else {
          _item.curvecount = _cursor.getInt(_cursorIndexOfCurvecount);
        }
        final int _tmp;
        // Any nonzero integer counts as true, so a stored 1 and a stored 2 both read back as true.
        _tmp = _cursor.getInt(_cursorIndexOfHasRealRiderskill);
        _item.hasRealRiderskill = _tmp != 0;
        // Each reference field checks isNull first so that a stored NULL stays null on the object.
        if (_cursor.isNull(_cursorIndexOfEmailUser)) {
          _item.email_user = null;
        } else {
          _item.email_user = _cursor.getString(_cursorIndexOfEmailUser);
        }
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _item.username = null;
        } else {
          _item.username = _cursor.getString(_cursorIndexOfUsername);
        }
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _item.avatar = null;
        } else {
          _item.avatar = _cursor.getBlob(_cursorIndexOfAvatar);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _item.displayName = null;
        } else {
          _item.displayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _item.language_ = null;
        } else {
          _item.language_ = _cursor.getString(_cursorIndexOfLanguage);
        }
        if (_cursor.isNull(_cursorIndexOfLanguageISO3)) {
          _item.languageISO3 = null;
        } else {
          _item.languageISO3 = _cursor.getString(_cursorIndexOfLanguageISO3);
        }
        if (_cursor.isNull(_cursorIndexOfFirebaseFCMToken)) {
          _item.firebaseFCMToken = null;
        } else {
          _item.firebaseFCMToken = _cursor.getString(_cursorIndexOfFirebaseFCMToken);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and pooled query are freed even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ListenableFuture<List<UserProfileDB>> getUserProfileListenableFuture(
      final String email_user) {
    // Binding happens at once on the calling thread; only the cursor work is deferred into the
    // future.
    final String _sql = "SELECT * FROM UserProfileDB WHERE email_user = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (email_user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email_user);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false picks the query executor rather than the transaction executor; the later true makes
    // the future release _statement when it finishes, and the signal lets cancelling the future
    // stop the running query.
    return GuavaRoom.createListenableFuture(__db, false, new Callable<List<UserProfileDB>>() {
      @Override
      public List<UserProfileDB> call() throws Exception {
        // Each call builds new UserProfileDB objects from the rows, so a result list shares no
        // objects with earlier results.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfTimestampLastChange = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampLastChange");
          final int _cursorIndexOfMetersSum = CursorUtil.getColumnIndexOrThrow(_cursor, "metersSum");
          final int _cursorIndexOfDurationSum = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSum");
          final int _cursorIndexOfMaximumAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "maximumAltitude");
          final int _cursorIndexOfMaximumSpeedKMH = CursorUtil.getColumnIndexOrThrow(_cursor, "maximumSpeedKMH");
          final int _cursorIndexOfNumberOfRides = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfRides");
          final int _cursorIndexOfCurvecount = CursorUtil.getColumnIndexOrThrow(_cursor, "curvecount");
          final int _cursorIndexOfHasRealRiderskill = CursorUtil.getColumnIndexOrThrow(_cursor, "hasRealRiderskill");
          final int _cursorIndexOfEmailUser = CursorUtil.getColumnIndexOrThrow(_cursor, "email_user");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language_");
          final int _cursorIndexOfLanguageISO3 = CursorUtil.getColumnIndexOrThrow(_cursor, "languageISO3");
          final int _cursorIndexOfFirebaseFCMToken = CursorUtil.getColumnIndexOrThrow(_cursor, "firebaseFCMToken");
          // Mapping matches the blocking getUserProfile column for column, so a change to one
          // reader must be made in both.
          final List<UserProfileDB> _result = new ArrayList<UserProfileDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserProfileDB _item;
            _item = new UserProfileDB();
            _item.timestampLastChange = _cursor.getLong(_cursorIndexOfTimestampLastChange);
            _item.metersSum = _cursor.getLong(_cursorIndexOfMetersSum);
            _item.durationSum = _cursor.getLong(_cursorIndexOfDurationSum);
            _item.maximumAltitude = _cursor.getLong(_cursorIndexOfMaximumAltitude);
            _item.maximumSpeedKMH = _cursor.getLong(_cursorIndexOfMaximumSpeedKMH);
            _item.numberOfRides = _cursor.getLong(_cursorIndexOfNumberOfRides);
            if (_cursor.isNull(_cursorIndexOfCurvecount)) {
              _item.curvecount = null;
            } else {
              _item.curvecount = _cursor.getInt(_cursorIndexOfCurvecount);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasRealRiderskill);
            _item.hasRealRiderskill = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfEmailUser)) {
              _item.email_user = null;
            } else {
              _item.email_user = _cursor.getString(_cursorIndexOfEmailUser);
            }
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _item.username = null;
            } else {
              _item.username = _cursor.getString(_cursorIndexOfUsername);
            }
            if (_cursor.isNull(_cursorIndexOfAvatar)) {
              _item.avatar = null;
            } else {
              _item.avatar = _cursor.getBlob(_cursorIndexOfAvatar);
            }
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _item.displayName = null;
            } else {
              _item.displayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _item.language_ = null;
            } else {
              _item.language_ = _cursor.getString(_cursorIndexOfLanguage);
            }
            if (_cursor.isNull(_cursorIndexOfLanguageISO3)) {
              _item.languageISO3 = null;
            } else {
              _item.languageISO3 = _cursor.getString(_cursorIndexOfLanguageISO3);
            }
            if (_cursor.isNull(_cursorIndexOfFirebaseFCMToken)) {
              _item.firebaseFCMToken = null;
            } else {
              _item.firebaseFCMToken = _cursor.getString(_cursorIndexOfFirebaseFCMToken);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because releasing _statement is left to the future.
          _cursor.close();
        }
      }
    }, _statement, true, _cancellationSignal);
  }

  // No type converters are listed, since each column maps directly to a number, string or byte
  // array.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
