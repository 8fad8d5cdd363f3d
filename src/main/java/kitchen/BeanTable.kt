/*
 * Maps a bean class to a SQLite table by reflection on its non-static, non-transient,
 * non-synthetic fields, walked from the class up through its superclasses. createSql derives the
 * schema from those fields. Writes turn a bean into ContentValues by the runtime type of each
 * value, and reads rebuild a bean through its no-argument constructor and each field's declared
 * type. Each operation uses the database LocalDatabase.getDatabase() returns; insertAll and
 * replaceAll wrap their inserts in one transaction.
 */
package kitchen

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.Gson
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.math.BigDecimal
import java.util.Date

/**
 * One local table holding rows of one bean class: a column per bean field (or per name in [columns]).
 * Numbers and booleans are INTEGER/REAL, text and BigDecimal TEXT, Date its milliseconds, enums their
 * name, any other value its JSON. Rows with the same [key] replace each other.
 */
open class BeanTable<T : Any>(
    val table: String,
    private val type: Class<T>,
    private val key: String? = null,
    columns: List<String>? = null
) {
    /**
     * Fields are resolved once, at construction; a name in columns that matches no field simply
     * gets no column.
     */
    private val fields: List<Field> = allFields(type)
        .filter { columns == null || it.name in columns }
        .onEach { it.isAccessible = true }

    fun createSql(): String {
        val cols = fields.joinToString(",") { f ->
            f.name + " " + sqlType(f.type) + if (f.name == key) " PRIMARY KEY" else ""
        }
        return "CREATE TABLE IF NOT EXISTS $table ($cols)"
    }

    fun searchDatas(where: String?, args: Array<String>?): ArrayList<T> {
        val result = ArrayList<T>()
        // Null columns selects every column; read then finds each field's column by name and skips
        // any the table lacks.
        LocalDatabase.getDatabase().query(table, null, where, args, null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                result.add(read(cursor))
            }
        }
        return result
    }

    /**
     * Reads every matching row and keeps the first, in the order SQLite returns them.
     */
    fun first(where: String?, args: Array<String>?): T? = searchDatas(where, args).firstOrNull()

    /** Writes the row; with a key, a row of the same key is replaced. */
    fun insert(bean: T): Long {
        // Deleting the keyed row before inserting gives replace semantics without a conflict
        // clause: a key value 42 removes the stored row with key "42", then the new row is
        // written. fields.first throws when the key names no stored field.
        if (key != null) {
            val keyValue = fields.first { it.name == key }.get(bean)
            LocalDatabase.getDatabase().delete(table, "$key=?", arrayOf(keyValue.toString()))
        }
        // Returns the new rowid, or -1 when SQLite's insert fails.
        return LocalDatabase.getDatabase().insert(table, null, values(bean))
    }

    fun insertAll(beans: List<T>) {
        val db = LocalDatabase.getDatabase()
        // One transaction makes the batch all-or-nothing; an exception skips
        // setTransactionSuccessful, so endTransaction rolls back.
        db.beginTransaction()
        try {
            beans.forEach { insert(it) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Deletes every row and writes the given ones, in one transaction. */
    fun replaceAll(beans: List<T>) {
        val db = LocalDatabase.getDatabase()
        db.beginTransaction()
        try {
            // The delete is inside the transaction, so a failing insert also brings back the old
            // rows.
            db.delete(table, null, null)
            beans.forEach { insert(it) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun update(values: ContentValues, where: String?, args: Array<String>?): Int =
        LocalDatabase.getDatabase().update(table, values, where, args)

    fun delete(where: String?, args: Array<String>?): Int =
        LocalDatabase.getDatabase().delete(table, where, args)

    private fun values(bean: T): ContentValues {
        val values = ContentValues()
        for (f in fields) {
            val v = f.get(bean)
            when (v) {
                // For example, an Int 3 is stored as long 3, true as 1, BigDecimal("1.50") as
                // "1.50" without exponent and a Date as its epoch milliseconds; other objects go
                // through Gson with the field's generic type, so list element types survive.
                null -> values.putNull(f.name)
                is Long, is Int, is Short, is Byte -> values.put(f.name, (v as Number).toLong())
                is Double, is Float -> values.put(f.name, (v as Number).toDouble())
                is Boolean -> values.put(f.name, if (v) 1 else 0)
                is String -> values.put(f.name, v)
                is BigDecimal -> values.put(f.name, v.toPlainString())
                is Date -> values.put(f.name, v.time)
                is Enum<*> -> values.put(f.name, v.name)
                else -> values.put(f.name, GSON.toJson(v, f.genericType))
            }
        }
        return values
    }

    private fun read(cursor: Cursor): T {
        val bean = newInstance()
        for (f in fields) {
            val i = cursor.getColumnIndex(f.name)
            // Missing or NULL columns leave the field as the constructor set it, so primitives
            // keep their defaults instead of becoming null.
            if (i < 0 || cursor.isNull(i)) continue
            val t = f.type
            val v: Any? = when {
                t == Long::class.javaPrimitiveType || t == Long::class.javaObjectType -> cursor.getLong(i)
                t == Int::class.javaPrimitiveType || t == Int::class.javaObjectType -> cursor.getInt(i)
                t == Short::class.javaPrimitiveType || t == Short::class.javaObjectType -> cursor.getShort(i)
                t == Byte::class.javaPrimitiveType || t == Byte::class.javaObjectType -> cursor.getInt(i).toByte()
                t == Double::class.javaPrimitiveType || t == Double::class.javaObjectType -> cursor.getDouble(i)
                t == Float::class.javaPrimitiveType || t == Float::class.javaObjectType -> cursor.getFloat(i)
                t == Boolean::class.javaPrimitiveType || t == Boolean::class.javaObjectType -> cursor.getInt(i) != 0
                t == String::class.java -> cursor.getString(i)
                t == BigDecimal::class.java -> BigDecimal(cursor.getString(i))
                t == Date::class.java -> Date(cursor.getLong(i))
                // An enum name that no constant has reads back as null.
                t.isEnum -> enumValue(t, cursor.getString(i))
                else -> GSON.fromJson<Any>(cursor.getString(i), f.genericType)
            }
            f.set(bean, v)
        }
        return bean
    }

    private fun newInstance(): T {
        // A no-argument constructor is required, though it may be private; a class without one
        // throws NoSuchMethodException on every read.
        val ctor = type.getDeclaredConstructor()
        ctor.isAccessible = true
        return ctor.newInstance()
    }

    companion object {
        private val GSON = Gson()

        private fun allFields(type: Class<*>): List<Field> {
            val result = ArrayList<Field>()
            var c: Class<*>? = type
            while (c != null && c != Any::class.java) {
                c.declaredFields.filterTo(result) {
                    !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic
                }
                c = c.superclass
            }
            return result
        }

        private fun sqlType(t: Class<*>): String = when {
            // Every primitive except double and float, boolean included, is INTEGER; boxed
            // integers, Boolean and Date are INTEGER too, floating types are REAL and everything
            // else is TEXT.
            t.isPrimitive && t != Double::class.javaPrimitiveType && t != Float::class.javaPrimitiveType -> "INTEGER"
            t == Long::class.javaObjectType || t == Int::class.javaObjectType || t == Short::class.javaObjectType ||
                t == Byte::class.javaObjectType || t == Boolean::class.javaObjectType || t == Date::class.java -> "INTEGER"
            t == Double::class.javaPrimitiveType || t == Float::class.javaPrimitiveType ||
                t == Double::class.javaObjectType || t == Float::class.javaObjectType -> "REAL"
            else -> "TEXT"
        }

        @Suppress("UNCHECKED_CAST")
        private fun enumValue(t: Class<*>, name: String): Any? =
            (t.enumConstants as Array<Enum<*>>).firstOrNull { it.name == name }
    }
}
