/*
 * Maps the opening rows of the centre database to Ouverture objects and back. A CentreSQLiteHelper
 * made in the constructor gives the database handle that open() sets, and every other method uses
 * that handle, so open() must come first and close() last. Writes take the dates as the stored
 * text of the *Bdd fields, while reads fill those strings and also the Date fields parsed from
 * them. Rows are picked by joining the id into the selection string.
 */
package com.elsalia.rivetoile.centre.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elsalia.libs.utils.DateUtils;

public class OuvertureDataSource {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Owns the connection; close() closes through it, and the database field keeps the closed
	 * handle until open() runs again.
	 */
	private CentreSQLiteHelper dbHelper;
	/**
	 * This order sets the cursor indexes read in cursorToOuverture: 0 the id, 1 the centre id, 4
	 * and 5 start and end, 6 the publish flag, 7 and 8 the insert and update stamps, so reordering
	 * it needs the same change there.
	 */
	private String[] allColumns = { CentreSQLiteHelper.COLUMN_OUV_ID, CentreSQLiteHelper.COLUMN_OUV_CEN_ID,
			CentreSQLiteHelper.COLUMN_OUV_TEXTE1, CentreSQLiteHelper.COLUMN_OUV_TEXTE2, CentreSQLiteHelper.COLUMN_OUV_START, CentreSQLiteHelper.COLUMN_OUV_END,
			CentreSQLiteHelper.COLUMN_OUV_PUBLISH, CentreSQLiteHelper.COLUMN_OUV_INSERT, CentreSQLiteHelper.COLUMN_OUV_UPDATE };

	public OuvertureDataSource(Context context) {
		dbHelper = new CentreSQLiteHelper(context);
	}

	/**
	 * Until this runs the database field is null, so any query or write throws a
	 * NullPointerException.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public Ouverture createOuverture(Ouverture ouverture) {
		Long id = ouverture.getOuvId();
		ContentValues values = new ContentValues();
		// With no id the column is left out and the table decides the key; with one, that key is
		// written as given.
		if (id != null) {
			values.put(CentreSQLiteHelper.COLUMN_OUV_ID, id);
		}
		values.put(CentreSQLiteHelper.COLUMN_OUV_CEN_ID, ouverture.getOuvCenId());
		values.put(CentreSQLiteHelper.COLUMN_OUV_TEXTE1, ouverture.getOuvTexte1());
		values.put(CentreSQLiteHelper.COLUMN_OUV_TEXTE2, ouverture.getOuvTexte2());
		values.put(CentreSQLiteHelper.COLUMN_OUV_START, ouverture.getOuvStartBdd());
		values.put(CentreSQLiteHelper.COLUMN_OUV_END, ouverture.getOuvEndBdd());
		// The publish flag is stored as 1 or 0; a null one as 0.
		values.put(CentreSQLiteHelper.COLUMN_OUV_PUBLISH, (ouverture.getOuvPublish() != null && ouverture.getOuvPublish()) ? 1 : 0);
		values.put(CentreSQLiteHelper.COLUMN_OUV_INSERT, ouverture.getOuvInsertBdd());
		values.put(CentreSQLiteHelper.COLUMN_OUV_UPDATE, ouverture.getOuvUpdateBdd());

		// insert returns the new row id, or -1 on error; the row is read back by that value as
		// ouv_id so the caller gets the parsed Date fields, and on failure the lookup is for -1.
		Long idNew = database.insert(CentreSQLiteHelper.TABLE_OUVERTURE, null, values);
		return getOuverture(idNew);
	}

	public Ouverture getOuverture(Long id) {
		Ouverture newOuverture = null;
		// The id is joined into the text: a null id gives "ouv_id = null", which matches no row in
		// SQL, so null is returned, as for any missing id.
		Cursor cursor = database.query(CentreSQLiteHelper.TABLE_OUVERTURE, allColumns, "ouv_id = " + id, null,
				null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			newOuverture = cursorToOuverture(cursor);
		}
		// Make sure to close the cursor
		cursor.close();
		return newOuverture;
	}

	public void updateOuverture(Ouverture ouverture) {
		// Every column but the id is overwritten, the insert stamp included; a null id matches no
		// row and changes nothing.
		Long id = ouverture.getOuvId();
		ContentValues values = new ContentValues();
		values.put(CentreSQLiteHelper.COLUMN_OUV_CEN_ID, ouverture.getOuvCenId());
		values.put(CentreSQLiteHelper.COLUMN_OUV_TEXTE1, ouverture.getOuvTexte1());
		values.put(CentreSQLiteHelper.COLUMN_OUV_TEXTE2, ouverture.getOuvTexte2());
		values.put(CentreSQLiteHelper.COLUMN_OUV_START, ouverture.getOuvStartBdd());
		values.put(CentreSQLiteHelper.COLUMN_OUV_END, ouverture.getOuvEndBdd());
		values.put(CentreSQLiteHelper.COLUMN_OUV_PUBLISH, (ouverture.getOuvPublish() != null && ouverture.getOuvPublish()) ? 1 : 0);
		values.put(CentreSQLiteHelper.COLUMN_OUV_INSERT, ouverture.getOuvInsertBdd());
		values.put(CentreSQLiteHelper.COLUMN_OUV_UPDATE, ouverture.getOuvUpdateBdd());
		database.update(CentreSQLiteHelper.TABLE_OUVERTURE, values, "ouv_id = " + id, null);
	}

	public void deleteOuverture(Long id) {
		database.delete(CentreSQLiteHelper.TABLE_OUVERTURE, "ouv_id = " + id, null);
	}

	/**
	 * A null where clause makes delete remove every row of the table.
	 */
	public void deleteAllOuvertures() {
		database.delete(CentreSQLiteHelper.TABLE_OUVERTURE, null, null);
	}

