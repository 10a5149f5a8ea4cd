/*
 * Keeps translation history rows in a local SQLite file through one private SQLiteOpenHelper. Each
 * public call opens the database, does one statement, closes it and reports through a callback on
 * the calling thread. A failure never propagates: it becomes an onMessage call. query fills plain
 * objects by reflection, so a bean class must carry fields named like the columns it receives.
 */
package m.xz.universal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The translation history, an SQLite table "translate". Failures go to the callback's onMessage.
 */
public class DbUtils {

    /**
     * Creates the schema the first time translate.db is opened at version 1.
     */
    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "translate.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table translate (id integer primary key autoincrement, "
                    + "strOrigin text, strResult text, originLan text)");
        }

        /**
         * The body is empty, so raising the version number leaves the existing table as it is.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static SQLiteDatabase open(Context context) {
        // The application context keeps the helper from holding a shorter-lived context such as an
        // activity.
        return new Helper(context.getApplicationContext()).getWritableDatabase();
    }

    public static void insert(Context context, TranslateBean bean, DbCallback callback) {
        // try-with-resources closes the database when each call ends, so no connection outlives a
        // call.
        try (SQLiteDatabase db = open(context)) {
            ContentValues values = new ContentValues();
            values.put("strOrigin", bean.getStrOrigin());
            values.put("strResult", bean.getStrResult());
            values.put("originLan", bean.getOriginLan());
            // insertOrThrow throws on a constraint or SQL error instead of returning -1; the catch
            // turns that into onMessage, and success passes the new row id, for example "7".
            long id = db.insertOrThrow("translate", null, values);
            callback.onSuccess(String.valueOf(id));
        } catch (Exception e) {
            callback.onMessage(e.getMessage());
        }
    }

    /**
     * Runs the query and maps each row's columns onto the same-named fields of the given class.
     */
    public static void query(Context context, String sql, String[] args, Class<?> clazz, QueryCallback callback) {
        // Both the cursor and the database close when the block ends, whether or not the mapping
        // succeeds.
        try (SQLiteDatabase db = open(context); Cursor cursor = db.rawQuery(sql, args)) {
            List<Object> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                // The bean class needs a no-argument constructor; without one the exception goes
                // to onMessage and no rows are returned.
                Object row = clazz.getDeclaredConstructor().newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column in the result must match a declared field name exactly. For
                    // "select * from translate", the columns id, strOrigin, strResult and
                    // originLan match TranslateBean. An unmatched column throws
                    // NoSuchFieldException, and the whole query then fails.
                    Field field = clazz.getDeclaredField(cursor.getColumnName(i));
                    field.setAccessible(true);
                    if (field.getType() == int.class) {
                        field.setInt(row, cursor.getInt(i));
                    } else if (field.getType() == long.class) {
                        field.setLong(row, cursor.getLong(i));
                    } else {
                        // Any field that is not int or long gets the column read as a String. A
                        // field of another type throws IllegalArgumentException.
                        field.set(row, cursor.getString(i));
                    }
                }
                list.add(row);
            }
            // An empty result gives an empty list, not onMessage.
            callback.onSuccess(list);
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null".
            callback.onMessage(String.valueOf(e.getMessage()));
        }
    }

    public static void delete(Context context, String table, String column, String[] args, DbCallback callback) {
        try (SQLiteDatabase db = open(context)) {
            // The column name is placed into the where clause and args supply its value. For
            // example, column "id" with args {"3"} gives "id = ?" and reports "1" when one row
            // matched.
            int rows = db.delete(table, column + " = ?", args);
            callback.onSuccess(String.valueOf(rows));
        } catch (Exception e) {
            callback.onMessage(e.getMessage());
        }
    }
}
