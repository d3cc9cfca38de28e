/*
 * Stores and reads InfoPratique objects as rows of the info table in SQLite, using the database
 * managed by CentreSQLiteHelper. A caller builds the source with a Context and calls open(), which
 * keeps the writable database in a field. The create, read, update and delete methods all use that
 * field, and close() releases it. Writes copy each InfoPratique property into ContentValues under
 * its column name. Reads select allColumns, and cursorToInfoPratique turns a row back into an
 * object by column position. createInfoPratique re-reads the inserted row through getInfoPratique,
 * so the caller gets back what was stored, including the id that SQLite assigned.
 */
package com.elsalia.rivetoile.centre.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elsalia.libs.utils.DateUtils;

/**
 * Every data method uses the database field, which is null until open() has run.
 */
public class InfoPratiqueDataSource {

    // Database fields
    private SQLiteDatabase database;
    private CentreSQLiteHelper dbHelper;
    /**
     * Order matters: cursorToInfoPratique reads by index. For example, index 0 is the id, 17 and
     * 18 are the insert and update strings, 23 is the PDF flag and 24 the Android map link.
     * Inserting a column anywhere but the end shifts every later index that cursorToInfoPratique
     * uses.
     */
    private String[] allColumns = { CentreSQLiteHelper.COLUMN_INF_ID,
        CentreSQLiteHelper.COLUMN_INF_CEN_ID,
        CentreSQLiteHelper.COLUMN_INF_IMAGE,
        CentreSQLiteHelper.COLUMN_INF_TITRE_PARKING,
        CentreSQLiteHelper.COLUMN_INF_SAVOIR_PLUS_PARKING,
        CentreSQLiteHelper.COLUMN_INF_HTML,
        CentreSQLiteHelper.COLUMN_INF_TEL,
        CentreSQLiteHelper.COLUMN_INF_ADRESSE,
        CentreSQLiteHelper.COLUMN_INF_LINK_ADRESSE,
        CentreSQLiteHelper.COLUMN_INF_EMAIL,
        CentreSQLiteHelper.COLUMN_INF_SITE,
        CentreSQLiteHelper.COLUMN_INF_SITE_URL,
        CentreSQLiteHelper.COLUMN_INF_PLAN,
        CentreSQLiteHelper.COLUMN_INF_SAVOIR_PLUS_PLAN,
        CentreSQLiteHelper.COLUMN_INF_PLAN_PDF,
        CentreSQLiteHelper.COLUMN_INF_IMAGE_DETAIL_PARKING,
        CentreSQLiteHelper.COLUMN_INF_HTML_DETAIL_PARKING,
        CentreSQLiteHelper.COLUMN_INF_INSERT,
        CentreSQLiteHelper.COLUMN_INF_UPDATE,
        CentreSQLiteHelper.COLUMN_INF_TITRE_TRANSPORT,
        CentreSQLiteHelper.COLUMN_INF_SAVOIR_PLUS_TRANSPORT,
        CentreSQLiteHelper.COLUMN_INF_IMAGE_DETAIL_TRANSPORT,
        CentreSQLiteHelper.COLUMN_INF_HTML_DETAIL_TRANSPORT,
        CentreSQLiteHelper.COLUMN_INF_PLAN_PDF_AVAILABLE,
        CentreSQLiteHelper.COLUMN_INF_LINK_ADRESSE_GMAP_ANDROID
    };

    /**
     * Only creates the helper; no database is obtained until open() is called.
     */
    public InfoPratiqueDataSource (Context context)
    {
        dbHelper = new CentreSQLiteHelper(context);
    }

    public void open() throws SQLException {
        // The handle is kept in the database field and shared by every query, insert, update and
        // delete below; until this runs, those methods have no database to use.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Closes the database through the helper; call open() again before any further data calls.
        dbHelper.close();
    }

