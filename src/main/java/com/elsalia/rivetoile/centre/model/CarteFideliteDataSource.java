package com.elsalia.rivetoile.centre.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elsalia.libs.utils.DateUtils;

/**
 * open() must be called before any query or write, since database stays null until then. close()
 * closes the helper for all users of it.
 */
public class CarteFideliteDataSource {
	
	// Database fields
	private SQLiteDatabase database;
	private CentreSQLiteHelper dbHelper;
	/**
	 * The order matters: cursorToCarteFidelite reads columns by index, so any change here must be
	 * mirrored there.
	 */
	private String[] allColumns = { 
			"car_id", "car_cen_id", "car_image", "car_html", 
			"car_btn1_titre", "car_btn1_soustitre", "car_btn1_pdf", 
			"car_btn2_titre", "car_btn2_soustitre", "car_btn2_url",
			"car_insert", "car_update", "car_btn1_pdf_available"
	};
	
	public CarteFideliteDataSource(Context context) {
		dbHelper = new CentreSQLiteHelper(context);
	}
	
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}
	
	public CarteFidelite createCarteFidelite(CarteFidelite carteFidelite) {
		Long key = carteFidelite.getCarId();

		ContentValues values = new ContentValues();
		// car_id is written only when the card already has one; otherwise the column is left to
		// the table definition.
		if (key != null) {
			values.put("car_id", key);
		}
		values.put("car_cen_id", carteFidelite.getCarCenId());		
		values.put("car_image", carteFidelite.getCarImage());		
		values.put("car_html", carteFidelite.getCarHtml());		
		values.put("car_btn1_titre", carteFidelite.getCarBtn1Titre());		
		values.put("car_btn1_soustitre", carteFidelite.getCarBtn1Soustitre());		
		values.put("car_btn1_pdf", carteFidelite.getCarBtn1Pdf());	
		values.put("car_btn2_titre", carteFidelite.getCarBtn2Titre());		
		values.put("car_btn2_soustitre", carteFidelite.getCarBtn2Soustitre());		
		values.put("car_btn2_url", carteFidelite.getCarBtn2Url());		
		
		values.put("car_insert", carteFidelite.getCarInsertBdd());		
		values.put("car_update", carteFidelite.getCarUpdateBdd());		
		// Null and false are both stored as 0; only true is stored as 1.
		values.put("car_btn1_pdf_available", ( carteFidelite.getCarBtn1PdfAvailable() == null || !carteFidelite.getCarBtn1PdfAvailable() ? 0 : 1 ) );		

		
		// insert returns the new row id, or -1 on failure. The card is reread by that id, so the
		// returned object reflects what was actually stored.
		key = database.insert("carte_fidelite", null, values);		
		return getCarteFidelite(key);
	}
	
	public CarteFidelite getCarteFidelite(Long id) {
		CarteFidelite carteFidelite = null;
		Cursor cursor = database.query("carte_fidelite", allColumns, "car_id = " + id, null, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			carteFidelite = cursorToCarteFidelite(cursor);
		}
		// Make sure to close the cursor
		cursor.close();		
		return carteFidelite;
	}	
	
	/**
	 * Rows are matched on car_id only. If no row has that id, nothing is changed and nothing is
	 * inserted.
	 */
	public void updateCarteFidelite(CarteFidelite carteFidelite, boolean updateFromServer) {
		Long key = carteFidelite.getCarId();
		ContentValues values = new ContentValues();
		values.put("car_cen_id", carteFidelite.getCarCenId());	
		values.put("car_image", carteFidelite.getCarImage());		
		values.put("car_html", carteFidelite.getCarHtml());		
		values.put("car_btn1_titre", carteFidelite.getCarBtn1Titre());		
		values.put("car_btn1_soustitre", carteFidelite.getCarBtn1Soustitre());		
		values.put("car_btn1_pdf", carteFidelite.getCarBtn1Pdf());	
		values.put("car_btn2_titre", carteFidelite.getCarBtn2Titre());							
		values.put("car_btn2_soustitre", carteFidelite.getCarBtn2Soustitre());		
		values.put("car_btn2_url", carteFidelite.getCarBtn2Url());						
		values.put("car_insert", carteFidelite.getCarInsertBdd());		
		values.put("car_update", carteFidelite.getCarUpdateBdd());
		// The local pdf availability flag is kept when the data comes from the server
		if (!updateFromServer) {
			values.put("car_btn1_pdf_available", ( carteFidelite.getCarBtn1PdfAvailable() == null || !carteFidelite.getCarBtn1PdfAvailable() ? 0 : 1 ) );		
		}
		database.update("carte_fidelite", values, "car_id = " + key, null);
	}
	
	/**
	 * Writes only the flag column and leaves the rest of the row as it is.
	 */
	public void setBtn1PdfAvailableCarteFidelite(Long carId, boolean available) {
		ContentValues values = new ContentValues();
		values.put("car_btn1_pdf_available", ( available ? 1 : 0 ) );		
		database.update("carte_fidelite", values, "car_id = " + carId, null);
		
	}
	
	public void deleteCarteFidelite(Long id) {
		database.delete("carte_fidelite", "car_id = " + id, null);
	}
	
	public void deleteAllCarteFidelites() {
		// Deletes the rows of every centre, not just one.
		database.delete("carte_fidelite", null, null);
	}
	
	public CarteFidelite getLastCarteFidelite(Long cenId) {
		// Reads the newest row (highest id). Returns null when the centre has no card.
		Cursor cursor = database.query("carte_fidelite", allColumns, "car_cen_id = " + cenId, null, null, null, "car_id DESC", "1");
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
		// Column 10 is kept both as the raw string, which is written back on update, and as a
		// parsed Date.
		carteFidelite.setCarInsert(DateUtils.getDateFromString(cursor.getString(10)));
		carteFidelite.setCarUpdateBdd(cursor.getString(11));
		carteFidelite.setCarUpdate(DateUtils.getDateFromString(cursor.getString(11)));
		// A NULL column or any value other than 1 reads as false.
		carteFidelite.setCarBtn1PdfAvailable( !cursor.isNull(12) && cursor.getInt(12) == 1 ? true : false );
		return carteFidelite;
	}

}
