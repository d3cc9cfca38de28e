package com.elsalia.rivetoile.centre.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elsalia.libs.utils.DateUtils;

public class InfoPratiqueDataSource {

    // Database fields
    private SQLiteDatabase database;
    private CentreSQLiteHelper dbHelper;
    /**
     * The order here is the column index contract for cursorToInfoPratique (0 to 24); inserting or
     * moving a name shifts every index read there.
     */
    private String[] allColumns = { "inf_id",
        "inf_cen_id",
        "inf_image",
        "inf_titre_parking",
        "inf_savoir_plus_parking",
        "inf_html",
        "inf_tel",
        "inf_adresse",
        "inf_link_adresse",
        "inf_email",
        "inf_site",
        "inf_site_url",
        "inf_plan",
        "inf_savoir_plus_plan",
        "inf_plan_pdf",
        "inf_image_detail_parking",
        "inf_html_detail_parking",
        "inf_insert",
        "inf_update",
        "inf_titre_transport",
        "inf_savoir_plus_transport",
        "inf_image_detail_transport",
        "inf_html_detail_transport",
        "inf_plan_pdf_available",
        "inf_link_adresse_gmap_android"
    };

    public InfoPratiqueDataSource (Context context)
    {
        dbHelper = new CentreSQLiteHelper(context);
    }

    /**
     * Must run before any other method, since database stays null until then.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public InfoPratique createInfoPratique(InfoPratique actualite)
    {
        Long id = actualite.getInfId();

        ContentValues values = new ContentValues();

        // inf_id is written only when the object carries one; otherwise the column is left out of
        // the insert.
        if (id != null) {
            values.put("inf_id", id);
        }

        values.put("inf_cen_id", actualite.getInfCenId());
        values.put("inf_image", actualite.getInfImage());
        values.put("inf_titre_parking", actualite.getInfTitreParking());
        values.put("inf_savoir_plus_parking", actualite.getInfSavoirPlusParking());
        values.put("inf_html", actualite.getInfHtml());
        values.put("inf_tel", actualite.getInfTel());
        values.put("inf_adresse", actualite.getInfAdresse());
        values.put("inf_link_adresse", actualite.getInfLinkAdresse());
        values.put("inf_email", actualite.getInfEmail());
        values.put("inf_site", actualite.getInfSite());
        values.put("inf_site_url", actualite.getInfSiteUrl());
        values.put("inf_plan", actualite.getInfPlan());
        values.put("inf_savoir_plus_plan", actualite.getInfSavoirPlusPlan());
        values.put("inf_plan_pdf", actualite.getInfPlanPdf());
        values.put("inf_image_detail_parking", actualite.getInfImageDetailParking());
        values.put("inf_html_detail_parking", actualite.getInfHtmlDetailParking());
        values.put("inf_insert", actualite.getInfInsertBdd());
        values.put("inf_update", actualite.getInfUpdateBdd());
        values.put("inf_titre_transport", actualite.getInfTitreTransport());
        values.put("inf_savoir_plus_transport", actualite.getInfSavoirPlusTransport());
        values.put("inf_image_detail_transport", actualite.getInfImageDetailTransport());
        values.put("inf_html_detail_transport", actualite.getInfHtmlDetailTransport());
        // A null flag is stored as 0, so the column holds only 0 or 1 from this path.
        values.put("inf_plan_pdf_available", (actualite.getInfPlanPdfAvailable() != null && actualite.getInfPlanPdfAvailable()) ? 1 : 0);
        values.put("inf_link_adresse_gmap_android", actualite.getInfLinkAdresseGmapAndroid());


        // insert returns -1 on failure, and the lookup then searches for inf_id = -1.
        Long idNew = database.insert("info_pratique", null, values);
        return getInfoPratique(idNew);
    }

    public InfoPratique getInfoPratique(Long id)
    {
        InfoPratique newInfoPratique = null;

        // The id is concatenated into the clause; a null id gives "inf_id = null", which matches
        // no row, so null is returned.
        Cursor cursor = database.query("info_pratique",
                allColumns, "inf_id = " + id, null, null, null,
                null);

        cursor.moveToFirst();
        // An empty result leaves the method returning null.
        if(!cursor.isAfterLast())
        {
            newInfoPratique = cursorToInfoPratique(cursor);
        }
        // Make sure to close the cursor
        cursor.close();
        return newInfoPratique;
    }

    public void updateInfoPratique(InfoPratique actualite, boolean updateFromServer)
    {
        Long id = actualite.getInfId();

        ContentValues values = new ContentValues();
        values.put("inf_cen_id", actualite.getInfCenId());
        values.put("inf_image", actualite.getInfImage());
        values.put("inf_titre_parking", actualite.getInfTitreParking());
        values.put("inf_savoir_plus_parking", actualite.getInfSavoirPlusParking());
        values.put("inf_html", actualite.getInfHtml());
        values.put("inf_tel", actualite.getInfTel());
        values.put("inf_adresse", actualite.getInfAdresse());
        values.put("inf_link_adresse", actualite.getInfLinkAdresse());
        values.put("inf_email", actualite.getInfEmail());
        values.put("inf_site", actualite.getInfSite());
        values.put("inf_site_url", actualite.getInfSiteUrl());
        values.put("inf_plan", actualite.getInfPlan());
        values.put("inf_savoir_plus_plan", actualite.getInfSavoirPlusPlan());
        values.put("inf_plan_pdf", actualite.getInfPlanPdf());
        values.put("inf_image_detail_parking", actualite.getInfImageDetailParking());
        values.put("inf_html_detail_parking", actualite.getInfHtmlDetailParking());
        values.put("inf_insert", actualite.getInfInsertBdd());
        values.put("inf_update", actualite.getInfUpdateBdd());
        values.put("inf_titre_transport", actualite.getInfTitreTransport());
        values.put("inf_savoir_plus_transport", actualite.getInfSavoirPlusTransport());
        values.put("inf_image_detail_transport", actualite.getInfImageDetailTransport());
        values.put("inf_html_detail_transport", actualite.getInfHtmlDetailTransport());
        // A server refresh leaves inf_plan_pdf_available untouched, so the local flag set through
        // setPlanPdfAvailableInfoPratique survives; only local updates overwrite it.
        if (!updateFromServer) {
            values.put("inf_plan_pdf_available", (actualite.getInfPlanPdfAvailable() != null && actualite.getInfPlanPdfAvailable()) ? 1 : 0);
        }
		values.put("inf_link_adresse_gmap_android", actualite.getInfLinkAdresseGmapAndroid());

        // Every column except inf_id is rewritten from the object, so null getters clear the
        // stored values.
        database.update("info_pratique", values, "inf_id = " + id, null);
    }

    /**
     * Only the availability flag changes; the other columns stay as they are.
     */
    public void setPlanPdfAvailableInfoPratique(Long id, boolean isAvailable)
    {
        ContentValues values = new ContentValues();
        values.put("inf_plan_pdf_available", isAvailable ? 1 : 0);
        database.update("info_pratique", values, "inf_id = " + id, null);
    }