    public InfoPratique createInfoPratique(InfoPratique infoPratique)
    {
        Long id = infoPratique.getInfId();

        ContentValues values = new ContentValues();

        // With a null id, the column is left out so SQLite assigns the key; with an id, that exact
        // value is inserted.
        if (id != null) {
            values.put(CentreSQLiteHelper.COLUMN_INF_ID, id);
        }

        values.put(CentreSQLiteHelper.COLUMN_INF_CEN_ID, infoPratique.getInfCenId());
        values.put(CentreSQLiteHelper.COLUMN_INF_IMAGE, infoPratique.getInfImage());
        values.put(CentreSQLiteHelper.COLUMN_INF_TITRE_PARKING, infoPratique.getInfTitreParking());
        values.put(CentreSQLiteHelper.COLUMN_INF_SAVOIR_PLUS_PARKING, infoPratique.getInfSavoirPlusParking());
        values.put(CentreSQLiteHelper.COLUMN_INF_HTML, infoPratique.getInfHtml());
        values.put(CentreSQLiteHelper.COLUMN_INF_TEL, infoPratique.getInfTel());
        values.put(CentreSQLiteHelper.COLUMN_INF_ADRESSE, infoPratique.getInfAdresse());
        values.put(CentreSQLiteHelper.COLUMN_INF_LINK_ADRESSE, infoPratique.getInfLinkAdresse());
        values.put(CentreSQLiteHelper.COLUMN_INF_EMAIL, infoPratique.getInfEmail());
        values.put(CentreSQLiteHelper.COLUMN_INF_SITE, infoPratique.getInfSite());
        values.put(CentreSQLiteHelper.COLUMN_INF_SITE_URL, infoPratique.getInfSiteUrl());
        values.put(CentreSQLiteHelper.COLUMN_INF_PLAN, infoPratique.getInfPlan());
        values.put(CentreSQLiteHelper.COLUMN_INF_SAVOIR_PLUS_PLAN, infoPratique.getInfSavoirPlusPlan());
        values.put(CentreSQLiteHelper.COLUMN_INF_PLAN_PDF, infoPratique.getInfPlanPdf());
        values.put(CentreSQLiteHelper.COLUMN_INF_IMAGE_DETAIL_PARKING, infoPratique.getInfImageDetailParking());
        values.put(CentreSQLiteHelper.COLUMN_INF_HTML_DETAIL_PARKING, infoPratique.getInfHtmlDetailParking());
        values.put(CentreSQLiteHelper.COLUMN_INF_INSERT, infoPratique.getInfInsertBdd());
        values.put(CentreSQLiteHelper.COLUMN_INF_UPDATE, infoPratique.getInfUpdateBdd());
        values.put(CentreSQLiteHelper.COLUMN_INF_TITRE_TRANSPORT, infoPratique.getInfTitreTransport());
        values.put(CentreSQLiteHelper.COLUMN_INF_SAVOIR_PLUS_TRANSPORT, infoPratique.getInfSavoirPlusTransport());
        values.put(CentreSQLiteHelper.COLUMN_INF_IMAGE_DETAIL_TRANSPORT, infoPratique.getInfImageDetailTransport());
        values.put(CentreSQLiteHelper.COLUMN_INF_HTML_DETAIL_TRANSPORT, infoPratique.getInfHtmlDetailTransport());
        // A null Boolean is stored as 0, so the column holds only 0 or 1, matching the == 1 test
        // in cursorToInfoPratique.
        values.put(CentreSQLiteHelper.COLUMN_INF_PLAN_PDF_AVAILABLE, (infoPratique.getInfPlanPdfAvailable() != null && infoPratique.getInfPlanPdfAvailable()) ? 1 : 0);
        values.put(CentreSQLiteHelper.COLUMN_INF_LINK_ADRESSE_GMAP_ANDROID, infoPratique.getInfLinkAdresseGmapAndroid());


        // insert returns the new row id, or -1 when the insert fails; in that case getInfoPratique
        // looks for inf_id = -1 and normally returns null.
        Long idNew = database.insert(CentreSQLiteHelper.TABLE_INFO_PRATIQUE, null, values);
        return getInfoPratique(idNew);
    }

