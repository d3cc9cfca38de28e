package com.elsalia.rivetoile.centre.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.elsalia.rivetoile.centre.CentreApplication;
import com.elsalia.rivetoile.centre.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends FragmentActivity {

    private static final int STOPSPLASH = 0;
    // temps d'affichage du Splash.
    private static final long SPLASHTIME = 2000; // 2 sec

    // Handler du Splash permettant de passer à l'activite suivante après le délai défini ci-dessus
    private final transient Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Only STOPSPLASH triggers the switch. Any other message is ignored.
            switch (msg.what){
                case STOPSPLASH:
                    // on passe au main
                    finishAndGoToMain();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forcer le mode portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash);

        CentreApplication application = CentreApplication.getInstance();
        // The lost-focus date is reset and a full data update starts, so the data refreshes while
        // the splash is on screen.
        application.setLostFocusDate(null);
        application.updateAllDatas();

        // Send a delayed message to the Handler to finish the activity and start MainActivity.
        Message msg = new Message();
        msg.what = STOPSPLASH;
        // After SPLASHTIME (2000 ms), the handler receives STOPSPLASH and opens the main activity.
        splashHandler.sendMessageDelayed(msg, SPLASHTIME);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with Calligraphy so its fonts apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the delay cancels the switch to the main activity.
        splashHandler.removeMessages(STOPSPLASH);
    }

    private void finishAndGoToMain(){
        MainActivity.startActivity(this);
        finish(); // on finit cette activité afin qu'elle ne soit pas ajouter dans la pile des activités.
        // This is called right after finish, so the fade replaces the default transition to the
        // main activity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
