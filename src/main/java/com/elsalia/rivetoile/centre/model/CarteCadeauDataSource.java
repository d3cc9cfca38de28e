/*
 * Stores gift-card rows of one SQLite table and reads them back as CarteCadeau objects, through a
 * writable database that open must obtain before any other call. Create and update copy each field
 * into ContentValues. Reads select the columns of allColumns in fixed order, and
 * cursorToCarteCadeau maps them back by position. Create rereads the inserted row so the caller
 * gets what was stored. Apart from lookup by id, the only query returns the newest card of a
 * centre.
 */
package com.elsalia.rivetoile.centre.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elsalia.libs.utils.DateUtils;

public class CarteCadeauDataSource {

	/**
	 * Null until open is called; every insert, query, update and delete here uses it.
	 */
	private SQLiteDatabase database;
	private CentreSQLiteHelper dbHelper;

	/**
	 * The order here fixes indexes 0 to 11 read by cursorToCarteCadeau, so both must change
	 * together.
	 */
	private String[] allColumns = {CentreSQLiteHelper.COLUMN_CAR_ID, CentreSQLiteHelper.COLUMN_CAR_CEN_ID, 
			CentreSQLiteHelper.COLUMN_CAR_IMAGE, CentreSQLiteHelper.COLUMN_CAR_HTML, 
			CentreSQLiteHelper.COLUMN_CAR_BTN1_TITRE, CentreSQLiteHelper.COLUMN_CAR_BTN1_SOUSTITRE,
			CentreSQLiteHelper.COLUMN_CAR_BTN1_URL, CentreSQLiteHelper.COLUMN_CAR_BTN2_TITRE,
			CentreSQLiteHelper.COLUMN_CAR_BTN2_SOUSTITRE, CentreSQLiteHelper.COLUMN_CAR_BTN2_URL,
			CentreSQLiteHelper.COLUMN_CAR_INSERT, CentreSQLiteHelper.COLUMN_CAR_UPDATE};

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
		// A null id leaves COLUMN_CAR_ID out of the insert, while a non-null id is written as
		// given.
		Long id = carteCadeau.getCarId();
		
		ContentValues values = new ContentValues();
		if (id != null){
			values.put(CentreSQLiteHelper.COLUMN_CAR_ID, id);
		}
		values.put(CentreSQLiteHelper.COLUMN_CAR_CEN_ID, carteCadeau.getCarCenId());
		values.put(CentreSQLiteHelper.COLUMN_CAR_IMAGE, carteCadeau.getCarImage());
		values.put(CentreSQLiteHelper.COLUMN_CAR_HTML, carteCadeau.getCarHtml());
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN1_TITRE, carteCadeau.getCarBtn1Titre());
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN1_SOUSTITRE, carteCadeau.getCarBtn1Soustitre());
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN1_URL, carteCadeau.getCarBtn1Url());
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN2_TITRE, carteCadeau.getCarBtn2Titre());
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN2_SOUSTITRE, carteCadeau.getCarBtn2Soustitre());
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN2_URL, carteCadeau.getCarBtn2Url());
		values.put(CentreSQLiteHelper.COLUMN_CAR_INSERT, carteCadeau.getCarInsertBdd());
		values.put(CentreSQLiteHelper.COLUMN_CAR_UPDATE, carteCadeau.getCarUpdateBdd());
		
		// insert returns -1 when it fails, and the lookup by that id then normally finds no row,
		// so null is returned.
		long insertId = database.insert(CentreSQLiteHelper.TABLE_CARTE_CADEAU, null, values);
		return getCarteCadeau(insertId);
	}

	/**
	 * Retourne la carte cadeau avec l'id donnee
	 * @param id
	 */
	public CarteCadeau getCarteCadeau(Long id){
		// A null id makes the clause "car_id = null", which matches no row, so null is returned.
		Cursor cursor = database.query(CentreSQLiteHelper.TABLE_CARTE_CADEAU, allColumns, "car_id = " + id, null, null, null, null);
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
		// The id only picks the row and is not written. Every other column, the insert and update
		// strings included, is overwritten with the object's values, nulls as well.
		Long id = carteCadeau.getCarId();
		
		ContentValues values = new ContentValues();
		values.put(CentreSQLiteHelper.COLUMN_CAR_CEN_ID, carteCadeau.getCarCenId());
		values.put(CentreSQLiteHelper.COLUMN_CAR_IMAGE, carteCadeau.getCarImage());
		values.put(CentreSQLiteHelper.COLUMN_CAR_HTML, carteCadeau.getCarHtml());
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN1_TITRE, carteCadeau.getCarBtn1Titre());
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN1_SOUSTITRE, carteCadeau.getCarBtn1Soustitre());
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN1_URL, carteCadeau.getCarBtn1Url());
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN2_TITRE, carteCadeau.getCarBtn2Titre());
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN2_SOUSTITRE, carteCadeau.getCarBtn2Soustitre());
		values.put(CentreSQLiteHelper.COLUMN_CAR_BTN2_URL, carteCadeau.getCarBtn2Url());
		values.put(CentreSQLiteHelper.COLUMN_CAR_INSERT, carteCadeau.getCarInsertBdd());
		values.put(CentreSQLiteHelper.COLUMN_CAR_UPDATE, carteCadeau.getCarUpdateBdd());
		database.update(CentreSQLiteHelper.TABLE_CARTE_CADEAU, values, "car_id = " + id, null);
	}

	/**
	 * Supprime de la base la carte cadeau donnee par l'id
	 * @param id
	 */
	public void deleteCarteCadeau(Long id) {
		database.delete(CentreSQLiteHelper.TABLE_CARTE_CADEAU, "car_id = " + id, null);
	}

	/**
	 * Supprime de la base toutes les carte cadeau
	 */
	public void deleteAllCarteCadeaus() {
		// The null where clause deletes every card of every centre.
		database.delete(CentreSQLiteHelper.TABLE_CARTE_CADEAU, null, null);
	}

	/**
	 * Retourne la derniere carte cadeau pour le centre donnee par id
	 */
	public CarteCadeau getLastCarteCadeau(Long idCen) {
		// The newest row (highest id) of the centre. It returns null when the centre has none.
		Cursor cursor = database.query(CentreSQLiteHelper.TABLE_CARTE_CADEAU, allColumns,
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
	 * Reads by index in allColumns order; the two timestamp strings are kept raw and also parsed
	 * to Date through DateUtils, filling both forms that CarteCadeau holds.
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
