package com.elsalia.rivetoile.centre.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elsalia.libs.utils.DateUtils;

/**
 * Data access for the "carte_cadeau" table. Call open() before any other method, since the
 * database field is null until then. Call close() when done.
 */
public class CarteCadeauDataSource {

	private SQLiteDatabase database;
	private CentreSQLiteHelper dbHelper;

	/**
	 * The order here fixes the indexes read in cursorToCarteCadeau (0 to 11). Any change to it
	 * must be mirrored there.
	 */
	private String[] allColumns = {"car_id", "car_cen_id", 
			"car_image", "car_html", 
			"car_btn1_titre", "car_btn1_soustitre",
			"car_btn1_url", "car_btn2_titre",
			"car_btn2_soustitre", "car_btn2_url",
			"car_insert", "car_update"};

	public CarteCadeauDataSource(Context context) {
		dbHelper = new CentreSQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Crée une carte cadeau dans la BDD SQLite
	 * @param carteCadeau
	 */
	public CarteCadeau createCarteCadeau(CarteCadeau carteCadeau) {
		Long id = carteCadeau.getCarId();
		
		ContentValues values = new ContentValues();
		// When the id is null, car_id is left out of the insert, so the table definition decides
		// its value.
		if (id != null){
			values.put("car_id", id);
		}
		values.put("car_cen_id", carteCadeau.getCarCenId());
		values.put("car_image", carteCadeau.getCarImage());
		values.put("car_html", carteCadeau.getCarHtml());
		values.put("car_btn1_titre", carteCadeau.getCarBtn1Titre());
		values.put("car_btn1_soustitre", carteCadeau.getCarBtn1Soustitre());
		values.put("car_btn1_url", carteCadeau.getCarBtn1Url());
		values.put("car_btn2_titre", carteCadeau.getCarBtn2Titre());
		values.put("car_btn2_soustitre", carteCadeau.getCarBtn2Soustitre());
		values.put("car_btn2_url", carteCadeau.getCarBtn2Url());
		values.put("car_insert", carteCadeau.getCarInsertBdd());
		values.put("car_update", carteCadeau.getCarUpdateBdd());
		
		// insert returns -1 on failure. Reading back by that id then normally yields null.
		long insertId = database.insert("carte_cadeau", null, values);
		return getCarteCadeau(insertId);
	}

	/**
	 * Retourne la carte cadeau avec l'id donnee
	 * @param id
	 */
	public CarteCadeau getCarteCadeau(Long id){
		// A null id produces "car_id = null", which never matches, so the result is null.
		Cursor cursor = database.query("carte_cadeau", allColumns, "car_id = " + id, null, null, null, null);
		CarteCadeau newCarteCadeau = null;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			newCarteCadeau = cursorToCarteCadeau(cursor);			
		}
		// Make sure to close the cursor
		cursor.close();
		
		return newCarteCadeau;
	}

	/**
	 * Met a jour la carte cadeau avec l'id donnee
	 * @param carteCadeau
	 */
	public void updateCarteCadeau(CarteCadeau carteCadeau) {
		Long id = carteCadeau.getCarId();
		
		ContentValues values = new ContentValues();
		values.put("car_cen_id", carteCadeau.getCarCenId());
		values.put("car_image", carteCadeau.getCarImage());
		values.put("car_html", carteCadeau.getCarHtml());
		values.put("car_btn1_titre", carteCadeau.getCarBtn1Titre());
		values.put("car_btn1_soustitre", carteCadeau.getCarBtn1Soustitre());
		values.put("car_btn1_url", carteCadeau.getCarBtn1Url());
		values.put("car_btn2_titre", carteCadeau.getCarBtn2Titre());
		values.put("car_btn2_soustitre", carteCadeau.getCarBtn2Soustitre());
		values.put("car_btn2_url", carteCadeau.getCarBtn2Url());
		values.put("car_insert", carteCadeau.getCarInsertBdd());
		values.put("car_update", carteCadeau.getCarUpdateBdd());
		// Every column except the id is overwritten. An id matching no row changes nothing and
		// creates nothing.
		database.update("carte_cadeau", values, "car_id = " + id, null);
	}

	/**
	 * Supprime de la base la carte cadeau donnee par l'id
	 * @param id
	 */
	public void deleteCarteCadeau(Long id) {
		database.delete("carte_cadeau", "car_id = " + id, null);
	}

	/**
	 * Supprime de la base toutes les carte cadeau
	 */
	public void deleteAllCarteCadeaus() {
		database.delete("carte_cadeau", null, null);
	}

	/**
	 * Retourne la derniere carte cadeau pour le centre donnee par id
	 */
	public CarteCadeau getLastCarteCadeau(Long idCen) {
		// The newest row (highest id) of the centre. It returns null when the centre has none.
		Cursor cursor = database.query("carte_cadeau", allColumns,
				"car_cen_id = " + idCen, 
				null, null, null, "car_id DESC", "1");
		CarteCadeau lastCarteCadeau = null;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			lastCarteCadeau = cursorToCarteCadeau(cursor);			
		}
		// Make sure to close the cursor
		cursor.close();

		return lastCarteCadeau;
	}

	/**
	 * The cursor must sit on a row queried with allColumns. The timestamp strings are stored raw
	 * and also parsed into Date fields.
	 */
	private CarteCadeau cursorToCarteCadeau(Cursor cursor) {
		CarteCadeau carteCadeau = new CarteCadeau();
		carteCadeau.setCarId(cursor.getLong(0));
		carteCadeau.setCarCenId(cursor.getLong(1));
		carteCadeau.setCarImage(cursor.getString(2));
		carteCadeau.setCarHtml(cursor.getString(3));
		carteCadeau.setCarBtn1Titre(cursor.getString(4));
		carteCadeau.setCarBtn1Soustitre(cursor.getString(5));
		carteCadeau.setCarBtn1Url(cursor.getString(6));
		carteCadeau.setCarBtn2Titre(cursor.getString(7));
		carteCadeau.setCarBtn2Soustitre(cursor.getString(8));
		carteCadeau.setCarBtn2Url(cursor.getString(9));
		carteCadeau.setCarInsertBdd(cursor.getString(10));
		carteCadeau.setCarInsert(DateUtils.getDateFromString(cursor.getString(10)));
		carteCadeau.setCarUpdateBdd(cursor.getString(11));
		carteCadeau.setCarUpdate(DateUtils.getDateFromString(cursor.getString(11)));

		return carteCadeau;
	}
}
