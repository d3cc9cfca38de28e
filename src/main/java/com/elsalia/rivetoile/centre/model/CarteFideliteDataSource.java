/*
 * Reads and writes loyalty-card rows of the local SQLite table by converting between CarteFidelite
 * objects and ContentValues or cursor rows. open must be called before any query, insert, update
 * or delete, because until then database is null; close releases the helper that owns the
 * connection. Every read goes through the fixed allColumns projection and cursorToCarteFidelite.
 * Every single-row operation selects its row with a car_id condition built from the id. The PDF
 * flag is stored as 0 or 1 and read back as true only for 1.
 */
package com.elsalia.rivetoile.centre.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elsalia.libs.utils.DateUtils;

public class CarteFideliteDataSource {
	
	// Database fields
	private SQLiteDatabase database;
	/**
	 * Creates the database connection when open is called; close closes the same helper.
	 */
	private CentreSQLiteHelper dbHelper;
	/**
	 * Order matters: cursorToCarteFidelite reads these columns by position 0 to 12, so adding or
	 * moving a column needs the same change there.
	 */
	private String[] allColumns = { 
			CentreSQLiteHelper.COLUMN_CAR_ID, CentreSQLiteHelper.COLUMN_CAR_CEN_ID, CentreSQLiteHelper.COLUMN_CAR_IMAGE, CentreSQLiteHelper.COLUMN_CAR_HTML, 
			CentreSQLiteHelper.COLUMN_CAR_BTN1_TITRE, CentreSQLiteHelper.COLUMN_CAR_BTN1_SOUSTITRE, CentreSQLiteHelper.COLUMN_CAR_BTN1_PDF, 
			CentreSQLiteHelper.COLUMN_CAR_BTN2_TITRE, CentreSQLiteHelper.COLUMN_CAR_BTN2_SOUSTITRE, CentreSQLiteHelper.COLUMN_CAR_BTN2_URL,
			CentreSQLiteHelper.COLUMN_CAR_INSERT, CentreSQLiteHelper.COLUMN_CAR_UPDATE, CentreSQLiteHelper.COLUMN_CAR_BTN1_PDF_AVAILABLE
	};
	
	public CarteFideliteDataSource(Context context) {
		dbHelper = new CentreSQLiteHelper(context);
	}
	
	public void open() throws SQLException {
		// getWritableDatabase may create or upgrade the database on its first call, so it can be
		// slow and can throw if the file cannot be opened.
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}
	
