/*
 * Reads and writes Actu rows of the actu table through SQLite, converting between Actu objects and
 * ContentValues or cursors. The constructor only builds the helper. open must be called before any
 * other method, because every query uses the database field it sets, and close releases it.
 * createActu and updateActu flatten the Boolean and raw date strings into columns. Every read ends
 * in cursorToActu, which depends on allColumns keeping its order, and createActu reads its new row
 * back through getActu so the caller gets the stored values with parsed dates.
 */
package com.elsalia.rivetoile.centre.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elsalia.libs.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ActuDataSource {

    // Database fields
    private SQLiteDatabase database;
    private CentreSQLiteHelper dbHelper;
    /**
     * The order of this array fixes the indexes 0 to 12 used in cursorToActu, so adding, removing
     * or moving a column means changing both together.
     */
    private String[] allColumns = {CentreSQLiteHelper.COLUMN_ACT_ID,
            CentreSQLiteHelper.COLUMN_ACT_DIST_ID,
            CentreSQLiteHelper.COLUMN_ACT_CEN_ID,
            CentreSQLiteHelper.COLUMN_ACT_NAME,
            CentreSQLiteHelper.COLUMN_ACT_HTML,
            CentreSQLiteHelper.COLUMN_ACT_IMAGE,
            CentreSQLiteHelper.COLUMN_ACT_FROM_DATE,
            CentreSQLiteHelper.COLUMN_ACT_TILL_DATE,
            CentreSQLiteHelper.COLUMN_ACT_PUBLISH,
            CentreSQLiteHelper.COLUMN_ACT_INSERT,
            CentreSQLiteHelper.COLUMN_ACT_UPDATE,
            CentreSQLiteHelper.COLUMN_ACT_ORDER,
            CentreSQLiteHelper.COLUMN_ACT_URL};

    public ActuDataSource(Context context) {
        dbHelper = new CentreSQLiteHelper(context);
    }

    public void open() throws SQLException {
        // Opened writable because this class both reads and writes; database stays null until this
        // runs.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public Actu createActu(Actu actuToInsert) {

        //Valeurs
        Long id = actuToInsert.getActId();
        ContentValues values = new ContentValues();
        // The id column is sent only when the item already carries an id; when it is null the
        // column is omitted and its value is left to the table definition.
        if (id != null) {
            values.put(CentreSQLiteHelper.COLUMN_ACT_ID, id);
        }
        values.put(CentreSQLiteHelper.COLUMN_ACT_DIST_ID, actuToInsert.getActDistId());
        values.put(CentreSQLiteHelper.COLUMN_ACT_CEN_ID, actuToInsert.getActCenId());
        values.put(CentreSQLiteHelper.COLUMN_ACT_NAME, actuToInsert.getActName());
        values.put(CentreSQLiteHelper.COLUMN_ACT_HTML, actuToInsert.getActHtml());
        values.put(CentreSQLiteHelper.COLUMN_ACT_IMAGE, actuToInsert.getActImage());
        values.put(CentreSQLiteHelper.COLUMN_ACT_FROM_DATE, actuToInsert.getActFromDateBdd());
        values.put(CentreSQLiteHelper.COLUMN_ACT_TILL_DATE, actuToInsert.getActTillDateBdd());
        // A null or false flag is stored as 0 and only true as 1, so after a round trip a null
        // flag comes back as false.
        values.put(CentreSQLiteHelper.COLUMN_ACT_PUBLISH, (actuToInsert.getActPublish() != null && actuToInsert.getActPublish()) ? 1 : 0);
        values.put(CentreSQLiteHelper.COLUMN_ACT_INSERT, actuToInsert.getActInsertBdd());
        values.put(CentreSQLiteHelper.COLUMN_ACT_UPDATE, actuToInsert.getActUpdateBdd());
        values.put(CentreSQLiteHelper.COLUMN_ACT_ORDER, actuToInsert.getActOrder());
        values.put(CentreSQLiteHelper.COLUMN_ACT_URL, actuToInsert.getActUrl());


        //Insertion
        Long idNew = database.insert(CentreSQLiteHelper.TABLE_ACTU, null, values);


        //Resultat
        Actu newActu = getActu(idNew);
        return newActu;
    }

    public Actu getActu(Long id) {

        //Recherche
        Actu newActu = null;
        // The id is written into the selection text, and an id with no matching row yields an
        // empty cursor, so the method returns null.
        Cursor cursor = database.query(
                CentreSQLiteHelper.TABLE_ACTU,
                allColumns,
                "act_id = " + id, null,
                null, null, null);

        //Mapping
        cursor.moveToFirst();
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so no row is
        // mapped.
        if (!cursor.isAfterLast()) {
            newActu = cursorToActu(cursor);
        }

        //Resultat
        cursor.close();
        return newActu;
    }


    /**
     * Overwrites every column except the id of the row whose act_id matches; fields left null in
     * the item become NULL in the table instead of keeping their old values.
     */
    public void updateActu(Actu actuToUpdate) {


        //Valeurs
        Long id = actuToUpdate.getActId();
        ContentValues values = new ContentValues();
        values.put(CentreSQLiteHelper.COLUMN_ACT_DIST_ID, actuToUpdate.getActDistId());
        values.put(CentreSQLiteHelper.COLUMN_ACT_CEN_ID, actuToUpdate.getActCenId());
        values.put(CentreSQLiteHelper.COLUMN_ACT_NAME, actuToUpdate.getActName());
        values.put(CentreSQLiteHelper.COLUMN_ACT_HTML, actuToUpdate.getActHtml());
        values.put(CentreSQLiteHelper.COLUMN_ACT_IMAGE, actuToUpdate.getActImage());
        values.put(CentreSQLiteHelper.COLUMN_ACT_FROM_DATE, actuToUpdate.getActFromDateBdd());
        values.put(CentreSQLiteHelper.COLUMN_ACT_TILL_DATE, actuToUpdate.getActTillDateBdd());
        values.put(CentreSQLiteHelper.COLUMN_ACT_PUBLISH, (actuToUpdate.getActPublish() != null && actuToUpdate.getActPublish()) ? 1 : 0);
        values.put(CentreSQLiteHelper.COLUMN_ACT_INSERT, actuToUpdate.getActInsertBdd());
        values.put(CentreSQLiteHelper.COLUMN_ACT_UPDATE, actuToUpdate.getActUpdateBdd());
        values.put(CentreSQLiteHelper.COLUMN_ACT_ORDER, actuToUpdate.getActOrder());
        values.put(CentreSQLiteHelper.COLUMN_ACT_URL, actuToUpdate.getActUrl());


        //Update
        database.update(CentreSQLiteHelper.TABLE_ACTU, values,
                "act_id = " + id, null);

    }


    public void deleteActu(Long idToDelete) {
        database.delete(CentreSQLiteHelper.TABLE_ACTU, CentreSQLiteHelper.COLUMN_ACT_ID
                + " = " + idToDelete, null);
    }


    public void deleteAllActus() {
        // A null where clause removes every row of the table.
        database.delete(CentreSQLiteHelper.TABLE_ACTU, null, null);
    }


    /**
     * Returns the newest row (highest id) of the centre, published or not, or null when the
     * centre has none.
     */
    public Actu getLastActu(Long idCen) {

        //Recherche
        String limit = "1";
        Actu lastActu = null;
        Cursor cursor = database.query(
                CentreSQLiteHelper.TABLE_ACTU,
                allColumns,
                "act_cen_id = " + idCen, null,
                null, null, "act_id DESC", limit);


        //Mapping
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            lastActu = cursorToActu(cursor);
        }

        //Resultat
        cursor.close();
        return lastActu;
    }


    public List<Actu> getAllActus(Long idCen) {
        return getAllActus(idCen, null);
    }

    /**
     * Returns only the centre's rows with act_publish = 1, sorted by act_order ascending. A null
     * limit adds no LIMIT clause, while a limit of "3" keeps the first three rows in that order. A
     * centre with no published rows gives an empty list, not null.
     */
    public List<Actu> getAllActus(Long idCen, String limit) {

        List<Actu> lstActu = new ArrayList<Actu>();

        //Recherche
        Cursor cursor = database.query(
                CentreSQLiteHelper.TABLE_ACTU,
                allColumns,
                "act_cen_id = " + idCen + " AND " + CentreSQLiteHelper.COLUMN_ACT_PUBLISH + " = 1",
                null,
                null, null, CentreSQLiteHelper.COLUMN_ACT_ORDER + " ASC", limit);

        cursor.moveToFirst();
        // Walks every row from the first; on an empty cursor the loop body never runs.
        while (!cursor.isAfterLast()) {
            Actu actu = cursorToActu(cursor);
            lstActu.add(actu);
            cursor.moveToNext();
        }

        cursor.close();
        return lstActu;
    }


    /**
     * Maps the current cursor row by position, so it only works with cursors queried with
     * allColumns. Each date string is kept as read and also parsed into the matching Date.
     */
    private Actu cursorToActu(Cursor cursor) {
        Actu actu = new Actu();
        actu.setActId(cursor.getLong(0));
        actu.setActDistId(cursor.getLong(1));
        actu.setActCenId(cursor.getLong(2));
        actu.setActName(cursor.getString(3));
        actu.setActHtml(cursor.getString(4));
        actu.setActImage(cursor.getString(5));
        actu.setActFromDateBdd(cursor.getString(6));
        actu.setActFromDate(DateUtils.getDateFromString(cursor.getString(6)));
        actu.setActTillDateBdd(cursor.getString(7));
        actu.setActTillDate(DateUtils.getDateFromString(cursor.getString(7)));
        // NULL or any value other than 1 in the publish column reads as false.
        actu.setActPublish(!cursor.isNull(8) && cursor.getInt(8) == 1);
        actu.setActInsertBdd(cursor.getString(9));
        actu.setActInsert(DateUtils.getDateFromString(cursor.getString(9)));
        actu.setActUpdateBdd(cursor.getString(10));
        actu.setActUpdate(DateUtils.getDateFromString(cursor.getString(10)));
        actu.setActOrder(cursor.getInt(11));
        actu.setActUrl(cursor.getString(12));
        return actu;
    }
}
