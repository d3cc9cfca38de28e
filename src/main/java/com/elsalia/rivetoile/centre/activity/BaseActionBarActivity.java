/*
 * Base for the app's toolbar screens: wraps the context for Calligraphy fonts, locks portrait, and
 * provides helpers for the support action bar's home icon and upper-case title. It also detects
 * when the user leaves the app. A pause not caused by this screen starting another activity stores
 * the time in CentreApplication. The next resume of any such screen compares that time with a
 * timeout and asks the application to refresh all its data.
 */
package com.elsalia.rivetoile.centre.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;

import com.elsalia.rivetoile.centre.CentreApplication;
import com.elsalia.rivetoile.centre.R;

import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActionBarActivity extends ActionBarActivity {
	/**
	 * Set by startActivity and startActivityForResult just before the pause they cause, and
	 * cleared at the end of each onResume, so only other pauses count as leaving the app.
	 */
	private boolean triggeredOnPause;
	private Toolbar mToolbar = null;

	@Override
	public void startActivity(Intent intent) {
		triggeredOnPause = true;
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		triggeredOnPause = true;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onResume() {
		super.onResume();

		CentreApplication application = CentreApplication.getInstance();
		if (application.getLostFocusDate() != null) {
			Date now = new Date();
			long now_ms = now.getTime() ;
			long lost_focus_ms = application.getLostFocusDate().getTime() ;
			// Example: a gap of 125400 ms gives 125 s after integer division; the refresh runs
			// when that reaches NB_SEC_TIMEOUT_LOST_FOCUS.
			if ((now_ms - lost_focus_ms) / 1000 >= CentreApplication.NB_SEC_TIMEOUT_LOST_FOCUS) {
				onDetectHasQuitAppAndRestart();
			}

			// Cleared whether or not the timeout was reached, so each stored date is judged only
			// once.
			application.setLostFocusDate(null);
		}

		triggeredOnPause = false;
	}

	@Override
	protected void onPause() {
		// Records the time before super.onPause so the date is set even if a subclass pause fails
		// afterwards.
		if (!triggeredOnPause) {
			CentreApplication application = CentreApplication.getInstance();
			application.setLostFocusDate(new Date());
		}

		super.onPause();
	}

	public void onDetectHasQuitAppAndRestart() {
		Log.d("elsalia_quit", "BaseABA : onDetectHasQuitAppAndRestart");

		CentreApplication application = CentreApplication.getInstance();
		application.updateAllDatas();
	}

	/*
	 * onCreate
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/*
     * Actionbar
     */

	/**
	 * entourer les activities qui ne sont pas des preferences avec ce permier override de la fonction (xxxactivity)
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void setSupportActionBar(@Nullable Toolbar toolbar) {
		// Kept so setActionBar_Title can reach the toolbar's own title view; this must be called
		// before that method for the view to update.
		mToolbar = toolbar;

		super.setSupportActionBar(toolbar);
	}

	public void initActionBar() {
		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			ab.setDisplayShowTitleEnabled(false);
		}
	}

	public void setActionBar_Home(int resId) {
		ActionBar ab = getSupportActionBar();

		// A zero resource id leaves the current indicator unchanged.
		if ((ab != null) && (resId != 0)) {
			ab.setHomeAsUpIndicator(resId);
		}
	}

	/**
	 * A null title gives empty text. Any other title is upper-cased with the default locale, both
	 * for the action bar and for an R.id.toolbar_title TextView when the toolbar contains one.
	 * initActionBar hides the action bar's own title, so that TextView is what users see.
	 */
	public void setActionBar_Title(final String title) {
		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setTitle(title != null ? title.toUpperCase() : "");

			if (mToolbar != null) {
				TextView toolbar_title = (TextView) mToolbar.findViewById(R.id.toolbar_title);

				if (toolbar_title != null) {
					toolbar_title.setText(title != null ? title.toUpperCase() : "");
				}
			}
		}
	}

}