	public CarteFidelite createCarteFidelite(CarteFidelite carteFidelite) {
		Long key = carteFidelite.getCarId();

		ContentValues values = new ContentValues();
		// With no id on the object, car_id is left out of the insert and the database decides its
		// value.
		if (key != null) {
			values.put(CentreSQLiteHelper.COLUMN_CAR_ID, key);
		}
		values.put(CentreSQLiteHelper.COLUMN_CAR_CEN_ID, carteFidelite.getCarCenId());		
		values.put(CentreSQLiteHelper.COLUMN_CAR_IMAGE, carteFidelite.getCarImage());		
		values.put(CentreSQLiteHelper.COLUMN_CAR_HTML, carteFidelite.getCarHtml());		
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN1_TITRE, carteFidelite.getCarBtn1Titre());		
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN1_SOUSTITRE, carteFidelite.getCarBtn1Soustitre());		
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN1_PDF, carteFidelite.getCarBtn1Pdf());	
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN2_TITRE, carteFidelite.getCarBtn2Titre());		
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN2_SOUSTITRE, carteFidelite.getCarBtn2Soustitre());		
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN2_URL, carteFidelite.getCarBtn2Url());		
		
		values.put(CentreSQLiteHelper.COLUMN_CAR_INSERT, carteFidelite.getCarInsertBdd());		
		values.put(CentreSQLiteHelper.COLUMN_CAR_UPDATE, carteFidelite.getCarUpdateBdd());		
		// A null flag is written as 0, the same as false.
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN1_PDF_AVAILABLE, ( carteFidelite.getCarBtn1PdfAvailable() == null || !carteFidelite.getCarBtn1PdfAvailable() ? 0 : 1 ) );		

		
		// insert returns the new row id, or -1 on failure; the row is then read back by that
		// value, so the caller gets the stored copy, not the argument.
		key = database.insert(CentreSQLiteHelper.TABLE_CARTE_FIDELITE, null, values);		
		return getCarteFidelite(key);
	}
	
	public CarteFidelite getCarteFidelite(Long id) {
		CarteFidelite carteFidelite = null;
		// A null id builds "car_id = null", which matches no row in SQL, so the method returns
		// null.
		Cursor cursor = database.query(CentreSQLiteHelper.TABLE_CARTE_FIDELITE, allColumns, "car_id = " + id, null, null, null, null);
		cursor.moveToFirst();
		// moveToFirst on an empty cursor leaves it after the last row, which is how the no-match
		// case is detected.
		if (!cursor.isAfterLast()) {
			carteFidelite = cursorToCarteFidelite(cursor);
		}
		// Make sure to close the cursor
		cursor.close();		
		return carteFidelite;
	}	
	
	public void updateCarteFidelite(CarteFidelite carteFidelite, boolean updateFromServer) {
		Long key = carteFidelite.getCarId();
		ContentValues values = new ContentValues();
		// car_id is not among the values, so the key only selects the row; when no row has that id
		// the update changes nothing and creates nothing.
		values.put(CentreSQLiteHelper.COLUMN_CAR_CEN_ID, carteFidelite.getCarCenId());	
		values.put(CentreSQLiteHelper.COLUMN_CAR_IMAGE, carteFidelite.getCarImage());		
		values.put(CentreSQLiteHelper.COLUMN_CAR_HTML, carteFidelite.getCarHtml());		
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN1_TITRE, carteFidelite.getCarBtn1Titre());		
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN1_SOUSTITRE, carteFidelite.getCarBtn1Soustitre());		
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN1_PDF, carteFidelite.getCarBtn1Pdf());	
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN2_TITRE, carteFidelite.getCarBtn2Titre());							
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN2_SOUSTITRE, carteFidelite.getCarBtn2Soustitre());		
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN2_URL, carteFidelite.getCarBtn2Url());						
		values.put(CentreSQLiteHelper.COLUMN_CAR_INSERT, carteFidelite.getCarInsertBdd());		
		values.put(CentreSQLiteHelper.COLUMN_CAR_UPDATE, carteFidelite.getCarUpdateBdd());
		// The local pdf availability flag is kept when the data comes from the server
		if (!updateFromServer) {
			values.put(CentreSQLiteHelper.COLUMN_CAR_BTN1_PDF_AVAILABLE, ( carteFidelite.getCarBtn1PdfAvailable() == null || !carteFidelite.getCarBtn1PdfAvailable() ? 0 : 1 ) );		
		}
		database.update(CentreSQLiteHelper.TABLE_CARTE_FIDELITE, values, "car_id = " + key, null);
	}
	
	public void setBtn1PdfAvailableCarteFidelite(Long carId, boolean available) {
		ContentValues values = new ContentValues();
		// Touches only the flag column and leaves every other column of the row as it is.
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN1_PDF_AVAILABLE, ( available ? 1 : 0 ) );		
		database.update(CentreSQLiteHelper.TABLE_CARTE_FIDELITE, values, "car_id = " + carId, null);
		
	}
	
	public void deleteCarteFidelite(Long id) {
		database.delete(CentreSQLiteHelper.TABLE_CARTE_FIDELITE, "car_id = " + id, null);
	}
	
	public void deleteAllCarteFidelites() {
		// With a null where clause every row is deleted, whatever its centre.
		database.delete(CentreSQLiteHelper.TABLE_CARTE_FIDELITE, null, null);
	}
	
	public CarteFidelite getLastCarteFidelite(Long cenId) {
		// Reads the newest row (highest id). Returns null when the centre has no card.
		Cursor cursor = database.query(CentreSQLiteHelper.TABLE_CARTE_FIDELITE, allColumns, "car_cen_id = " + cenId, null, null, null, "car_id DESC", "1");
		CarteFidelite lastCarteFidelite = null;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			lastCarteFidelite = cursorToCarteFidelite(cursor);
		}
		// Make sure to close the cursor
		cursor.close();
		return lastCarteFidelite;
	}
	
	private CarteFidelite cursorToCarteFidelite(Cursor cursor) {
		CarteFidelite carteFidelite = new CarteFidelite();
		carteFidelite.setCarId(cursor.getLong(0));
		carteFidelite.setCarCenId(cursor.getLong(1));
		carteFidelite.setCarImage(cursor.getString(2));
		carteFidelite.setCarHtml(cursor.getString(3));
		carteFidelite.setCarBtn1Titre(cursor.getString(4));
		carteFidelite.setCarBtn1Soustitre(cursor.getString(5));
		carteFidelite.setCarBtn1Pdf(cursor.getString(6));
		carteFidelite.setCarBtn2Titre(cursor.getString(7));		
		carteFidelite.setCarBtn2Soustitre(cursor.getString(8));
		carteFidelite.setCarBtn2Url(cursor.getString(9));
		carteFidelite.setCarInsertBdd(cursor.getString(10));
		// The same column feeds both the raw text setter and the Date parsed by DateUtils; column
		// 11 below does the same for the update date.
		carteFidelite.setCarInsert(DateUtils.getDateFromString(cursor.getString(10)));
		carteFidelite.setCarUpdateBdd(cursor.getString(11));
		carteFidelite.setCarUpdate(DateUtils.getDateFromString(cursor.getString(11)));
		// A NULL flag column reads as false, and so does any stored value other than 1.
		carteFidelite.setCarBtn1PdfAvailable( !cursor.isNull(12) && cursor.getInt(12) == 1 );
		return carteFidelite;
	}

}
