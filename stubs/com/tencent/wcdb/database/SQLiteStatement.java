/*
 * Stands in for com.tencent.wcdb.database.SQLiteStatement (WCDB, Tencent), which needs WCDB's native
 * library. Hands on to android.database.sqlite.SQLiteStatement. Only the members the app calls are here.
 */
package com.tencent.wcdb.database;

public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public void close() {
        statement.close();
    }
}
