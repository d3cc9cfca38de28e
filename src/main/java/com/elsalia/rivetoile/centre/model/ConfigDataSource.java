/*
 * Reads and writes Config rows in the config table of the SQLite database that CentreSQLiteHelper
 * opens. A caller constructs it, calls open to get the writable database, uses the create, read,
 * update and delete methods, then calls close. Every method works through the database field that
 * open sets, so calling one before open fails. Every read maps its row through cursorToConfig,
 * which depends on the column order of allColumns.
 */
package com.elsalia.rivetoile.centre.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elsalia.libs.utils.DateUtils;

public class ConfigDataSource {
    /**
     * Null until open is called. It is then reused by every query and write.
     */
    private SQLiteDatabase database;
    private CentreSQLiteHelper dbHelper;

    /**
     * Projection shared by both queries. cursorToConfig reads the columns by position, so here
     * Facebook sits at index 3 and Fbid at index 4; any reordering must be mirrored there.
     */
    private String[] allColumns = {
            CentreSQLiteHelper.COLUMN_CON_ID,
            CentreSQLiteHelper.COLUMN_CON_CEN_ID,
            CentreSQLiteHelper.COLUMN_CON_URL_CINEMA,
            CentreSQLiteHelper.COLUMN_CON_FACEBOOK,
            CentreSQLiteHelper.COLUMN_CON_FBID,
            CentreSQLiteHelper.COLUMN_CON_TWITTER,
            CentreSQLiteHelper.COLUMN_CON_INSTA,
            CentreSQLiteHelper.COLUMN_CON_INSERT,
            CentreSQLiteHelper.COLUMN_CON_UPDATE,
            CentreSQLiteHelper.COLUMN_CON_YOUTUBE,
            CentreSQLiteHelper.COLUMN_CON_URL_MENTION
    };

    public ConfigDataSource(Context context) {
        dbHelper = new CentreSQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public Config createConfig(Config config) {
        Config newConfig;

        Long id = config.getConId();
        ContentValues values = new ContentValues();
        // Without an id the column is left out and SQLite assigns the next row id. With one, that
        // id is inserted as given.
        if (null != id){
            values.put(CentreSQLiteHelper.COLUMN_CON_ID, id);
        }
        values.put(CentreSQLiteHelper.COLUMN_CON_CEN_ID, config.getConCenId());
        values.put(CentreSQLiteHelper.COLUMN_CON_URL_CINEMA, config.getConUrlCinema());
        values.put(CentreSQLiteHelper.COLUMN_CON_FACEBOOK, config.getConFacebook());
        values.put(CentreSQLiteHelper.COLUMN_CON_FBID, config.getConFbid());
        values.put(CentreSQLiteHelper.COLUMN_CON_TWITTER, config.getConTwitter());
        values.put(CentreSQLiteHelper.COLUMN_CON_INSTA, config.getConInsta());
        // Only the string timestamps are stored. The Date fields of the argument are not written.
        values.put(CentreSQLiteHelper.COLUMN_CON_INSERT, config.getConInsertBdd());
        values.put(CentreSQLiteHelper.COLUMN_CON_UPDATE, config.getConUpdateBdd());
        values.put(CentreSQLiteHelper.COLUMN_CON_YOUTUBE, config.getConYoutube());
        values.put(CentreSQLiteHelper.COLUMN_CON_URL_MENTION, config.getConUrlMention());

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        Long idNew = database.insert(CentreSQLiteHelper.TABLE_CONFIG, null, values);

        // Reading the row back gives the caller an object built from the stored values, with its
        // Date fields parsed from the timestamp strings.
        newConfig = getConfig(idNew);

        return newConfig;
    }

    public Config getConfig(Long id){
        Config newConfig = null;

        Cursor cursor = database.query(CentreSQLiteHelper.TABLE_CONFIG, allColumns,
                "con_id = " + id, null, null, null, null);
        // On an empty result, moveToFirst leaves the cursor past the end; the check below turns
        // that into a null return.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            newConfig = cursorToConfig(cursor);
        }
        // make sure to close the cursor
        cursor.close();

        return newConfig;
    }

    public void updateConfig(Config config){
        Long id = config.getConId();

        ContentValues values = new ContentValues();
        // The id only selects the row. Every other column is overwritten, null values included,
        // and an id with no matching row updates nothing without raising an error.
        values.put(CentreSQLiteHelper.COLUMN_CON_CEN_ID, config.getConCenId());
        values.put(CentreSQLiteHelper.COLUMN_CON_URL_CINEMA, config.getConUrlCinema());
        values.put(CentreSQLiteHelper.COLUMN_CON_FACEBOOK, config.getConFacebook());
        values.put(CentreSQLiteHelper.COLUMN_CON_FBID, config.getConFbid());
        values.put(CentreSQLiteHelper.COLUMN_CON_TWITTER, config.getConTwitter());
        values.put(CentreSQLiteHelper.COLUMN_CON_INSTA, config.getConInsta());
        values.put(CentreSQLiteHelper.COLUMN_CON_INSERT, config.getConInsertBdd());
        values.put(CentreSQLiteHelper.COLUMN_CON_UPDATE, config.getConUpdateBdd());
        values.put(CentreSQLiteHelper.COLUMN_CON_YOUTUBE, config.getConYoutube());
        values.put(CentreSQLiteHelper.COLUMN_CON_URL_MENTION, config.getConUrlMention());

        database.update(CentreSQLiteHelper.TABLE_CONFIG, values, "con_id = " + id, null);
    }

    public void deleteConfig(Long id) {
        database.delete(CentreSQLiteHelper.TABLE_CONFIG, CentreSQLiteHelper.COLUMN_CON_ID
                + " = " + id, null);
    }

    public void deleteAllConfigs() {
        // A null where clause removes every row of the table.
        database.delete(CentreSQLiteHelper.TABLE_CONFIG, null, null);
    }

    public Config getLastConfig(Long idCen){
        Config lastConfig = null;

        // The newest row (highest id) of the centre, or null when it has none.
        Cursor cursor = database.query(CentreSQLiteHelper.TABLE_CONFIG, allColumns,
                "con_cen_id = " + idCen, null, null, null, "con_id DESC", "1");
        // With the descending sort and the limit of one row, the cursor holds at most the single
        // highest-id row.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            lastConfig = cursorToConfig(cursor);
        }
        // make sure to close the cursor
        cursor.close();

        return lastConfig;
    }

    private Config cursorToConfig(Cursor cursor) {
        Config config = new Config();
        // Positions follow allColumns. Indexes 7 and 8 are the insert and update strings; each is
        // stored as-is and also parsed into a Date through DateUtils.
        config.setConId(cursor.getLong(0));
        config.setConCenId(cursor.getLong(1));
        config.setConUrlCinema(cursor.getString(2));
        config.setConFacebook(cursor.getString(3));
        config.setConFbid(cursor.getString(4));
        config.setConTwitter(cursor.getString(5));
        config.setConInsta(cursor.getString(6));
        config.setConInsertBdd(cursor.getString(7));
        config.setConInsert(DateUtils.getDateFromString(cursor.getString(7)));
        config.setConUpdateBdd(cursor.getString(8));
        config.setConUpdate(DateUtils.getDateFromString(cursor.getString(8)));
        config.setConYoutube(cursor.getString(9));
        config.setConUrlMention(cursor.getString(10));

        return config;
    }
}