    public InfoPratique getInfoPratique(Long id)
    {
        InfoPratique newInfoPratique = null;

        // The condition is built by appending the id to the text, so a null id yields "inf_id =
        // null", which matches no row.
        Cursor cursor = database.query(CentreSQLiteHelper.TABLE_INFO_PRATIQUE,
                allColumns, "inf_id = " + id, null, null, null,
                null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the method
        // returns null instead of reading a missing row.
        cursor.moveToFirst();
        if(!cursor.isAfterLast())
        {
            newInfoPratique = cursorToInfoPratique(cursor);
        }
        // Make sure to close the cursor
        cursor.close();
        return newInfoPratique;
    }

    /**
     * The id selects the row and is not written itself, so the row's key never changes here.
     */
    public void updateInfoPratique(InfoPratique infoPratique, boolean updateFromServer)
    {
        Long id = infoPratique.getInfId();

        ContentValues values = new ContentValues();
        values.put(CentreSQLiteHelper.COLUMN_INF_CEN_ID, infoPratique.getInfCenId());
        values.put(CentreSQLiteHelper.COLUMN_INF_IMAGE, infoPratique.getInfImage());
        values.put(CentreSQLiteHelper.COLUMN_INF_TITRE_PARKING, infoPratique.getInfTitreParking());
        values.put(CentreSQLiteHelper.COLUMN_INF_SAVOIR_PLUS_PARKING, infoPratique.getInfSavoirPlusParking());
        values.put(CentreSQLiteHelper.COLUMN_INF_HTML, infoPratique.getInfHtml());
        values.put(CentreSQLiteHelper.COLUMN_INF_TEL, infoPratique.getInfTel());
        values.put(CentreSQLiteHelper.COLUMN_INF_ADRESSE, infoPratique.getInfAdresse());
        values.put(CentreSQLiteHelper.COLUMN_INF_LINK_ADRESSE, infoPratique.getInfLinkAdresse());
        values.put(CentreSQLiteHelper.COLUMN_INF_EMAIL, infoPratique.getInfEmail());
        values.put(CentreSQLiteHelper.COLUMN_INF_SITE, infoPratique.getInfSite());
        values.put(CentreSQLiteHelper.COLUMN_INF_SITE_URL, infoPratique.getInfSiteUrl());
        values.put(CentreSQLiteHelper.COLUMN_INF_PLAN, infoPratique.getInfPlan());
        values.put(CentreSQLiteHelper.COLUMN_INF_SAVOIR_PLUS_PLAN, infoPratique.getInfSavoirPlusPlan());
        values.put(CentreSQLiteHelper.COLUMN_INF_PLAN_PDF, infoPratique.getInfPlanPdf());
        values.put(CentreSQLiteHelper.COLUMN_INF_IMAGE_DETAIL_PARKING, infoPratique.getInfImageDetailParking());
        values.put(CentreSQLiteHelper.COLUMN_INF_HTML_DETAIL_PARKING, infoPratique.getInfHtmlDetailParking());
        values.put(CentreSQLiteHelper.COLUMN_INF_INSERT, infoPratique.getInfInsertBdd());
        values.put(CentreSQLiteHelper.COLUMN_INF_UPDATE, infoPratique.getInfUpdateBdd());
        values.put(CentreSQLiteHelper.COLUMN_INF_TITRE_TRANSPORT, infoPratique.getInfTitreTransport());
        values.put(CentreSQLiteHelper.COLUMN_INF_SAVOIR_PLUS_TRANSPORT, infoPratique.getInfSavoirPlusTransport());
        values.put(CentreSQLiteHelper.COLUMN_INF_IMAGE_DETAIL_TRANSPORT, infoPratique.getInfImageDetailTransport());
        values.put(CentreSQLiteHelper.COLUMN_INF_HTML_DETAIL_TRANSPORT, infoPratique.getInfHtmlDetailTransport());
        // A server update leaves the PDF availability column as it was, keeping the value set
        // locally or by setPlanPdfAvailableInfoPratique; only local updates overwrite it, with
        // null stored as 0.
        if (!updateFromServer) {
            values.put(CentreSQLiteHelper.COLUMN_INF_PLAN_PDF_AVAILABLE, (infoPratique.getInfPlanPdfAvailable() != null && infoPratique.getInfPlanPdfAvailable()) ? 1 : 0);
        }
		values.put(CentreSQLiteHelper.COLUMN_INF_LINK_ADRESSE_GMAP_ANDROID, infoPratique.getInfLinkAdresseGmapAndroid());

        // Updates every row whose inf_id equals the object's id; if none matches, nothing changes
        // and no error is raised.
        database.update(CentreSQLiteHelper.TABLE_INFO_PRATIQUE, values, "inf_id = " + id, null);
    }

    /**
     * Changes only the PDF availability flag of one row and leaves every other column untouched,
     * for example after a plan file has been fetched or removed.
     */
    public void setPlanPdfAvailableInfoPratique(Long id, boolean isAvailable)
    {
        ContentValues values = new ContentValues();
        values.put(CentreSQLiteHelper.COLUMN_INF_PLAN_PDF_AVAILABLE, isAvailable ? 1 : 0);
        database.update(CentreSQLiteHelper.TABLE_INFO_PRATIQUE, values, "inf_id = " + id, null);
    }

    public void deleteInfoPratique(Long id)
    {
        // Removes the row with this id; an id with no row deletes nothing.
        database.delete(CentreSQLiteHelper.TABLE_INFO_PRATIQUE, "inf_id = " + id, null);
    }

    public void deleteAllInfoPratiques() {
        // A null condition deletes every row of the table, for all centres.
        database.delete(CentreSQLiteHelper.TABLE_INFO_PRATIQUE, null, null);
    }

    public InfoPratique getLastInfoPratique(Long idCen)
    {
        InfoPratique lastInfoPratique = null;

        // The newest row (highest id) of that centre; it returns null when the centre has none.
        Cursor cursor = database.query(CentreSQLiteHelper.TABLE_INFO_PRATIQUE, allColumns, "inf_cen_id = " + idCen, null, null, null, "inf_id DESC", "1");
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            lastInfoPratique = cursorToInfoPratique(cursor);
        }
        // Make sure to close the cursor
        cursor.close();
        return lastInfoPratique;
    }

