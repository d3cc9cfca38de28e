/*
 * Keeps in one private SharedPreferences file the time each section of the centre data was last
 * updated, plus two flags that say whether news and shop images still need refreshing. Each date
 * is stored as milliseconds since the epoch under its own key, with 0 standing for no date.
 * Getters turn 0 back into null, and setters write 0 for a null date. Every setter uses commit,
 * which writes synchronously before returning. The flags read true until first written, so images
 * are reported as needing an update on a fresh install.
 */
package com.elsalia.rivetoile.centre.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class CentrePrefs {

	/**
	 * Every accessor opens this same file, so all keys below share one namespace and must stay
	 * distinct.
	 */
	private static final String PREFS_NAME = "com.elsalia.rivetoile.centre.model.CentrePrefs";
	
	public static Date getLastDateUpdateInfosPratiques(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key reads as 0, the same as a stored null date.
		Long timeDate = settings.getLong("lastDateUpdateInfosPratiques", 0l);		
		// Example: a stored 1000 gives a Date one second after the epoch, while a Date of exactly
		// 0 ms is read back as null because it cannot be told apart from no date.
		return (!timeDate.equals(0l) ? new Date(timeDate) : null);
	}	
	
	public static void setLastDateUpdateInfosPratiques(Context context, Date lastDateUpdate) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Writes 0 rather than removing the key; the getter treats both alike.
		if (lastDateUpdate != null) editor.putLong("lastDateUpdateInfosPratiques", lastDateUpdate.getTime());
		else editor.putLong("lastDateUpdateInfosPratiques", 0l);
		// commit blocks the calling thread until the file is written.
		editor.commit();
	}		
	
	public static Date getLastDateUpdateCarteCadeau(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Same 0-means-null rule, under the key lastDateUpdateCarteCadeau.
		Long timeDate = settings.getLong("lastDateUpdateCarteCadeau", 0l);		
		return (!timeDate.equals(0l) ? new Date(timeDate) : null);
	}
	
	public static void setLastDateUpdateCarteCadeau(Context context, Date lastDateUpdate) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (lastDateUpdate != null) editor.putLong("lastDateUpdateCarteCadeau", lastDateUpdate.getTime());
		else editor.putLong("lastDateUpdateCarteCadeau", 0l);
		editor.commit();
	}	
	
	public static Date getLastDateUpdateCarteFidelite(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Same 0-means-null rule, under the key lastDateUpdateCarteFidelite.
		Long timeDate = settings.getLong("lastDateUpdateCarteFidelite", 0l);		
		return (!timeDate.equals(0l) ? new Date(timeDate) : null);
	}
	
	public static void setLastDateUpdateCarteFidelite(Context context, Date lastDateUpdate) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Passing null resets this section, so the next read returns null.
		if (lastDateUpdate != null) editor.putLong("lastDateUpdateCarteFidelite", lastDateUpdate.getTime());
		else editor.putLong("lastDateUpdateCarteFidelite", 0l);
		editor.commit();
	}	
	
	public static Date getLastDateUpdateServices(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Same 0-means-null rule, under the key lastDateUpdateServices.
		Long timeDate = settings.getLong("lastDateUpdateServices", 0l);		
		return (!timeDate.equals(0l) ? new Date(timeDate) : null);
	}
	
	public static void setLastDateUpdateServices(Context context, Date lastDateUpdate) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (lastDateUpdate != null) editor.putLong("lastDateUpdateServices", lastDateUpdate.getTime());
		else editor.putLong("lastDateUpdateServices", 0l);
		editor.commit();
	}		
	
	public static Date getLastDateUpdateConfig(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Same 0-means-null rule, under the key lastDateUpdateConfig.
		Long timeDate = settings.getLong("lastDateUpdateConfig", 0l);		
		return (!timeDate.equals(0l) ? new Date(timeDate) : null);
	}
	
	public static void setLastDateUpdateConfig(Context context, Date lastDateUpdate) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (lastDateUpdate != null) editor.putLong("lastDateUpdateConfig", lastDateUpdate.getTime());
		else editor.putLong("lastDateUpdateConfig", 0l);
		editor.commit();
	}	
	
	public static Date getLastDateUpdateActu(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Same 0-means-null rule, under the key lastDateUpdateActu; the image flag below is stored
		// separately and is not changed by the date.
		Long timeDate = settings.getLong("lastDateUpdateActu", 0l);		
		return (!timeDate.equals(0l) ? new Date(timeDate) : null);
	}	
	
	public static void setLastDateUpdateActu(Context context, Date lastDateUpdate) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (lastDateUpdate != null) editor.putLong("lastDateUpdateActu", lastDateUpdate.getTime());
		else editor.putLong("lastDateUpdateActu", 0l);
		editor.commit();
	}	
	
	public static boolean getNeedUpdateImagesActu(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to true when never set; after that it returns whatever was last passed to the
		// setter.
		return settings.getBoolean("needUpdateImagesActu", true);
	}	
	
	public static void setNeedUpdateImagesActu(Context context, boolean needUpdateImages) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stored as a plain boolean, with no 0 convention.
		editor.putBoolean("needUpdateImagesActu", needUpdateImages);
		editor.commit();
	}	
	
	
	public static Date getLastDateUpdateBoutique(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Same 0-means-null rule, under the key lastDateUpdateBoutique.
		Long timeDate = settings.getLong("lastDateUpdateBoutique", 0l);		
		return (!timeDate.equals(0l) ? new Date(timeDate) : null);
	}	
	
	public static void setLastDateUpdateBoutique(Context context, Date lastDateUpdate) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (lastDateUpdate != null) editor.putLong("lastDateUpdateBoutique", lastDateUpdate.getTime());
		else editor.putLong("lastDateUpdateBoutique", 0l);
		editor.commit();
	}	
	
	public static boolean getNeedUpdateImagesBoutique(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to true like the news flag, but under its own key, so each flag is cleared on
		// its own.
		return settings.getBoolean("needUpdateImagesBoutique", true);
	}	
	
	public static void setNeedUpdateImagesBoutique(Context context, boolean needUpdateImages) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("needUpdateImagesBoutique", needUpdateImages);
		editor.commit();
	}	
	
	public static Date getLastDateUpdateOuverture(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Same 0-means-null rule, under the key lastDateUpdateOuverture.
		Long timeDate = settings.getLong("lastDateUpdateOuverture", 0l);		
		return (!timeDate.equals(0l) ? new Date(timeDate) : null);
	}	
	
	public static void setLastDateUpdateOuverture(Context context, Date lastDateUpdate) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// As in the other date setters, a null date becomes 0 and a non-null one is stored as its
		// getTime value.
		if (lastDateUpdate != null) editor.putLong("lastDateUpdateOuverture", lastDateUpdate.getTime());
		else editor.putLong("lastDateUpdateOuverture", 0l);
		editor.commit();
	}	
	

}
