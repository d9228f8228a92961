package net.sqlcipher;

/**
 * Stand-in for SQLCipher's cursor type (see net.sqlcipher.database.SQLiteDatabase).
 */
public interface Cursor extends android.database.Cursor {
}
