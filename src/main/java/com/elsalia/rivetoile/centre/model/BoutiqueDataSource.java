/*
 * Stores shop rows of one SQLite table and reads them back as Boutique objects. It works through a
 * writable database that open must obtain before any other call and that close releases through
 * the helper. Writes copy each field of a Boutique into ContentValues and store the nullable
 * Boolean publish and favourite flags as 1 or 0. Reads select the columns in the fixed order of
 * allColumns, and cursorToBoutique maps them back by position. Listing and counting share one
 * filter (published rows of one centre, optionally favourites only, sorted by upper-cased name),
 * while the home list adds a home-order filter and a cap of nine rows.
 */
package com.elsalia.rivetoile.centre.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elsalia.libs.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class BoutiqueDataSource {

	/**
	 * Null until open is called; every query, insert, update and delete in this class goes through
	 * it.
	 */
	private SQLiteDatabase database;
	private CentreSQLiteHelper dbHelper;

	/**
	 * This order is the contract for cursorToBoutique, which reads by index 0 to 32, so adding,
	 * removing or reordering a column means changing both together.
	 */
	private String[] allColumns = {CentreSQLiteHelper.COLUMN_BOU_ID, CentreSQLiteHelper.COLUMN_BOU_DIST_ID, CentreSQLiteHelper.COLUMN_BOU_CEN_ID,
			CentreSQLiteHelper.COLUMN_BOU_NAME, CentreSQLiteHelper.COLUMN_BOU_META_TITLE, CentreSQLiteHelper.COLUMN_BOU_META_DESCRIPTION, 
			CentreSQLiteHelper.COLUMN_BOU_SHOP_INTRO, CentreSQLiteHelper.COLUMN_BOU_LOYAL_PROG_AVAILABLE, 
			CentreSQLiteHelper.COLUMN_BOU_LOYAL_PROG_TEXT, CentreSQLiteHelper.COLUMN_BOU_MONDAY_OPEN, 
			CentreSQLiteHelper.COLUMN_BOU_MONDAY_CLOSE, CentreSQLiteHelper.COLUMN_BOU_TUESDAY_OPEN, 
			CentreSQLiteHelper.COLUMN_BOU_TUESDAY_CLOSE, CentreSQLiteHelper.COLUMN_BOU_WEDNESDAY_OPEN, 
			CentreSQLiteHelper.COLUMN_BOU_WEDNESDAY_CLOSE, CentreSQLiteHelper.COLUMN_BOU_THURSDAY_OPEN, 
			CentreSQLiteHelper.COLUMN_BOU_THURSDAY_CLOSE, CentreSQLiteHelper.COLUMN_BOU_FRIEDAY_OPEN, 
			CentreSQLiteHelper.COLUMN_BOU_FRIEDAY_CLOSE, CentreSQLiteHelper.COLUMN_BOU_SATURDAY_OPEN, 
			CentreSQLiteHelper.COLUMN_BOU_SATURDAY_CLOSE, CentreSQLiteHelper.COLUMN_BOU_SUNDAY_OPEN, 
			CentreSQLiteHelper.COLUMN_BOU_SUNDAY_CLOSE, CentreSQLiteHelper.COLUMN_BOU_ADDRESS, 
			CentreSQLiteHelper.COLUMN_BOU_IMAGE, CentreSQLiteHelper.COLUMN_BOU_SHOP_IMAGE, 
			CentreSQLiteHelper.COLUMN_BOU_RIGHT_COLUMN, CentreSQLiteHelper.COLUMN_BOU_TEL,
			CentreSQLiteHelper.COLUMN_BOU_PUBLISH, CentreSQLiteHelper.COLUMN_BOU_INSERT, 
			CentreSQLiteHelper.COLUMN_BOU_UPDATE, 	CentreSQLiteHelper.COLUMN_BOU_HOME, 
			CentreSQLiteHelper.COLUMN_BOU_FAVORIS};
	
	/**
	 * Only builds the helper; no database is obtained until open is called.
	 */
	public BoutiqueDataSource(Context context) {
		dbHelper = new CentreSQLiteHelper(context);
	}

	/**
	 * Must be called before any other method of this class, since they all dereference database.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes through the helper only; the database field keeps its old reference, so open must be
	 * called again before further use.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Crée une boutique dans la BDD SQLite
	 * @param boutique
	 */
	public Boutique createBoutique(Boutique boutique) {
		// A null id leaves COLUMN_BOU_ID out of the values so the insert proceeds without it,
		// while a non-null id is written as given.
		Long id = boutique.getBouId();
		
		ContentValues values = new ContentValues();
		if (id != null){
			values.put(CentreSQLiteHelper.COLUMN_BOU_ID, id);
		}
		values.put(CentreSQLiteHelper.COLUMN_BOU_DIST_ID, boutique.getBouDistId());
		values.put(CentreSQLiteHelper.COLUMN_BOU_CEN_ID, boutique.getBouCenId());
		values.put(CentreSQLiteHelper.COLUMN_BOU_NAME, boutique.getBouName());
		values.put(CentreSQLiteHelper.COLUMN_BOU_META_TITLE, boutique.getBouMetaTitle());		
		values.put(CentreSQLiteHelper.COLUMN_BOU_META_DESCRIPTION, boutique.getBouMetaDescription());
		values.put(CentreSQLiteHelper.COLUMN_BOU_SHOP_INTRO, boutique.getBouShopIntro());
		values.put(CentreSQLiteHelper.COLUMN_BOU_LOYAL_PROG_AVAILABLE, boutique.getBouLoyalProgAvailable());
		values.put(CentreSQLiteHelper.COLUMN_BOU_LOYAL_PROG_TEXT, boutique.getBouLoyalProgText());
		values.put(CentreSQLiteHelper.COLUMN_BOU_MONDAY_OPEN, boutique.getBouMondayOpen());
		values.put(CentreSQLiteHelper.COLUMN_BOU_MONDAY_CLOSE, boutique.getBouMondayClose());
		values.put(CentreSQLiteHelper.COLUMN_BOU_TUESDAY_OPEN, boutique.getBouTuesdayOpen());
		values.put(CentreSQLiteHelper.COLUMN_BOU_TUESDAY_CLOSE, boutique.getBouTuesdayClose());
		values.put(CentreSQLiteHelper.COLUMN_BOU_WEDNESDAY_OPEN, boutique.getBouWednesdayOpen());
		values.put(CentreSQLiteHelper.COLUMN_BOU_WEDNESDAY_CLOSE, boutique.getBouWednesdayClose());
		values.put(CentreSQLiteHelper.COLUMN_BOU_THURSDAY_OPEN, boutique.getBouThursdayOpen());
		values.put(CentreSQLiteHelper.COLUMN_BOU_THURSDAY_CLOSE, boutique.getBouThursdayClose());
		values.put(CentreSQLiteHelper.COLUMN_BOU_FRIEDAY_OPEN, boutique.getBouFridayOpen());
		values.put(CentreSQLiteHelper.COLUMN_BOU_FRIEDAY_CLOSE, boutique.getBouFridayClose());
		values.put(CentreSQLiteHelper.COLUMN_BOU_SATURDAY_OPEN, boutique.getBouSaturdayOpen());
		values.put(CentreSQLiteHelper.COLUMN_BOU_SATURDAY_CLOSE, boutique.getBouSaturdayClose());
		values.put(CentreSQLiteHelper.COLUMN_BOU_SUNDAY_OPEN, boutique.getBouSundayOpen());
		values.put(CentreSQLiteHelper.COLUMN_BOU_SUNDAY_CLOSE, boutique.getBouSundayClose());
		values.put(CentreSQLiteHelper.COLUMN_BOU_ADDRESS, boutique.getBouAddress());
		values.put(CentreSQLiteHelper.COLUMN_BOU_IMAGE, boutique.getBouImage());
		values.put(CentreSQLiteHelper.COLUMN_BOU_SHOP_IMAGE, boutique.getBouShopImage());
		values.put(CentreSQLiteHelper.COLUMN_BOU_RIGHT_COLUMN, boutique.getBouRightColumn());
		values.put(CentreSQLiteHelper.COLUMN_BOU_TEL, boutique.getBouTel());
		// Null and false both store 0 and only true stores 1; cursorToBoutique reads 1 back as
		// true and anything else, NULL included, as false.
		values.put(CentreSQLiteHelper.COLUMN_BOU_PUBLISH, (boutique.getBouPublish() != null && boutique.getBouPublish()) ? 1 : 0);
		values.put(CentreSQLiteHelper.COLUMN_BOU_INSERT, boutique.getBouInsertBdd());
		values.put(CentreSQLiteHelper.COLUMN_BOU_UPDATE, boutique.getBouUpdateBdd());
		values.put(CentreSQLiteHelper.COLUMN_BOU_HOME, boutique.getBouHome());
		values.put(CentreSQLiteHelper.COLUMN_BOU_FAVORIS, (boutique.getBouFavoris() != null && boutique.getBouFavoris()) ? 1 : 0);
		
		// insert returns -1 when it fails, and getBoutique(-1) then normally finds no row and
		// returns null; on success the row is reread by the returned id so the caller gets what
		// the table actually holds.
		long insertId = database.insert(CentreSQLiteHelper.TABLE_BOUTIQUE, null, values);
		return getBoutique(insertId);
	}

	/**
	 * Retourne la boutique avec l'id donnee
	 * @param id
	 */
	public Boutique getBoutique(Long id){
		// The id is concatenated into the clause, so a null id gives "bou_id = null", which SQL
		// never evaluates as true, and null is returned.
		Cursor cursor = database.query(CentreSQLiteHelper.TABLE_BOUTIQUE, allColumns, "bou_id = " + id, null, null, null, null);
		Boutique newBoutique = null;
		// On an empty result moveToFirst leaves the cursor after the last row, which the
		// isAfterLast check detects, leaving newBoutique null.
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			newBoutique = cursorToBoutique(cursor);			
		}
		// Make sure to close the cursor
		cursor.close();
		
		return newBoutique;
	}

	/**
	 * Met a jour la boutique avec l'id donnee
	 * @param boutique
	 * @param updateFromServer si true on ne met pas a jour le favoris
	 */
	public void updateBoutique(Boutique boutique, boolean updateFromServer) {
		// The id only selects the row in the where clause; it is not put into the values, so the
		// key itself is never rewritten here.
		Long id = boutique.getBouId();
		
		ContentValues values = new ContentValues();
		values.put(CentreSQLiteHelper.COLUMN_BOU_DIST_ID, boutique.getBouDistId());
		values.put(CentreSQLiteHelper.COLUMN_BOU_CEN_ID, boutique.getBouCenId());
		values.put(CentreSQLiteHelper.COLUMN_BOU_NAME, boutique.getBouName());
		values.put(CentreSQLiteHelper.COLUMN_BOU_META_TITLE, boutique.getBouMetaTitle());		
		values.put(CentreSQLiteHelper.COLUMN_BOU_META_DESCRIPTION, boutique.getBouMetaDescription());
		values.put(CentreSQLiteHelper.COLUMN_BOU_SHOP_INTRO, boutique.getBouShopIntro());
		values.put(CentreSQLiteHelper.COLUMN_BOU_LOYAL_PROG_AVAILABLE, boutique.getBouLoyalProgAvailable());
		values.put(CentreSQLiteHelper.COLUMN_BOU_LOYAL_PROG_TEXT, boutique.getBouLoyalProgText());
		values.put(CentreSQLiteHelper.COLUMN_BOU_MONDAY_OPEN, boutique.getBouMondayOpen());
		values.put(CentreSQLiteHelper.COLUMN_BOU_MONDAY_CLOSE, boutique.getBouMondayClose());
		values.put(CentreSQLiteHelper.COLUMN_BOU_TUESDAY_OPEN, boutique.getBouTuesdayOpen());
		values.put(CentreSQLiteHelper.COLUMN_BOU_TUESDAY_CLOSE, boutique.getBouTuesdayClose());
		values.put(CentreSQLiteHelper.COLUMN_BOU_WEDNESDAY_OPEN, boutique.getBouWednesdayOpen());
		values.put(CentreSQLiteHelper.COLUMN_BOU_WEDNESDAY_CLOSE, boutique.getBouWednesdayClose());
		values.put(CentreSQLiteHelper.COLUMN_BOU_THURSDAY_OPEN, boutique.getBouThursdayOpen());
		values.put(CentreSQLiteHelper.COLUMN_BOU_THURSDAY_CLOSE, boutique.getBouThursdayClose());
		values.put(CentreSQLiteHelper.COLUMN_BOU_FRIEDAY_OPEN, boutique.getBouFridayOpen());
		values.put(CentreSQLiteHelper.COLUMN_BOU_FRIEDAY_CLOSE, boutique.getBouFridayClose());
		values.put(CentreSQLiteHelper.COLUMN_BOU_SATURDAY_OPEN, boutique.getBouSaturdayOpen());
		values.put(CentreSQLiteHelper.COLUMN_BOU_SATURDAY_CLOSE, boutique.getBouSaturdayClose());
		values.put(CentreSQLiteHelper.COLUMN_BOU_SUNDAY_OPEN, boutique.getBouSundayOpen());
		values.put(CentreSQLiteHelper.COLUMN_BOU_SUNDAY_CLOSE, boutique.getBouSundayClose());
		values.put(CentreSQLiteHelper.COLUMN_BOU_ADDRESS, boutique.getBouAddress());
		values.put(CentreSQLiteHelper.COLUMN_BOU_IMAGE, boutique.getBouImage());
		values.put(CentreSQLiteHelper.COLUMN_BOU_SHOP_IMAGE, boutique.getBouShopImage());
		values.put(CentreSQLiteHelper.COLUMN_BOU_RIGHT_COLUMN, boutique.getBouRightColumn());
		values.put(CentreSQLiteHelper.COLUMN_BOU_TEL, boutique.getBouTel());
		values.put(CentreSQLiteHelper.COLUMN_BOU_PUBLISH, (boutique.getBouPublish() != null && boutique.getBouPublish()) ? 1 : 0);
		values.put(CentreSQLiteHelper.COLUMN_BOU_INSERT, boutique.getBouInsertBdd());
		values.put(CentreSQLiteHelper.COLUMN_BOU_UPDATE, boutique.getBouUpdateBdd());
		values.put(CentreSQLiteHelper.COLUMN_BOU_HOME, boutique.getBouHome());
		// A server update leaves the favourite column out of the values so the stored favourite
		// flag survives, while a local update writes it as 1 or 0 like publish.
		if (!updateFromServer){
			values.put(CentreSQLiteHelper.COLUMN_BOU_FAVORIS, (boutique.getBouFavoris() != null && boutique.getBouFavoris()) ? 1 : 0);
		}
		// A boutique whose id matches no row changes nothing, and the affected-row count from
		// update is discarded.
		database.update(CentreSQLiteHelper.TABLE_BOUTIQUE, values, "bou_id = " + id, null);
	}
	
	/**
	 * Met a jour le favoris de la boutique donnee par l'id
	 * @param id
	 * @param isFavorite
	 */
	public void setFavorisToBoutique(Long id, Boolean isFavorite){
		ContentValues values = new ContentValues();
		// Writes only the favourite column and leaves every other field as stored; a null
		// isFavorite counts as not favourite and stores 0.
		values.put(CentreSQLiteHelper.COLUMN_BOU_FAVORIS, ((isFavorite != null) && isFavorite) ? 1 : 0);
		database.update(CentreSQLiteHelper.TABLE_BOUTIQUE, values, "bou_id = " + id, null);
	}

	/**
	 * Supprime de la base la boutique donnee par l'id
	 * @param id
	 */
	public void deleteBoutique(Long id) {
		database.delete(CentreSQLiteHelper.TABLE_BOUTIQUE, "bou_id = " + id, null);
	}

	/**
	 * Supprime de la base les boutiques
	 */
	public void deleteAllBoutiques() {
		// A null where clause deletes every row of the table, whichever centre it belongs to.
		database.delete(CentreSQLiteHelper.TABLE_BOUTIQUE, null, null);
	}

	/**
	 * Retourne la derniere boutique pour le centre donnee par id
	 */
	public Boutique getLastBoutique(Long idCen) {
		// The newest row (highest id) of the centre. It returns null when the centre has none.
		Cursor cursor = database.query(CentreSQLiteHelper.TABLE_BOUTIQUE, allColumns,
				"bou_cen_id = " + idCen, 
				null, null, null, "bou_id DESC", "1");
		Boutique lastBoutique = null;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			lastBoutique = cursorToBoutique(cursor);			
		}
		// Make sure to close the cursor
		cursor.close();

		return lastBoutique;
	}

	/**
	 * Retourne toutes les boutiques pour le centre donnee par id
	 */
	public List<Boutique> getAllBoutiques(Long idCen, boolean isFiltreFavoris) {
		List<Boutique> lstBoutique = new ArrayList<Boutique>();
		String sqlFiltreFavoris = "";
		
		// When set, rows must have a favourite value of exactly 1; otherwise the suffix stays
		// empty and adds nothing to the where clause.
		if (isFiltreFavoris) {
			sqlFiltreFavoris = " AND " + CentreSQLiteHelper.COLUMN_BOU_FAVORIS + "=1";
		}
		
		// Only published rows of the centre are returned, ordered by upper-cased name so case does
		// not split the order: "zeta", "Alpha", "beta" come back as Alpha, beta, zeta.
		Cursor cursor = database.query(CentreSQLiteHelper.TABLE_BOUTIQUE, allColumns, 
				CentreSQLiteHelper.COLUMN_BOU_CEN_ID + " = " + idCen + 
				" AND " + CentreSQLiteHelper.COLUMN_BOU_PUBLISH+ " = 1" + sqlFiltreFavoris , null, null, null, "UPPER(" + CentreSQLiteHelper.COLUMN_BOU_NAME + ") ASC");
		
		cursor.moveToFirst();

		// An empty result skips the loop, so the method returns an empty list rather than null.
		while (!cursor.isAfterLast()) {
			Boutique boutique = cursorToBoutique(cursor);
			lstBoutique.add(boutique);
			cursor.moveToNext();
		}

		// Make sure to close the cursor
		cursor.close();

		return lstBoutique;
	}

    /**
     * Retourne au plus 9 boutiques publiees ayant un ordre d'accueil pour le centre donne par id
     */
    public List<Boutique> getAllBoutiquesForHome(Long idCen) {
        List<Boutique> lstBoutique = new ArrayList<Boutique>();

        // Rows with a NULL home order are excluded, and the rest sort by home order and then by
        // upper-cased name, with "9" capping the count; with home orders 2, 1, 1 the two order-1
        // shops come first, alphabetically, then the order-2 one.
        Cursor cursor = database.query(CentreSQLiteHelper.TABLE_BOUTIQUE, allColumns,
                CentreSQLiteHelper.COLUMN_BOU_CEN_ID + " = " + idCen +
                        " AND " + CentreSQLiteHelper.COLUMN_BOU_PUBLISH+ " = 1 AND "
                        + CentreSQLiteHelper.COLUMN_BOU_HOME + " IS NOT NULL", null, null, null, CentreSQLiteHelper.COLUMN_BOU_HOME + " ASC, UPPER(" + CentreSQLiteHelper.COLUMN_BOU_NAME + ") ASC", "9");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Boutique boutique = cursorToBoutique(cursor);
            lstBoutique.add(boutique);
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();

        return lstBoutique;
    }
	
	/**
	 * Retourne le nombre de boutiques pour le centre donnee par id
	 */
	public int getNbAllBoutiques(Long idCen, boolean isFiltreFavoris) {
		// A null limit means the count has no cap.
		return getNbAllBoutiques(idCen, isFiltreFavoris, null);
	}
	
	/**
	 * Uses the same where clause and ordering as getAllBoutiques, so without a limit the count
	 * equals that list's size; with limit "5" and twelve matching rows the result is 5.
	 */
	public int getNbAllBoutiques(Long idCen, boolean isFiltreFavoris, String limit) {
		String sqlFiltreFavoris = "";
		
		if (isFiltreFavoris) {
			sqlFiltreFavoris = " AND " + CentreSQLiteHelper.COLUMN_BOU_FAVORIS + "=1";
		}
		
		Cursor cursor = database.query(CentreSQLiteHelper.TABLE_BOUTIQUE, allColumns, 
				CentreSQLiteHelper.COLUMN_BOU_CEN_ID + " = " + idCen + 
				" AND " + CentreSQLiteHelper.COLUMN_BOU_PUBLISH+ " = 1" + sqlFiltreFavoris , null, null, null, "UPPER(" + CentreSQLiteHelper.COLUMN_BOU_NAME + ") ASC", limit);
		
		// Only the row count is taken from the cursor; no row is mapped to a Boutique.
		int nbResult = cursor.getCount();
		
		// Make sure to close the cursor
		cursor.close();

		return nbResult;
	}

	/**
	 * Reads by position, so each index must match allColumns. Publish and favourite become false
	 * for NULL or any value other than 1, home stays null when NULL, and the insert and update
	 * strings are kept raw and also parsed to Date through DateUtils.
	 */
	private Boutique cursorToBoutique(Cursor cursor) {
		Boutique boutique = new Boutique();
		boutique.setBouId(cursor.getLong(0));
		boutique.setBouDistId(cursor.getLong(1));
		boutique.setBouCenId(cursor.getLong(2));
		boutique.setBouName(cursor.getString(3));
		boutique.setBouMetaTitle(cursor.getString(4));
		boutique.setBouMetaDescription(cursor.getString(5));
		boutique.setBouShopIntro(cursor.getString(6));
		boutique.setBouLoyalProgAvailable(cursor.getString(7));
		boutique.setBouLoyalProgText(cursor.getString(8));
		boutique.setBouMondayOpen(cursor.getString(9));
		boutique.setBouMondayClose(cursor.getString(10));
		boutique.setBouTuesdayOpen(cursor.getString(11));
		boutique.setBouTuesdayClose(cursor.getString(12));
		boutique.setBouWednesdayOpen(cursor.getString(13));
		boutique.setBouWednesdayClose(cursor.getString(14));
		boutique.setBouThursdayOpen(cursor.getString(15));
		boutique.setBouThursdayClose(cursor.getString(16));
		boutique.setBouFridayOpen(cursor.getString(17));
		boutique.setBouFridayClose(cursor.getString(18));
		boutique.setBouSaturdayOpen(cursor.getString(19));
		boutique.setBouSaturdayClose(cursor.getString(20));
		boutique.setBouSundayOpen(cursor.getString(21));
		boutique.setBouSundayClose(cursor.getString(22));
		boutique.setBouAddress(cursor.getString(23));
		boutique.setBouImage(cursor.getString(24));
		boutique.setBouShopImage(cursor.getString(25));
		boutique.setBouRightColumn(cursor.getString(26));
		boutique.setBouTel(cursor.getString(27));
		boutique.setBouPublish(cursor.isNull(28) ? false : cursor.getInt(28) == 1);
		boutique.setBouInsertBdd(cursor.getString(29));
		boutique.setBouInsert(DateUtils.getDateFromString(cursor.getString(29)));
		boutique.setBouUpdateBdd(cursor.getString(30));
		boutique.setBouUpdate(DateUtils.getDateFromString(cursor.getString(30)));
		boutique.setBouHome(cursor.isNull(31) ? null : cursor.getInt(31));
		boutique.setBouFavoris(cursor.isNull(32) ? false : cursor.getInt(32) == 1);

		return boutique;
	}
}
