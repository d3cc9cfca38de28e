package com.elsalia.rivetoile.centre.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elsalia.libs.utils.DateUtils;

/**
 * Reads and writes the config table. open() must run before any other call, since database stays
 * null until then.
 */
public class ConfigDataSource {
    private SQLiteDatabase database;
    private CentreSQLiteHelper dbHelper;

    /**
     * Index order here is what cursorToConfig relies on: facebook sits at 3 and fbid at 4, the
     * reverse of the field order in Config.
     */
    private String[] allColumns = {
            "con_id",
            "con_cen_id",
            "con_url_cinema",
            "con_facebook",
            "con_fbid",
            "con_twitter",
            "con_insta",
            "con_insert",
            "con_update",
            "con_youtube",
            "con_url_mention"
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
        // Without an id SQLite assigns con_id; with one, the given id is stored as is.
        if (null != id){
            values.put("con_id", id);
        }
        values.put("con_cen_id", config.getConCenId());
        values.put("con_url_cinema", config.getConUrlCinema());
        values.put("con_facebook", config.getConFacebook());
        values.put("con_fbid", config.getConFbid());
        values.put("con_twitter", config.getConTwitter());
        values.put("con_insta", config.getConInsta());
        values.put("con_insert", config.getConInsertBdd());
        values.put("con_update", config.getConUpdateBdd());
        values.put("con_youtube", config.getConYoutube());
        values.put("con_url_mention", config.getConUrlMention());

        // insert returns the new rowid, or -1 on failure, and that value is then looked up like
        // any other id.
        Long idNew = database.insert("config", null, values);

        newConfig = getConfig(idNew);

        return newConfig;
    }

    public Config getConfig(Long id){
        Config newConfig = null;

        // A null id yields "con_id = null", which matches no row, so null is returned.
        Cursor cursor = database.query("config", allColumns,
                "con_id = " + id, null, null, null, null);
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
        values.put("con_cen_id", config.getConCenId());
        values.put("con_url_cinema", config.getConUrlCinema());
        values.put("con_facebook", config.getConFacebook());
        values.put("con_fbid", config.getConFbid());
        values.put("con_twitter", config.getConTwitter());
        values.put("con_insta", config.getConInsta());
        values.put("con_insert", config.getConInsertBdd());
        values.put("con_update", config.getConUpdateBdd());
        values.put("con_youtube", config.getConYoutube());
        values.put("con_url_mention", config.getConUrlMention());

        // con_id only selects the row and is never rewritten; a config with a null id updates
        // nothing.
        database.update("config", values, "con_id = " + id, null);
    }

    public void deleteConfig(Long id) {
        database.delete("config", "con_id"
                + " = " + id, null);
    }

    public void deleteAllConfigs() {
        database.delete("config", null, null);
    }

    public Config getLastConfig(Long idCen){
        Config lastConfig = null;

        // The newest row (highest id) of the centre, or null when it has none.
        Cursor cursor = database.query("config", allColumns,
                "con_cen_id = " + idCen, null, null, null, "con_id DESC", "1");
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
        // getLong returns 0 for a NULL column, so a missing centre id reads back as 0, not null.
        config.setConId(cursor.getLong(0));
        config.setConCenId(cursor.getLong(1));
        config.setConUrlCinema(cursor.getString(2));
        config.setConFacebook(cursor.getString(3));
        config.setConFbid(cursor.getString(4));
        config.setConTwitter(cursor.getString(5));
        config.setConInsta(cursor.getString(6));
        // The raw text is kept next to the parsed Date so that inserts and updates write the
        // stored form back unchanged.
        config.setConInsertBdd(cursor.getString(7));
        config.setConInsert(DateUtils.getDateFromString(cursor.getString(7)));
        config.setConUpdateBdd(cursor.getString(8));
        config.setConUpdate(DateUtils.getDateFromString(cursor.getString(8)));
        config.setConYoutube(cursor.getString(9));
        config.setConUrlMention(cursor.getString(10));

        return config;
    }
}