	public Ouverture getLastOuverture(Long idCen) {
		Ouverture lastOuverture = null;

		// The dates are compared as strings, so stored values must use the same format as this
		// one, and that format must sort in time order. The start is inclusive and the end is
		// exclusive. Of several such openings the newest (highest id) is returned.
		String sDateNowServer = DateUtils.getDateNowToStringServer();
		Cursor cursor = database.query(CentreSQLiteHelper.TABLE_OUVERTURE, allColumns,
				"ouv_cen_id = " + idCen + " AND ouv_publish = 1 AND ouv_start <= ? AND ouv_end > ?",
				new String[] { sDateNowServer, sDateNowServer }, null, null, "ouv_id DESC", "1");
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			lastOuverture = cursorToOuverture(cursor);
		}
		// Make sure to close the cursor
		cursor.close();
		return lastOuverture;
	}

	private Ouverture cursorToOuverture(Cursor cursor) {
		Ouverture ouverture = new Ouverture();
		ouverture.setOuvId(cursor.getLong(0));
		ouverture.setOuvCenId(cursor.getLong(1));
		ouverture.setOuvTexte1(cursor.getString(2));
		ouverture.setOuvTexte2(cursor.getString(3));
		ouverture.setOuvStartBdd(cursor.getString(4));
		ouverture.setOuvStart(DateUtils.getDateFromString(cursor.getString(4)));
		ouverture.setOuvEndBdd(cursor.getString(5));
		ouverture.setOuvEnd(DateUtils.getDateFromString(cursor.getString(5)));
		// Only a stored 1 reads as true; NULL and any other number read as false, so the 1 or 0
		// written by create and update comes back as true or false.
		ouverture.setOuvPublish(!cursor.isNull(6) && cursor.getInt(6) == 1);
		ouverture.setOuvInsertBdd(cursor.getString(7));
		ouverture.setOuvInsert(DateUtils.getDateFromString(cursor.getString(7)));
		ouverture.setOuvUpdateBdd(cursor.getString(8));
		ouverture.setOuvUpdate(DateUtils.getDateFromString(cursor.getString(8)));
		return ouverture;
	}
}
