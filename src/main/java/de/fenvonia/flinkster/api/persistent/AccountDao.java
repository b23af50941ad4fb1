/*
 * Maps Account objects to rows of the ACCOUNT table and back for greenDAO. The Properties ordinals
 * are the numbering that every method shares. createTable lays out the columns in that order.
 * bindValues binds the column with ordinal n at statement index n+1, because SQL bindings count
 * from 1. readEntity reads the column with ordinal n at cursor position offset+n. After an insert,
 * the new row id is written into the entity as its key, which getKey and hasKey then report.
 * Adding or moving a column means changing all of these places together.
 */
package de.fenvonia.flinkster.api.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for the table "ACCOUNT" of {@link Account}, written by hand in the form the greenDAO runtime
 * expects (TABLENAME and the static Properties are read by reflection).
 */
public class AccountDao extends AbstractDao<Account, Long> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * The columns in table order; each ordinal is the column's index.
     */
    public static class Properties {
        /**
         * The true flag marks Id as the primary key, stored in the _id column.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property ApiUID = new Property(1, Long.class, "apiUID", false, "API_UID");
        public static final Property CustomerNr = new Property(2, String.class, "customerNr", false, "CUSTOMER_NR");
        public static final Property CardNr = new Property(3, String.class, "cardNr", false, "CARD_NR");
        /**
         * SavedPassword and AuthKeyTs are primitive types. Their columns are NOT NULL, and they
         * are bound and read without null checks.
         */
        public static final Property SavedPassword = new Property(4, boolean.class, "savedPassword", false, "SAVED_PASSWORD");
        public static final Property EncryptedPassword = new Property(5, String.class, "encryptedPassword", false, "ENCRYPTED_PASSWORD");
        public static final Property AuthKey = new Property(6, String.class, "authKey", false, "AUTH_KEY");
        public static final Property AuthKeyTs = new Property(7, long.class, "authKeyTs", false, "AUTH_KEY_TS");
        public static final Property CustomerInfoJson = new Property(8, String.class, "customerInfoJson", false, "CUSTOMER_INFO_JSON");
        public static final Property AccountName = new Property(9, String.class, "accountName", false, "ACCOUNT_NAME");
        public static final Property CryptKey = new Property(10, String.class, "cryptKey", false, "CRYPT_KEY");
    }

    public AccountDao(DaoConfig config) {
        super(config);
    }

    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, the statement gains IF NOT EXISTS, so running it on an existing table
     * does nothing instead of failing. OpenHelper.onCreate passes false because the database is
     * new.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert with a NULL id gets a fresh row
        // id from SQLite, and the ids of deleted rows are not handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"API_UID\" INTEGER," +
                "\"CUSTOMER_NR\" TEXT," +
                "\"CARD_NR\" TEXT," +
                "\"SAVED_PASSWORD\" INTEGER NOT NULL ," +
                "\"ENCRYPTED_PASSWORD\" TEXT," +
                "\"AUTH_KEY\" TEXT," +
                "\"AUTH_KEY_TS\" INTEGER NOT NULL ," +
                "\"CUSTOMER_INFO_JSON\" TEXT," +
                "\"ACCOUNT_NAME\" TEXT," +
                "\"CRYPT_KEY\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // The table name is quoted as in createTable. With ifExists false, dropping a table that
        // does not exist makes the statement fail.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Account entity) {
        // Clears the bindings left from the previous use of the statement. All eleven indexes are
        // then bound in column order, at index ordinal + 1; for example AuthKey, ordinal 6, goes
        // to index 7.
        stmt.clearBindings();
        // A null id binds NULL, which lets SQLite pick the row id on insert.
        bindNullable(stmt, 1, entity.getId());
        bindNullable(stmt, 2, entity.getApiUID());
        bindNullable(stmt, 3, entity.getCustomerNr());
        bindNullable(stmt, 4, entity.getCardNr());
        // Booleans are stored as 1 or 0, and readEntity turns any nonzero value back into true.
        stmt.bindLong(5, entity.getSavedPassword() ? 1L : 0L);
        bindNullable(stmt, 6, entity.getEncryptedPassword());
        bindNullable(stmt, 7, entity.getAuthKey());
        stmt.bindLong(8, entity.getAuthKeyTs());
        bindNullable(stmt, 9, entity.getCustomerInfoJson());
        bindNullable(stmt, 10, entity.getAccountName());
        bindNullable(stmt, 11, entity.getCryptKey());
    }

    /**
     * Does the same binding as the DatabaseStatement version above, but for the raw Android
     * statement. When columns change, keep both versions in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Account entity) {
        stmt.clearBindings();
        bindNullable(stmt, 1, entity.getId());
        bindNullable(stmt, 2, entity.getApiUID());
        bindNullable(stmt, 3, entity.getCustomerNr());
        bindNullable(stmt, 4, entity.getCardNr());
        stmt.bindLong(5, entity.getSavedPassword() ? 1L : 0L);
        bindNullable(stmt, 6, entity.getEncryptedPassword());
        bindNullable(stmt, 7, entity.getAuthKey());
        stmt.bindLong(8, entity.getAuthKeyTs());
        bindNullable(stmt, 9, entity.getCustomerInfoJson());
        bindNullable(stmt, 10, entity.getAccountName());
        bindNullable(stmt, 11, entity.getCryptKey());
    }

    /**
     * Binds NULL for null and uses bindLong for a Long. Any other value is cast to String, so only
     * Long or String values may be passed; any other type throws ClassCastException.
     */
    private static void bindNullable(DatabaseStatement stmt, int index, Object value) {
        if (value == null) {
            stmt.bindNull(index);
        } else if (value instanceof Long) {
            stmt.bindLong(index, (Long) value);
        } else {
            stmt.bindString(index, (String) value);
        }
    }

    private static void bindNullable(SQLiteStatement stmt, int index, Object value) {
        if (value == null) {
            stmt.bindNull(index);
        } else if (value instanceof Long) {
            stmt.bindLong(index, (Long) value);
        } else {
            stmt.bindString(index, (String) value);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is the first column, so offset points straight at _id, and a NULL there gives a
        // null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected Account readEntity(Cursor cursor, int offset) {
        // The values are passed in column order 0 to 10, each one read at offset plus its ordinal.
        return new Account(
                readLong(cursor, offset),
                readLong(cursor, offset + 1),
                readString(cursor, offset + 2),
                readString(cursor, offset + 3),
                cursor.getShort(offset + 4) != 0,
                readString(cursor, offset + 5),
                readString(cursor, offset + 6),
                cursor.getLong(offset + 7),
                readString(cursor, offset + 8),
                readString(cursor, offset + 9),
                readString(cursor, offset + 10));
    }

    /**
     * Refills an existing entity from a row, using the same offsets as the constructor path above.
     */
    @Override
    protected void readEntity(Cursor cursor, Account entity, int offset) {
        entity.setId(readLong(cursor, offset));
        entity.setApiUID(readLong(cursor, offset + 1));
        entity.setCustomerNr(readString(cursor, offset + 2));
        entity.setCardNr(readString(cursor, offset + 3));
        // getShort(...) != 0 turns the stored 1 or 0 back into the boolean.
        entity.setSavedPassword(cursor.getShort(offset + 4) != 0);
        entity.setEncryptedPassword(readString(cursor, offset + 5));
        entity.setAuthKey(readString(cursor, offset + 6));
        entity.setAuthKeyTs(cursor.getLong(offset + 7));
        entity.setCustomerInfoJson(readString(cursor, offset + 8));
        entity.setAccountName(readString(cursor, offset + 9));
        entity.setCryptKey(readString(cursor, offset + 10));
    }

    /**
     * Helpers for the nullable columns: a NULL cell becomes null instead of whatever getLong or
     * getString would return for it.
     */
    private static Long readLong(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    private static String readString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected final Long updateKeyAfterInsert(Account entity, long rowId) {
        // Stores the row id SQLite assigned, so the entity can later be updated or deleted by its
        // key. Returning the id hands greenDAO the key as well.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Account entity) {
        // Accepts a null entity and returns null in that case. hasKey below needs a non-null
        // entity.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Account entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write changes back to existing rows and refresh entities in
        // place through the second readEntity.
        return true;
    }
}
