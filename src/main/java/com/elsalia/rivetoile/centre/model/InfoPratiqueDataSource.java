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

    public InfoPratique createInfoPratique(InfoPratique infoPratique)
    {
        Long id = infoPratique.getInfId();

        ContentValues values = new ContentValues();

        // inf_id is written only when the object carries one; otherwise the column is left out of
        // the insert.
        if (id != null) {
            values.put("inf_id", id);
        }

        values.put("inf_cen_id", infoPratique.getInfCenId());
        values.put("inf_image", infoPratique.getInfImage());
        values.put("inf_titre_parking", infoPratique.getInfTitreParking());
        values.put("inf_savoir_plus_parking", infoPratique.getInfSavoirPlusParking());
        values.put("inf_html", infoPratique.getInfHtml());
        values.put("inf_tel", infoPratique.getInfTel());
        values.put("inf_adresse", infoPratique.getInfAdresse());
        values.put("inf_link_adresse", infoPratique.getInfLinkAdresse());
        values.put("inf_email", infoPratique.getInfEmail());
        values.put("inf_site", infoPratique.getInfSite());
        values.put("inf_site_url", infoPratique.getInfSiteUrl());
        values.put("inf_plan", infoPratique.getInfPlan());
        values.put("inf_savoir_plus_plan", infoPratique.getInfSavoirPlusPlan());
        values.put("inf_plan_pdf", infoPratique.getInfPlanPdf());
        values.put("inf_image_detail_parking", infoPratique.getInfImageDetailParking());
        values.put("inf_html_detail_parking", infoPratique.getInfHtmlDetailParking());
        values.put("inf_insert", infoPratique.getInfInsertBdd());
        values.put("inf_update", infoPratique.getInfUpdateBdd());
        values.put("inf_titre_transport", infoPratique.getInfTitreTransport());
        values.put("inf_savoir_plus_transport", infoPratique.getInfSavoirPlusTransport());
        values.put("inf_image_detail_transport", infoPratique.getInfImageDetailTransport());
        values.put("inf_html_detail_transport", infoPratique.getInfHtmlDetailTransport());
        // A null flag is stored as 0, so the column holds only 0 or 1 from this path.
        values.put("inf_plan_pdf_available", (infoPratique.getInfPlanPdfAvailable() != null && infoPratique.getInfPlanPdfAvailable()) ? 1 : 0);
        values.put("inf_link_adresse_gmap_android", infoPratique.getInfLinkAdresseGmapAndroid());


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

    public void updateInfoPratique(InfoPratique infoPratique, boolean updateFromServer)
    {
        Long id = infoPratique.getInfId();

        ContentValues values = new ContentValues();
        values.put("inf_cen_id", infoPratique.getInfCenId());
        values.put("inf_image", infoPratique.getInfImage());
        values.put("inf_titre_parking", infoPratique.getInfTitreParking());
        values.put("inf_savoir_plus_parking", infoPratique.getInfSavoirPlusParking());
        values.put("inf_html", infoPratique.getInfHtml());
        values.put("inf_tel", infoPratique.getInfTel());
        values.put("inf_adresse", infoPratique.getInfAdresse());
        values.put("inf_link_adresse", infoPratique.getInfLinkAdresse());
        values.put("inf_email", infoPratique.getInfEmail());
        values.put("inf_site", infoPratique.getInfSite());
        values.put("inf_site_url", infoPratique.getInfSiteUrl());
        values.put("inf_plan", infoPratique.getInfPlan());
        values.put("inf_savoir_plus_plan", infoPratique.getInfSavoirPlusPlan());
        values.put("inf_plan_pdf", infoPratique.getInfPlanPdf());
        values.put("inf_image_detail_parking", infoPratique.getInfImageDetailParking());
        values.put("inf_html_detail_parking", infoPratique.getInfHtmlDetailParking());
        values.put("inf_insert", infoPratique.getInfInsertBdd());
        values.put("inf_update", infoPratique.getInfUpdateBdd());
        values.put("inf_titre_transport", infoPratique.getInfTitreTransport());
        values.put("inf_savoir_plus_transport", infoPratique.getInfSavoirPlusTransport());
        values.put("inf_image_detail_transport", infoPratique.getInfImageDetailTransport());
        values.put("inf_html_detail_transport", infoPratique.getInfHtmlDetailTransport());
        // A server refresh leaves inf_plan_pdf_available untouched, so the local flag set through
        // setPlanPdfAvailableInfoPratique survives; only local updates overwrite it.
        if (!updateFromServer) {
            values.put("inf_plan_pdf_available", (infoPratique.getInfPlanPdfAvailable() != null && infoPratique.getInfPlanPdfAvailable()) ? 1 : 0);
        }
		values.put("inf_link_adresse_gmap_android", infoPratique.getInfLinkAdresseGmapAndroid());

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
        InfoPratique lastInfoPratique = null;

        // The newest row (highest id) of that centre; it returns null when the centre has none.
        Cursor cursor = database.query("info_pratique", allColumns, "inf_cen_id = " + idCen, null, null, null, "inf_id DESC", "1");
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
        // The raw string and its parsed date are both kept, so a later update writes the original
        // string back unchanged.
        infoPratique.setInfInsert(DateUtils.getDateFromString(cursor.getString(17)));
        infoPratique.setInfUpdateBdd(cursor.getString(18));
        infoPratique.setInfUpdate(DateUtils.getDateFromString(cursor.getString(18)));
        infoPratique.setInfTitreTransport(cursor.getString(19));
        infoPratique.setInfSavoirPlusTransport(cursor.getString(20));
        infoPratique.setInfImageDetailTransport(cursor.getString(21));
        infoPratique.setInfHtmlDetailTransport(cursor.getString(22));
        // A NULL column reads as false, and only exactly 1 reads as true.
        infoPratique.setInfPlanPdfAvailable(!cursor.isNull(23) && cursor.getInt(23) == 1);

        infoPratique.setInfLinkAdresseGmapAndroid(cursor.getString(24));

        return infoPratique;
    }
}