    private InfoPratique cursorToInfoPratique(Cursor cursor) {

        InfoPratique infoPratique = new InfoPratique();

        // The indexes follow allColumns; getLong returns 0 for a NULL value.
        infoPratique.setInfId(cursor.getLong(0));
        infoPratique.setInfCenId(cursor.getLong(1));
        infoPratique.setInfImage(cursor.getString(2));
        infoPratique.setInfTitreParking(cursor.getString(3));
        infoPratique.setInfSavoirPlusParking(cursor.getString(4));
        infoPratique.setInfHtml(cursor.getString(5));
        infoPratique.setInfTel(cursor.getString(6));
        infoPratique.setInfAdresse(cursor.getString(7));
        infoPratique.setInfLinkAdresse(cursor.getString(8));
        infoPratique.setInfEmail(cursor.getString(9));
        infoPratique.setInfSite(cursor.getString(10));
        infoPratique.setInfSiteUrl(cursor.getString(11));
        infoPratique.setInfPlan(cursor.getString(12));
        infoPratique.setInfSavoirPlusPlan(cursor.getString(13));
        infoPratique.setInfPlanPdf(cursor.getString(14));
        infoPratique.setInfImageDetailParking(cursor.getString(15));
        infoPratique.setInfHtmlDetailParking(cursor.getString(16));
        infoPratique.setInfInsertBdd(cursor.getString(17));
        // Both the raw stored text and its parsed Date are kept; DateUtils decides how the string
        // is parsed.
        infoPratique.setInfInsert(DateUtils.getDateFromString(cursor.getString(17)));
        infoPratique.setInfUpdateBdd(cursor.getString(18));
        infoPratique.setInfUpdate(DateUtils.getDateFromString(cursor.getString(18)));
        infoPratique.setInfTitreTransport(cursor.getString(19));
        infoPratique.setInfSavoirPlusTransport(cursor.getString(20));
        infoPratique.setInfImageDetailTransport(cursor.getString(21));
        infoPratique.setInfHtmlDetailTransport(cursor.getString(22));
        // The isNull check comes first, so NULL, 0 or any value other than 1 reads as false.
        infoPratique.setInfPlanPdfAvailable(!cursor.isNull(23) && cursor.getInt(23) == 1);

        // Read last because it is the final entry of allColumns, index 24.
        infoPratique.setInfLinkAdresseGmapAndroid(cursor.getString(24));

        return infoPratique;
    }
}
