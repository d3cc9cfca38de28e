/*
 * Maps the services rows of the centre database to Services objects and back. The database handle
 * is set by open() from a CentreSQLiteHelper made in the constructor, so open() must run before
 * any other call and close() after the last. Writes take the insert and update stamps as stored
 * text; reads keep that text and also parse it into Date fields. Rows are chosen by joining the id
 * or centre id into the selection string.
 */
package com.elsalia.rivetoile.centre.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elsalia.libs.utils.DateUtils;

public class ServicesDataSource {

	// Database fields
	private SQLiteDatabase database;
	private CentreSQLiteHelper dbHelper;
	/**
	 * cursorToServices reads by position in this order: 0 the id, 1 the centre id, 2 the image, 3
	 * the html, 4 the insert stamp, 5 the update stamp.
	 */
	private String[] allColumns = { CentreSQLiteHelper.COLUMN_SER_ID, CentreSQLiteHelper.COLUMN_SER_CEN_ID, CentreSQLiteHelper.COLUMN_SER_IMAGE,
			CentreSQLiteHelper.COLUMN_SER_HTML, CentreSQLiteHelper.COLUMN_SER_INSERT, CentreSQLiteHelper.COLUMN_SER_UPDATE };

	public ServicesDataSource(Context context) {
		dbHelper = new CentreSQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public Services createServices(Services services) {
		Long id = services.getSerId();
		ContentValues values = new ContentValues();
		// A null id leaves the key to the table; a set one is inserted as given.
		if (id != null) {
			values.put(CentreSQLiteHelper.COLUMN_SER_ID, id);
		}
		values.put(CentreSQLiteHelper.COLUMN_SER_CEN_ID, services.getSerCenId());
		values.put(CentreSQLiteHelper.COLUMN_SER_IMAGE, services.getSerImage());
		values.put(CentreSQLiteHelper.COLUMN_SER_HTML, services.getSerHtml());
		values.put(CentreSQLiteHelper.COLUMN_SER_INSERT, services.getSerInsertBdd());
		values.put(CentreSQLiteHelper.COLUMN_SER_UPDATE, services.getSerUpdateBdd());
		// The returned row id is read back as ser_id so the result carries parsed dates; on error
		// insert returns -1 and the lookup runs for -1.
		Long idNew = database.insert(CentreSQLiteHelper.TABLE_SERVICES, null, values);
		return getServices(idNew);
	}

	public Services getServices(Long id) {
		Services newServices = null;
		// A null id yields "ser_id = null", which matches no row, so null comes back, as for any
		// missing id.
		Cursor cursor = database.query(CentreSQLiteHelper.TABLE_SERVICES, allColumns, "ser_id = " + id, null,
				null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			newServices = cursorToServices(cursor);
		}
		// Make sure to close the cursor
		cursor.close();
		return newServices;
	}

	public void updateServices(Services services) {
		// ser_id is never written; the row with this id gets all other columns, and a null id
		// changes no row.
		Long id = services.getSerId();
		ContentValues values = new ContentValues();
		values.put(CentreSQLiteHelper.COLUMN_SER_CEN_ID, services.getSerCenId());
		values.put(CentreSQLiteHelper.COLUMN_SER_IMAGE, services.getSerImage());
		values.put(CentreSQLiteHelper.COLUMN_SER_HTML, services.getSerHtml());
		values.put(CentreSQLiteHelper.COLUMN_SER_INSERT, services.getSerInsertBdd());
		values.put(CentreSQLiteHelper.COLUMN_SER_UPDATE, services.getSerUpdateBdd());
		database.update(CentreSQLiteHelper.TABLE_SERVICES, values, "ser_id = " + id, null);
	}

	public void deleteServices(Long id) {
		database.delete(CentreSQLiteHelper.TABLE_SERVICES, "ser_id = " + id, null);
	}

	public void deleteAllServicess() {
		// A null where clause removes every row of the services table.
		database.delete(CentreSQLiteHelper.TABLE_SERVICES, null, null);
	}

	public Services getLastServices(Long idCen) {
		Services lastServices = null;
		// There is no publish filter. The newest row (highest id) of this centre is returned.
		Cursor cursor = database.query(CentreSQLiteHelper.TABLE_SERVICES, allColumns, "ser_cen_id = " + idCen, null, null,
				null, "ser_id DESC", "1");

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			lastServices = cursorToServices(cursor);
		}
		// Make sure to close the cursor
		cursor.close();
		return lastServices;
	}

	/**
	 * Each stamp fills both its raw text field and its Date field from the same column, so the two
	 * always come from one stored value.
	 */
	private Services cursorToServices(Cursor cursor) {
		Services services = new Services();
		services.setSerId(cursor.getLong(0));
		services.setSerCenId(cursor.getLong(1));
		services.setSerImage(cursor.getString(2));
		services.setSerHtml(cursor.getString(3));
		services.setSerInsertBdd(cursor.getString(4));
		services.setSerInsert(DateUtils.getDateFromString(cursor.getString(4)));
		services.setSerUpdateBdd(cursor.getString(5));
		services.setSerUpdate(DateUtils.getDateFromString(cursor.getString(5)));
		return services;
	}
}
