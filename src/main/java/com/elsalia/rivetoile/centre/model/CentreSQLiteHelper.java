/*
 * Defines the on-device SQLite schema for a centre's content in eight tables: opening times,
 * shops, news, configuration, services, loyalty card, gift card and practical information. Each
 * table has a local autoincrement key, a centre id column and insert/update timestamps. The public
 * name constants let other code build queries and ContentValues without repeating the strings.
 * SQLiteOpenHelper calls onCreate when centre.db does not exist yet, and onUpgrade when the stored
 * schema version is below DATABASE_VERSION. onUpgrade alters or drops tables, clears the matching
 * last-update dates held through CentrePrefs, and then calls onCreate to build whatever tables are
 * missing.
 */
package com.elsalia.rivetoile.centre.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CentreSQLiteHelper extends SQLiteOpenHelper {
    /**
     * Kept only so that onUpgrade, which receives no Context of its own, can reach CentrePrefs.
     */
    private final Context mContext;

    /**
     * The ouverture table holds two free-text fields and a start/end DATETIME pair per row.
     */
    public static final String TABLE_OUVERTURE = "ouverture";
    public static final String COLUMN_OUV_ID = "ouv_id";
    public static final String COLUMN_OUV_CEN_ID = "ouv_cen_id";
    public static final String COLUMN_OUV_TEXTE1 = "ouv_texte1";
    public static final String COLUMN_OUV_TEXTE2 = "ouv_texte2";
    public static final String COLUMN_OUV_START = "ouv_start";
    public static final String COLUMN_OUV_END = "ouv_end";
    public static final String COLUMN_OUV_PUBLISH = "ouv_publish";
    public static final String COLUMN_OUV_INSERT = "ouv_insert";
    public static final String COLUMN_OUV_UPDATE = "ouv_update";

    public static final String TABLE_BOUTIQUE = "boutique";
    public static final String COLUMN_BOU_ID = "bou_id";
    /**
     * The dist id is stored apart from the local autoincrement bou_id and has no UNIQUE
     * constraint, so the schema alone does not stop two rows from sharing a value.
     */
    public static final String COLUMN_BOU_DIST_ID = "bou_dist_id";
    public static final String COLUMN_BOU_CEN_ID = "bou_cen_id";
    public static final String COLUMN_BOU_NAME = "bou_name";
    public static final String COLUMN_BOU_META_TITLE = "bou_meta_title";
    public static final String COLUMN_BOU_META_DESCRIPTION = "bou_meta_description";
    public static final String COLUMN_BOU_SHOP_INTRO = "bou_shop_intro";
    public static final String COLUMN_BOU_LOYAL_PROG_AVAILABLE = "bou_loyal_prog_available";
    public static final String COLUMN_BOU_LOYAL_PROG_TEXT = "bou_loyal_prog_text";
    public static final String COLUMN_BOU_MONDAY_OPEN = "bou_monday_open";
    public static final String COLUMN_BOU_MONDAY_CLOSE = "bou_monday_close";
    public static final String COLUMN_BOU_TUESDAY_OPEN = "bou_tuesday_open";
    public static final String COLUMN_BOU_TUESDAY_CLOSE = "bou_tuesday_close";
    public static final String COLUMN_BOU_WEDNESDAY_OPEN = "bou_wednesday_open";
    public static final String COLUMN_BOU_WEDNESDAY_CLOSE = "bou_wednesday_close";
    public static final String COLUMN_BOU_THURSDAY_OPEN = "bou_thursday_open";
    public static final String COLUMN_BOU_THURSDAY_CLOSE = "bou_thursday_close";
    /**
     * These strings are the real column names stored in existing database files. Changing their
     * spelling would make queries miss the columns on installed databases, because neither upgrade
     * path renames columns.
     */
    public static final String COLUMN_BOU_FRIEDAY_OPEN = "bou_frieday_open";
    public static final String COLUMN_BOU_FRIEDAY_CLOSE = "bou_frieday_close";
    public static final String COLUMN_BOU_SATURDAY_OPEN = "bou_saturday_open";
    public static final String COLUMN_BOU_SATURDAY_CLOSE = "bou_saturday_close";
    public static final String COLUMN_BOU_SUNDAY_OPEN = "bou_sunday_open";
    public static final String COLUMN_BOU_SUNDAY_CLOSE = "bou_sunday_close";
    public static final String COLUMN_BOU_ADDRESS = "bou_address";
    public static final String COLUMN_BOU_IMAGE = "bou_image";
    public static final String COLUMN_BOU_SHOP_IMAGE = "bou_shop_image";
    public static final String COLUMN_BOU_RIGHT_COLUMN = "bou_right_column";
    public static final String COLUMN_BOU_TEL = "bou_tel";
    public static final String COLUMN_BOU_PUBLISH = "bou_publish";
    public static final String COLUMN_BOU_INSERT = "bou_insert";
    public static final String COLUMN_BOU_UPDATE = "bou_update";
    /**
     * Unlike most columns here, favoris defaults to 0 rather than NULL, so a row inserted without
     * it reads as 0.
     */
    public static final String COLUMN_BOU_FAVORIS = "bou_favoris";
    public static final String COLUMN_BOU_HOME = "bou_home";

    /**
     * The actu table adds an ordering integer and a link alongside its DATETIME validity window
     * (from/till).
     */
    public static final String TABLE_ACTU = "actu";
    public static final String COLUMN_ACT_ID = "act_id";
    public static final String COLUMN_ACT_DIST_ID = "act_dist_id";
    public static final String COLUMN_ACT_CEN_ID = "act_cen_id";
    public static final String COLUMN_ACT_NAME = "act_name";
    public static final String COLUMN_ACT_HTML = "act_html";
    public static final String COLUMN_ACT_IMAGE = "act_image";
    public static final String COLUMN_ACT_FROM_DATE = "act_from_date";
    public static final String COLUMN_ACT_TILL_DATE = "act_till_date";
    public static final String COLUMN_ACT_PUBLISH = "act_publish";
    public static final String COLUMN_ACT_INSERT = "act_insert";
    public static final String COLUMN_ACT_UPDATE = "act_update";
    public static final String COLUMN_ACT_ORDER = "act_order";
    public static final String COLUMN_ACT_URL = "act_url";

    /**
     * The config table stores per-centre link and social-account fields as text.
     */
    public static final String TABLE_CONFIG = "config";
    public static final String COLUMN_CON_ID = "con_id";
    public static final String COLUMN_CON_CEN_ID = "con_cen_id";
    public static final String COLUMN_CON_URL_CINEMA = "con_url_cinema";
    public static final String COLUMN_CON_FACEBOOK = "con_facebook";
    public static final String COLUMN_CON_FBID = "con_fbid";
    public static final String COLUMN_CON_TWITTER = "con_twitter";
    public static final String COLUMN_CON_INSTA = "con_insta";
    public static final String COLUMN_CON_INSERT = "con_insert";
    public static final String COLUMN_CON_UPDATE = "con_update";
    public static final String COLUMN_CON_YOUTUBE = "con_youtube";
    public static final String COLUMN_CON_URL_MENTION = "con_url_mention";
    /**
     * The services table is the smallest one: an image, an HTML body and the two timestamps.
     */
    public static final String TABLE_SERVICES = "services";
    public static final String COLUMN_SER_ID = "ser_id";
    public static final String COLUMN_SER_CEN_ID = "ser_cen_id";
    public static final String COLUMN_SER_IMAGE = "ser_image";
    public static final String COLUMN_SER_HTML = "ser_html";
    public static final String COLUMN_SER_INSERT = "ser_insert";
    public static final String COLUMN_SER_UPDATE = "ser_update";
    /**
     * The carte_fidelite and carte_cadeau tables share the car_ column constants, so a
     * COLUMN_CAR_* value names a column in either table.
     */
    public static final String TABLE_CARTE_FIDELITE = "carte_fidelite";
    public static final String COLUMN_CAR_ID = "car_id";
    public static final String COLUMN_CAR_CEN_ID = "car_cen_id";
    public static final String COLUMN_CAR_IMAGE = "car_image";
    public static final String COLUMN_CAR_HTML = "car_html";
    public static final String COLUMN_CAR_BTN1_TITRE = "car_btn1_titre";
    public static final String COLUMN_CAR_BTN1_SOUSTITRE = "car_btn1_soustitre";
    public static final String COLUMN_CAR_BTN1_PDF = "car_btn1_pdf";
    public static final String COLUMN_CAR_BTN2_TITRE = "car_btn2_titre";
    public static final String COLUMN_CAR_BTN2_SOUSTITRE = "car_btn2_soustitre";
    public static final String COLUMN_CAR_BTN2_URL = "car_btn2_url";
    public static final String COLUMN_CAR_INSERT = "car_insert";
    public static final String COLUMN_CAR_UPDATE = "car_update";
    /**
     * Used only by the loyalty-card table, where it is an integer defaulting to 0.
     */
    public static final String COLUMN_CAR_BTN1_PDF_AVAILABLE = "car_btn1_pdf_available";
    public static final String TABLE_CARTE_CADEAU = "carte_cadeau";
    /**
     * This column exists only in carte_cadeau, in the position where carte_fidelite has btn1_pdf.
     */
    public static final String COLUMN_CAR_BTN1_URL = "car_btn1_url";
    public static final String TABLE_INFO_PRATIQUE = "info_pratique";
    public static final String COLUMN_INF_ID = "inf_id";
    public static final String COLUMN_INF_CEN_ID = "inf_cen_id";
    public static final String COLUMN_INF_IMAGE = "inf_image";
    public static final String COLUMN_INF_TITRE_PARKING = "inf_titre_parking";
    public static final String COLUMN_INF_SAVOIR_PLUS_PARKING = "inf_savoir_plus_parking";
    public static final String COLUMN_INF_HTML = "inf_html";
    public static final String COLUMN_INF_TEL = "inf_tel";
    public static final String COLUMN_INF_ADRESSE = "inf_adresse";
    public static final String COLUMN_INF_LINK_ADRESSE = "inf_link_adresse";
    public static final String COLUMN_INF_EMAIL = "inf_email";
    public static final String COLUMN_INF_SITE = "inf_site";
    public static final String COLUMN_INF_SITE_URL = "inf_site_url";
    public static final String COLUMN_INF_PLAN = "inf_plan";
    public static final String COLUMN_INF_SAVOIR_PLUS_PLAN = "inf_savoir_plus_plan";
    public static final String COLUMN_INF_IMAGE_DETAIL_PARKING = "inf_image_detail_parking";
    public static final String COLUMN_INF_HTML_DETAIL_PARKING = "inf_html_detail_parking";
    public static final String COLUMN_INF_INSERT = "inf_insert";
    public static final String COLUMN_INF_UPDATE = "inf_update";
    public static final String COLUMN_INF_TITRE_TRANSPORT = "inf_titre_transport";
    public static final String COLUMN_INF_SAVOIR_PLUS_TRANSPORT = "inf_savoir_plus_transport";
    public static final String COLUMN_INF_IMAGE_DETAIL_TRANSPORT = "inf_image_detail_transport";
    public static final String COLUMN_INF_HTML_DETAIL_TRANSPORT = "inf_html_detail_transport";
    public static final String COLUMN_INF_PLAN_PDF = "inf_plan_pdf";
    public static final String COLUMN_INF_PLAN_PDF_AVAILABLE = "inf_plan_pdf_available";
    /**
     * This is the one column that the version-2 upgrade adds. It appears both in
     * DATABASE_CREATE_INFO_PRATIQUE for fresh installs and in the ALTER in onUpgrade for existing
     * ones, so any later column needs the same two edits plus a version bump.
     */
    public static final String COLUMN_INF_LINK_ADRESSE_GMAP_ANDROID = "inf_link_adresse_gmap_android";

    private static final String DATABASE_NAME = "centre.db";
    /**
     * When an installed database stores a lower value, SQLiteOpenHelper calls onUpgrade with that
     * stored value as oldVersion and this value as newVersion. A fresh install runs onCreate and
     * records this value directly.
     */
    private static final int DATABASE_VERSION = 2;

    // Database creation sql statement
    private static final String DATABASE_CREATE_OUVERTURE = "CREATE TABLE IF NOT EXISTS " + TABLE_OUVERTURE + "("
            + COLUMN_OUV_ID + " integer primary key autoincrement, "
            + COLUMN_OUV_CEN_ID + " integer, "
            + COLUMN_OUV_TEXTE1 + " text DEFAULT NULL, "
            + COLUMN_OUV_TEXTE2 + " text DEFAULT NULL, "
            + COLUMN_OUV_START + " DATETIME DEFAULT NULL, "
            + COLUMN_OUV_END + " DATETIME DEFAULT NULL, "
            + COLUMN_OUV_PUBLISH + " integer DEFAULT NULL, "
            + COLUMN_OUV_INSERT + " DATETIME DEFAULT NULL, "
            + COLUMN_OUV_UPDATE + " DATETIME DEFAULT NULL"
            + ")";

    /**
     * Seven weekday open/close pairs are kept as text columns, so the schema does not check or
     * parse their format. DATETIME columns here and in the other tables get NUMERIC affinity in
     * SQLite, which means date strings that are not numbers stay stored as text.
     */
    private static final String DATABASE_CREATE_BOUTIQUE = "CREATE TABLE IF NOT EXISTS " + TABLE_BOUTIQUE + "("
            + COLUMN_BOU_ID + " integer primary key autoincrement, "
            + COLUMN_BOU_DIST_ID + " integer, "
            + COLUMN_BOU_CEN_ID + " integer, "
            + COLUMN_BOU_NAME + " text DEFAULT NULL, "
            + COLUMN_BOU_META_TITLE + " text DEFAULT NULL, "
            + COLUMN_BOU_META_DESCRIPTION + " text DEFAULT NULL, "
            + COLUMN_BOU_SHOP_INTRO + " text DEFAULT NULL, "
            + COLUMN_BOU_LOYAL_PROG_AVAILABLE + " text DEFAULT NULL, "
            + COLUMN_BOU_LOYAL_PROG_TEXT + " text DEFAULT NULL, "
            + COLUMN_BOU_MONDAY_OPEN + " text DEFAULT NULL, "
            + COLUMN_BOU_MONDAY_CLOSE + " text DEFAULT NULL, "
            + COLUMN_BOU_TUESDAY_OPEN + " text DEFAULT NULL, "
            + COLUMN_BOU_TUESDAY_CLOSE + " text DEFAULT NULL, "
            + COLUMN_BOU_WEDNESDAY_OPEN + " text DEFAULT NULL, "
            + COLUMN_BOU_WEDNESDAY_CLOSE + " text DEFAULT NULL, "
            + COLUMN_BOU_THURSDAY_OPEN + " text DEFAULT NULL, "
            + COLUMN_BOU_THURSDAY_CLOSE + " text DEFAULT NULL, "
            + COLUMN_BOU_FRIEDAY_OPEN + " text DEFAULT NULL, "
            + COLUMN_BOU_FRIEDAY_CLOSE + " text DEFAULT NULL, "
            + COLUMN_BOU_SATURDAY_OPEN + " text DEFAULT NULL, "
            + COLUMN_BOU_SATURDAY_CLOSE + " text DEFAULT NULL, "
            + COLUMN_BOU_SUNDAY_OPEN + " text DEFAULT NULL, "
            + COLUMN_BOU_SUNDAY_CLOSE + " text DEFAULT NULL, "
            + COLUMN_BOU_ADDRESS + " text DEFAULT NULL, "
            + COLUMN_BOU_IMAGE + " text DEFAULT NULL, "
            + COLUMN_BOU_SHOP_IMAGE + " text DEFAULT NULL, "
            + COLUMN_BOU_RIGHT_COLUMN + " text DEFAULT NULL, "
            + COLUMN_BOU_TEL + " text DEFAULT NULL, "
            + COLUMN_BOU_PUBLISH + " integer DEFAULT NULL, "
            + COLUMN_BOU_INSERT + " DATETIME DEFAULT NULL, "
            + COLUMN_BOU_UPDATE + " DATETIME DEFAULT NULL, "
            + COLUMN_BOU_FAVORIS + " INTEGER DEFAULT 0, "
            + COLUMN_BOU_HOME + " INTEGER DEFAULT NULL"
            + ")";
    /**
     * act_order is a plain nullable integer, so ordering by it in SQLite puts NULL rows first in
     * ascending order.
     */
    private static final String DATABASE_CREATE_ACTU = "CREATE TABLE IF NOT EXISTS " + TABLE_ACTU + "("
            + COLUMN_ACT_ID + " integer primary key autoincrement, "
            + COLUMN_ACT_DIST_ID + " integer, "
            + COLUMN_ACT_CEN_ID + " integer, "
            + COLUMN_ACT_NAME + " text DEFAULT NULL, "
            + COLUMN_ACT_HTML + " text DEFAULT NULL, "
            + COLUMN_ACT_IMAGE + " text DEFAULT NULL, "
            + COLUMN_ACT_FROM_DATE + " DATETIME DEFAULT NULL, "
            + COLUMN_ACT_TILL_DATE + " DATETIME DEFAULT NULL, "
            + COLUMN_ACT_PUBLISH + " integer DEFAULT NULL, "
            + COLUMN_ACT_INSERT + " DATETIME DEFAULT NULL, "
            + COLUMN_ACT_UPDATE + " DATETIME DEFAULT NULL, "
            + COLUMN_ACT_ORDER + " integer DEFAULT NULL, "
            + COLUMN_ACT_URL + " text DEFAULT NULL"
            + ")";
    /**
     * Every configuration field except the id and centre id defaults to NULL, so a row can be
     * inserted with only the centre id set.
     */
    private static final String DATABASE_CREATE_CONFIG = "CREATE TABLE IF NOT EXISTS " + TABLE_CONFIG + "("
            + COLUMN_CON_ID + " integer primary key autoincrement, "
            + COLUMN_CON_CEN_ID + " integer, "
            + COLUMN_CON_URL_CINEMA + " text DEFAULT NULL, "
            + COLUMN_CON_FACEBOOK + " text DEFAULT NULL, "
            + COLUMN_CON_FBID + " text DEFAULT NULL, "
            + COLUMN_CON_TWITTER + " text DEFAULT NULL, "
            + COLUMN_CON_INSTA + " text DEFAULT NULL, "
            + COLUMN_CON_INSERT + " DATETIME DEFAULT NULL, "
            + COLUMN_CON_UPDATE + " DATETIME DEFAULT NULL, "
            + COLUMN_CON_YOUTUBE + " text DEFAULT NULL, "
            + COLUMN_CON_URL_MENTION + " text DEFAULT NULL"
            + ")";
    private static final String DATABASE_CREATE_SERVICES = "CREATE TABLE IF NOT EXISTS " + TABLE_SERVICES + "("
            + COLUMN_SER_ID + " integer primary key autoincrement, "
            + COLUMN_SER_CEN_ID + " integer, "
            + COLUMN_SER_IMAGE + " text DEFAULT NULL, "
            + COLUMN_SER_HTML + " text DEFAULT NULL, "
            + COLUMN_SER_INSERT + " DATETIME DEFAULT NULL, "
            + COLUMN_SER_UPDATE + " DATETIME DEFAULT NULL"
            + ")";
    /**
     * Button 1 here points at a PDF, and btn1_pdf_available is the only non-text, non-date payload
     * column.
     */
    private static final String DATABASE_CREATE_CARTE_FIDELITE = "CREATE TABLE IF NOT EXISTS " + TABLE_CARTE_FIDELITE + "("
            + COLUMN_CAR_ID + " integer primary key autoincrement, "
            + COLUMN_CAR_CEN_ID + " integer, "
            + COLUMN_CAR_IMAGE + " text DEFAULT NULL, "
            + COLUMN_CAR_HTML + " text DEFAULT NULL, "
            + COLUMN_CAR_BTN1_TITRE + " text DEFAULT NULL, "
            + COLUMN_CAR_BTN1_SOUSTITRE + " text DEFAULT NULL, "
            + COLUMN_CAR_BTN1_PDF + " text DEFAULT NULL, "
            + COLUMN_CAR_BTN2_TITRE + " text DEFAULT NULL, "
            + COLUMN_CAR_BTN2_SOUSTITRE + " text DEFAULT NULL, "
            + COLUMN_CAR_BTN2_URL + " text DEFAULT NULL, "
            + COLUMN_CAR_INSERT + " DATETIME DEFAULT NULL, "
            + COLUMN_CAR_UPDATE + " DATETIME DEFAULT NULL, "
            + COLUMN_CAR_BTN1_PDF_AVAILABLE + " integer DEFAULT 0"
            + ")";
    /**
     * Apart from using btn1_url instead of btn1_pdf, this repeats the loyalty-card layout without
     * the pdf_available flag.
     */
    private static final String DATABASE_CREATE_CARTE_CADEAU = "CREATE TABLE IF NOT EXISTS " + TABLE_CARTE_CADEAU + "("
            + COLUMN_CAR_ID + " integer primary key autoincrement, "
            + COLUMN_CAR_CEN_ID + " integer, "
            + COLUMN_CAR_IMAGE + " text DEFAULT NULL, "
            + COLUMN_CAR_HTML + " text DEFAULT NULL, "
            + COLUMN_CAR_BTN1_TITRE + " text DEFAULT NULL, "
            + COLUMN_CAR_BTN1_SOUSTITRE + " text DEFAULT NULL, "
            + COLUMN_CAR_BTN1_URL + " text DEFAULT NULL, "
            + COLUMN_CAR_BTN2_TITRE + " text DEFAULT NULL, "
            + COLUMN_CAR_BTN2_SOUSTITRE + " text DEFAULT NULL, "
            + COLUMN_CAR_BTN2_URL + " text DEFAULT NULL, "
            + COLUMN_CAR_INSERT + " DATETIME DEFAULT NULL, "
            + COLUMN_CAR_UPDATE + " DATETIME DEFAULT NULL"
            + ")";
    /**
     * The column order here differs from the order of the constants above, which matters only to
     * code that reads columns by index. The gmap column sits last both here and where the
     * upgrade's ALTER appends it.
     */
    private static final String DATABASE_CREATE_INFO_PRATIQUE = "CREATE TABLE IF NOT EXISTS " + TABLE_INFO_PRATIQUE + "("
            + COLUMN_INF_ID + " integer primary key autoincrement, "
            + COLUMN_INF_CEN_ID + " integer, "
            + COLUMN_INF_IMAGE + " text DEFAULT NULL, "
            + COLUMN_INF_TITRE_PARKING + " text DEFAULT NULL, "
            + COLUMN_INF_SAVOIR_PLUS_PARKING + " text DEFAULT NULL, "
            + COLUMN_INF_HTML + " text DEFAULT NULL, "
            + COLUMN_INF_TEL + " text DEFAULT NULL, "
            + COLUMN_INF_ADRESSE + " text DEFAULT NULL, "
            + COLUMN_INF_LINK_ADRESSE + " text DEFAULT NULL, "
            + COLUMN_INF_EMAIL + " text DEFAULT NULL, "
            + COLUMN_INF_SITE + " text DEFAULT NULL, "
            + COLUMN_INF_SITE_URL + " text DEFAULT NULL, "
            + COLUMN_INF_PLAN + " text DEFAULT NULL, "
            + COLUMN_INF_SAVOIR_PLUS_PLAN + " text DEFAULT NULL, "
            + COLUMN_INF_PLAN_PDF + " text DEFAULT NULL, "
            + COLUMN_INF_IMAGE_DETAIL_PARKING + " text DEFAULT NULL, "
            + COLUMN_INF_HTML_DETAIL_PARKING + " text DEFAULT NULL, "
            + COLUMN_INF_INSERT + " DATETIME DEFAULT NULL, "
            + COLUMN_INF_UPDATE + " DATETIME DEFAULT NULL, "
            + COLUMN_INF_TITRE_TRANSPORT + " text DEFAULT NULL, "
            + COLUMN_INF_SAVOIR_PLUS_TRANSPORT + " text DEFAULT NULL, "
            + COLUMN_INF_IMAGE_DETAIL_TRANSPORT + " text DEFAULT NULL, "
            + COLUMN_INF_HTML_DETAIL_TRANSPORT + " text DEFAULT NULL, "
            + COLUMN_INF_PLAN_PDF_AVAILABLE + " integer DEFAULT 0, "
            + COLUMN_INF_LINK_ADRESSE_GMAP_ANDROID + " text DEFAULT NULL"
            + ")";

    public CentreSQLiteHelper(Context context) {
        // A null cursor factory selects the default cursors. The file is opened, created or
        // upgraded only on the first getReadableDatabase or getWritableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // No table references another, so creation order is free. Because every statement uses IF
        // NOT EXISTS, onUpgrade can call this again and only the missing tables get created.
        database.execSQL(DATABASE_CREATE_INFO_PRATIQUE);
        database.execSQL(DATABASE_CREATE_CARTE_CADEAU);
        database.execSQL(DATABASE_CREATE_CARTE_FIDELITE);
        database.execSQL(DATABASE_CREATE_SERVICES);
        database.execSQL(DATABASE_CREATE_CONFIG);
        database.execSQL(DATABASE_CREATE_ACTU);
        database.execSQL(DATABASE_CREATE_BOUTIQUE);
        database.execSQL(DATABASE_CREATE_OUVERTURE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The message is logged on every upgrade, whichever branch follows.
        Log.w(CentreSQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // With DATABASE_VERSION at 2, an install stored at version 1 arrives here as oldVersion 1
        // and newVersion 2, so it takes this branch and keeps all existing rows.
        if (newVersion >= 2) {
            // SQLite appends the column at the end and gives existing rows NULL in it. SQLite
            // rejects ADD for a column name that already exists, and that error would abort the
            // upgrade.
            db.execSQL("ALTER TABLE " + TABLE_INFO_PRATIQUE
                    + " ADD " + COLUMN_INF_LINK_ADRESSE_GMAP_ANDROID + " text NULL;");
            // Only the practical-info last-update date is set to null here, because only that
            // table's layout changed.
            CentrePrefs.setLastDateUpdateInfosPratiques(mContext, null);
        } else {
            // All eight tables are dropped, including their rows, so that onCreate below rebuilds
            // them from the current statements.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_OUVERTURE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOUTIQUE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTU);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIG);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVICES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARTE_FIDELITE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARTE_CADEAU);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_INFO_PRATIQUE);

            // Each table's stored last-update date is set to null to match its now-empty table,
            // one call per dropped table.
            CentrePrefs.setLastDateUpdateOuverture(mContext, null);
            CentrePrefs.setLastDateUpdateBoutique(mContext, null);
            CentrePrefs.setLastDateUpdateActu(mContext, null);
            CentrePrefs.setLastDateUpdateConfig(mContext, null);
            CentrePrefs.setLastDateUpdateServices(mContext, null);
            CentrePrefs.setLastDateUpdateCarteFidelite(mContext, null);
            CentrePrefs.setLastDateUpdateCarteCadeau(mContext, null);
            CentrePrefs.setLastDateUpdateInfosPratiques(mContext, null);
        }
        // In the drop branch this recreates all eight tables. After the ALTER branch the tables
        // already exist, so IF NOT EXISTS makes every statement a no-op.
        onCreate(db);


    }
}