    public void deleteInfoPratique(Long id)
    {
        database.delete("info_pratique", "inf_id = " + id, null);
    }

    /**
     * Removes rows for every centre, not one.
     */
    public void deleteAllInfoPratiques() {
        database.delete("info_pratique", null, null);
    }

    public InfoPratique getLastInfoPratique(Long idCen)
    {
        InfoPratique lastActu = null;

        // The newest row (highest id) of that centre; it returns null when the centre has none.
        Cursor cursor = database.query("info_pratique", allColumns, "inf_cen_id = " + idCen, null, null, null, "inf_id DESC", "1");
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            lastActu = cursorToInfoPratique(cursor);
        }
        // Make sure to close the cursor
        cursor.close();
        return lastActu;
    }

    private InfoPratique cursorToInfoPratique(Cursor cursor) {

        InfoPratique actualite = new InfoPratique();

        actualite.setInfId(cursor.getLong(0));
        actualite.setInfCenId(cursor.getLong(1));
        actualite.setInfImage(cursor.getString(2));
        actualite.setInfTitreParking(cursor.getString(3));
        actualite.setInfSavoirPlusParking(cursor.getString(4));
        actualite.setInfHtml(cursor.getString(5));
        actualite.setInfTel(cursor.getString(6));
        actualite.setInfAdresse(cursor.getString(7));
        actualite.setInfLinkAdresse(cursor.getString(8));
        actualite.setInfEmail(cursor.getString(9));
        actualite.setInfSite(cursor.getString(10));
        actualite.setInfSiteUrl(cursor.getString(11));
        actualite.setInfPlan(cursor.getString(12));
        actualite.setInfSavoirPlusPlan(cursor.getString(13));
        actualite.setInfPlanPdf(cursor.getString(14));
        actualite.setInfImageDetailParking(cursor.getString(15));
        actualite.setInfHtmlDetailParking(cursor.getString(16));
        actualite.setInfInsertBdd(cursor.getString(17));
        // The raw string and its parsed date are both kept, so a later update writes the original
        // string back unchanged.
        actualite.setInfInsert(DateUtils.getDateFromString(cursor.getString(17)));
        actualite.setInfUpdateBdd(cursor.getString(18));
        actualite.setInfUpdate(DateUtils.getDateFromString(cursor.getString(18)));
        actualite.setInfTitreTransport(cursor.getString(19));
        actualite.setInfSavoirPlusTransport(cursor.getString(20));
        actualite.setInfImageDetailTransport(cursor.getString(21));
        actualite.setInfHtmlDetailTransport(cursor.getString(22));
        // A NULL column reads as false, and only exactly 1 reads as true.
        actualite.setInfPlanPdfAvailable(!cursor.isNull(23) && cursor.getInt(23) == 1);

        actualite.setInfLinkAdresseGmapAndroid(cursor.getString(24));

        return actualite;
    }
}
