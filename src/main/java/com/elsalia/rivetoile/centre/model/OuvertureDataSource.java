package com.elsalia.rivetoile.centre.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elsalia.libs.utils.DateUtils;

/**
 * Reads and writes the "ouverture" table. open() must be called first, because database stays null
 * until then.
 */
public class OuvertureDataSource {

	// Database fields
	private SQLiteDatabase database;
	private CentreSQLiteHelper dbHelper;
	/**
	 * The order of these columns is fixed. cursorToOuverture reads them by index 0 to 8, so
	 * reordering them breaks the mapping.
	 */
	private String[] allColumns = { "ouv_id", "ouv_cen_id",
			"ouv_texte1", "ouv_texte2", "ouv_start", "ouv_end",
			"ouv_publish", "ouv_insert", "ouv_update" };

	public OuvertureDataSource(Context context) {
		dbHelper = new CentreSQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public Ouverture createOuverture(Ouverture config) {
		Long id = config.getOuvId();
		ContentValues values = new ContentValues();
		// When the id is null, ouv_id is left out of the insert rather than written as NULL.
		if (id != null) {
			values.put("ouv_id", id);
		}
		values.put("ouv_cen_id", config.getOuvCenId());
		values.put("ouv_texte1", config.getOuvTexte1());
		values.put("ouv_texte2", config.getOuvTexte2());
		values.put("ouv_start", config.getOuvStartBdd());
		values.put("ouv_end", config.getOuvEndBdd());
		// The publish flag is stored as 1 or 0; a null one as 0.
		values.put("ouv_publish", (config.getOuvPublish() != null && config.getOuvPublish()) ? 1 : 0);
		values.put("ouv_insert", config.getOuvInsertBdd());
		values.put("ouv_update", config.getOuvUpdateBdd());

		// insert returns -1 on failure. The lookup then finds no row, and null is returned.
		Long idNew = database.insert("ouverture", null, values);
		return getOuverture(idNew);
	}

	/**
	 * Returns null when no row has this id.
	 */
	public Ouverture getOuverture(Long id) {
		Ouverture newOuverture = null;
		Cursor cursor = database.query("ouverture", allColumns, "ouv_id = " + id, null,
				null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			newOuverture = cursorToOuverture(cursor);
		}
		// Make sure to close the cursor
		cursor.close();
		return newOuverture;
	}

	public void updateOuverture(Ouverture config) {
		Long id = config.getOuvId();
		ContentValues values = new ContentValues();
		values.put("ouv_cen_id", config.getOuvCenId());
		values.put("ouv_texte1", config.getOuvTexte1());
		values.put("ouv_texte2", config.getOuvTexte2());
		values.put("ouv_start", config.getOuvStartBdd());
		values.put("ouv_end", config.getOuvEndBdd());
		values.put("ouv_publish", (config.getOuvPublish() != null && config.getOuvPublish()) ? 1 : 0);
		values.put("ouv_insert", config.getOuvInsertBdd());
		values.put("ouv_update", config.getOuvUpdateBdd());
		database.update("ouverture", values, "ouv_id = " + id, null);
	}

	public void deleteOuverture(Long id) {
		database.delete("ouverture", "ouv_id = " + id, null);
	}

	public void deleteAllOuvertures() {
		database.delete("ouverture", null, null);
	}

	public Ouverture getLastOuverture(Long idCen) {
		Ouverture lastActu = null;

		// The dates are compared as strings, so stored values must use the same format as this
		// one, and that format must sort in time order. The start is inclusive and the end is
		// exclusive. Of several such openings the newest (highest id) is returned.
		String sDateNowServer = DateUtils.getDateNowToStringServer();
		Cursor cursor = database.query("ouverture", allColumns,
				"ouv_cen_id = " + idCen + " AND ouv_publish = 1 AND ouv_start <= ? AND ouv_end > ?",
				new String[] { sDateNowServer, sDateNowServer }, null, null, "ouv_id DESC", "1");
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			lastActu = cursorToOuverture(cursor);
		}
		// Make sure to close the cursor
		cursor.close();
		return lastActu;
	}

	private Ouverture cursorToOuverture(Cursor cursor) {
		Ouverture config = new Ouverture();
		config.setOuvId(cursor.getLong(0));
		config.setOuvCenId(cursor.getLong(1));
		config.setOuvTexte1(cursor.getString(2));
		config.setOuvTexte2(cursor.getString(3));
		config.setOuvStartBdd(cursor.getString(4));
		config.setOuvStart(DateUtils.getDateFromString(cursor.getString(4)));
		config.setOuvEndBdd(cursor.getString(5));
		config.setOuvEnd(DateUtils.getDateFromString(cursor.getString(5)));
		// NULL, or any value other than 1, reads as false.
		config.setOuvPublish(!cursor.isNull(6) && cursor.getInt(6) == 1);
		config.setOuvInsertBdd(cursor.getString(7));
		config.setOuvInsert(DateUtils.getDateFromString(cursor.getString(7)));
		config.setOuvUpdateBdd(cursor.getString(8));
		config.setOuvUpdate(DateUtils.getDateFromString(cursor.getString(8)));
		return config;
	}
}
