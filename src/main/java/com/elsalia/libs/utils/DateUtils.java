package com.elsalia.libs.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Classe utilitaire pour la gestion des dates (format du serveur : yyyy-MM-dd HH:mm:ss)
 */
public class DateUtils {

    /**
     * Format des dates échangées avec le serveur et stockées en base
     */
    public static final String FORMAT_DATE_SERVER = "yyyy-MM-dd HH:mm:ss";

    /**
     * Retourne la date lue dans une chaine au format du serveur, null si elle est vide ou illisible
     */
    public static Date getDateFromString(String sDate) {
        Date mResult = null;
        if (sDate != null) {
            try {
                mResult = new SimpleDateFormat(FORMAT_DATE_SERVER, Locale.US).parse(sDate);
            } catch (ParseException e) {
                mResult = null;
            }
        }
        return mResult;
    }

    /**
     * Retourne la date dans le format demandé, une chaine vide sans date
     */
    public static String getDateToString(Date date, String sFormat) {
        String mResult = "";
        if (date != null) {
            mResult = new SimpleDateFormat(sFormat, Locale.US).format(date);
        }
        return mResult;
    }

    /**
     * Retourne la date au format du serveur, une chaine vide sans date
     */
    public static String getDateToStringServer(Date date) {
        return getDateToString(date, FORMAT_DATE_SERVER);
    }

    /**
     * Retourne la date actuelle au format du serveur
     */
    public static String getDateNowToStringServer() {
        return getDateToStringServer(new Date());
    }
}
