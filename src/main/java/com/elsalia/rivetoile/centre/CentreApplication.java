package com.elsalia.rivetoile.centre;

import android.app.Application;

import com.elsalia.rivetoile.centre.service.UpdateCentreIntentService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Classe représentant l'application
 */
public class CentreApplication extends Application {

    /**
     * Set in onCreate and null before it, which sendScreenViewToTrackerIfPossible checks.
     */
    private static CentreApplication sInstance = null;

    /**
     * Retourne l'instance de l'application (null tant que onCreate n'a pas été appelé)
     */
    public static CentreApplication getInstance() {
        return sInstance;
    }

    /**
     * Nombre de secondes accordées avant de considérrer que l'on a perdu le focus définitivement
     */
    public static final int NB_SEC_TIMEOUT_LOST_FOCUS = 3;

    /**
     * Date de dernière perte de focus
     */
    private Date mLostFocusDate;

    /**
     * Retourne la date de dernière perte de focus
     */
    public Date getLostFocusDate() {
        return mLostFocusDate;
    }

    /**
     * Enregistre précisément à quel moment à quitter une activité
     */
    public void setLostFocusDate(Date lostFocusDate) {
        // Null means no loss of focus has been recorded since onCreate.
        mLostFocusDate = lostFocusDate;
    }

    /**
     * Appliqué lors de la création de l'application
     */
    @Override
    public void onCreate() {
        // The instance and the font configuration are set here, before any activity is created, so
        // every screen finds both ready.
        super.onCreate();

        // On précise qu'on a l'instance de l'application
        sInstance = this;

        // On initialise la date de dernière perte de focus
        mLostFocusDate = null;

        // Pour modifier les polices de type assets nous utiliserons [https://github.com/chrisjenx/Calligraphy] et son fragment de configuration
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setFontAttrId(R.attr.fontPath).build());
    }

    /**
     * Lance la mise à jour de toutes les données
     */
    public void updateAllDatas() {

        // On commence par charger le fichier de config
        UpdateCentreIntentService.startActionOnUpdateConfig(this);

        // Puis l'écran d'informations pratiques
        UpdateCentreIntentService.startActionOnUpdateInfosPratiques(this);

        // Et la carte cadeau d'information pratiques
        UpdateCentreIntentService.startActionOnUpdateCarteCadeau(this);

        // Et la carte de fidélité d'information pratiques
        UpdateCentreIntentService.startActionOnUpdateCarteFidelite(this);

        // Puis les services
        UpdateCentreIntentService.startActionOnUpdateServices(this);

        // Puis les actualités
        UpdateCentreIntentService.startActionOnUpdateActu(this);

        // Puis les boutiques
        UpdateCentreIntentService.startActionOnUpdateBoutique(this);

        // Puis les horaires d'ouvertures
        UpdateCentreIntentService.startActionOnUpdateOuverture(this);
    }

    /**
     * Noms des écrans envoyés à Google Analytics
     */
    public static final String APP_TRACKER_ECRAN_ACCUEIL = "Ecran d'accueil";
    public static final String APP_TRACKER_CARTE_CADEAU = "Carte cadeau";
    public static final String APP_TRACKER_INFOS_PRATIQUES = "Infos pratiques";
    public static final String APP_TRACKER_PDF_FIDELITE = "Pdf fidélité";
    public static final String APP_TRACKER_PDF_PLAN = "Pdf Plan";
    public static final String APP_TRACKER_MENTIONS = "Mentions";
    public static final String APP_TRACKER_SERVICES = "Services";
    public static final String APP_TRACKER_PARKING = "Parking";
    public static final String APP_TRACKER_TRANSPORT = "Transport";
    public static final String APP_TRACKER_CARTE_FIDELITE = "Carte de fidélité";
    public static final String APP_TRACKER_LISTE_ACTUALITES = "Liste d'actualités";
    public static final String APP_TRACKER_DETAIL_ACTUALITES = "Détail actualités";
    public static final String APP_TRACKER_LISTE_BOUTIQUES = "Liste boutiques";
    public static final String APP_TRACKER_DETAIL_BOUTIQUES = "Détail Boutiques";
    /**
     * A format string taking one argument: String.format(APP_TRACKER_WEBVIEW, "Plan") gives
     * "WebView : Plan".
     */
    public static final String APP_TRACKER_WEBVIEW = "WebView : %s";

    /**
     * Enumération des trackers utilisés par le service Google Analytics
     */
    public static enum TrackerName {

        // Correspond à l'application dans Google Analytics
        APP_TRACKER
    }

    /**
     * Accessed only inside the synchronized getTracker. Holds at most one tracker per TrackerName.
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * Retourne un tracker Google Analytics
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        // Each tracker is built once and then reused. The lock keeps two threads from building two
        // trackers for the same id.
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = null;
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(R.xml.app_tracker);
            }

            // An id that yields no tracker is not cached, and null is returned for it.
            if (tracker != null) {
                mTrackers.put(trackerId, tracker);
            }
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Envoie un écran à Google Analytics
     */
    public void sendScreenViewToTracker(final String screenName) {
        // Relies on APP_TRACKER always yielding a tracker. The screen name is set on this shared
        // tracker before the hit is sent.
        Tracker mGoogleTracker = getTracker(TrackerName.APP_TRACKER);
        mGoogleTracker.setScreenName(screenName);
        mGoogleTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Envoie un écran à Google Analytics
     */
    public static void sendScreenViewToTrackerIfPossible(final String screenName) {
        // Can be called at any time. Before onCreate, the screen view is simply not sent.
        CentreApplication mCentreApplication = CentreApplication.getInstance();
        if(mCentreApplication != null) {
            mCentreApplication.sendScreenViewToTracker(screenName);
        }
    }
}
