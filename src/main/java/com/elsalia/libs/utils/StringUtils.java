package com.elsalia.libs.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.StringWriter;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.text.StrBuilder;

/**
 * Classe utilitaire pour la gestion des chaines de caractères
 */
public class StringUtils {

    /**
     * Retourne une chaine avec la première lettre en majuscule et le reste en minuscule
     */
    public static String getFirstLetterToUpperCase(String sString) {
        // Null or empty input is returned unchanged.
        String mResult = sString;
        if (!TextUtils.isEmpty(sString)) {
            // Only the first UTF-16 char is upper-cased, the rest lower-cased: "hELLO" gives
            // "Hello", "a" gives "A".
            mResult = sString.charAt(0) + "";
            // A fixed locale keeps the result independent of the device language.
            mResult = mResult.toUpperCase(Locale.FRANCE);
            if (sString.length() > 1) {
                mResult += sString.substring(1).toLowerCase(Locale.FRANCE);
            }
        }
        return mResult;
    }

    /**
     * permet de supprimer le dernier saut de ligne quelque soit le format utilisé
     */
    public static String removeLastLine(String sString) {

        // On verifie qu'on a bien une chaine à traiter
        if (!TextUtils.isEmpty(sString)) {

            // On formatte la chaine pour ne traiter que les carateres de saut de ligne séparateur de lignes
            sString = sString.replace("\r\n", "\n").replace("\r", "\n");

            // On verifie s'il y a une ligne
            int posBreak = sString.lastIndexOf("\n");

            // S'il y a une ligne on la supprime
            if (posBreak >= 0) {
                // Normalising first makes "\r\n" count as one break: "a\r\nb" gives "a". A string
                // with no break comes back as is.
                sString = sString.substring(0, posBreak);
            }
        }

        // On retourne la chaine formatée
        return sString;
    }

    /**
     * Transforme une chaine multi ligne en une chaine d'une ligne (délimitation par " - ")
     */
    public static String toSingleLine(String sString) {
        // "\r\n" is collapsed before the replacement, so "a\r\nb" gives "a - b" with one
        // separator, not two.
        return toSingleLine(sString, " - ");
    }

    /**
     * Transforme une chaine multi ligne en une chaine d'une ligne
     */
    public static String toSingleLine(String sString, String sSeparatorDirection) {

        // On vérifie que l'on a une chaine
        if (!TextUtils.isEmpty(sString)) {

            // On formatte la chaine
            sString = sString.replace("\r\n", "\n").replace("\r", "\n");

            // On enlève les sauts de ligne
            sString = sString.replace("\n", sSeparatorDirection);
        }

        // On retourne la chaine formattée
        return sString;
    }

    /**
     * Retourne une chaine avec la suppression de la dernière ligne et la mise sur une ligne unique
     */
    public static String noLastLineToSingleLine(final String sString) {
        // The last line is removed before joining, so "a\nb\nc" gives "a - b". In the other order,
        // no break would be left to find.
        return toSingleLine(removeLastLine(sString));
    }

    /**
     * Transforme une chaine en une chaine URL compatible
     */
    public static String toUrlString(String sString) {

        // On vérifie que l'on a une chaine
        if (!TextUtils.isEmpty(sString)) {

            // On remplace les espaces et les caractères de saut de ligne par un + pour les URLs
            sString = sString.replace(" ", "+").replace("\r\n", "+").replace("\r", "+").replace("\n", "+");
        }
        // Only spaces and line breaks become "+", with "\r\n" giving a single one: "a b\r\nc"
        // gives "a+b+c". Other characters are left as they are.
        return sString;
    }

    /**
     * Transorme une chaine en une URL
     */
    public static Uri toUri(String sUrl) {

        Uri mResultUri = null;

        // Si notre chaine existe
        String mBaseSiteUrl = null;
        if (!TextUtils.isEmpty(sUrl)) {

            // On parse le lien
            mResultUri = Uri.parse(sUrl);

            // On essaie de trouver nos hosts
            mBaseSiteUrl = mResultUri.getHost();
        }

        // Si on a pas de hôte c'est qu'on a pas de protocole dans l'url, on assume http
        if (TextUtils.isEmpty(mBaseSiteUrl) && !TextUtils.isEmpty(sUrl)) {
            mResultUri = Uri.parse("http://" + sUrl);
        }

        return mResultUri;
    }

    /**
     * Retourne la chaine telle quelle
     */
    public static String escapeJavaAndPrepareString(String sString) {
        // The input comes back untouched, null included.
        String mResult = sString;

        return mResult;
    }

    /**
     * Transformer une chaine de caractères en une chaine de caractères qui peut être transformée dans le format Java
     */
    public static String prepareStringAndUnescapeJava(String sString) {

        StringWriter mStr = new StringWriter();

        String mResult = sString;

        // Null gives an empty string rather than null.
        if (mResult == null) {
            mResult = "";
        } else {
            // Mini patch pour les slashs ... (a enlever si on patch toutes les chaines)
            mResult = mResult.replace("\\\\", "\\");

            int len = mResult.length();
            // Holds the digits of the sequence being read, up to three.
            StrBuilder unicode = new StrBuilder(4);
            boolean hadSlash = false;
            boolean inUnicode = false;

            for(int i = 0; i < len; i++) {

                char ch = mResult.charAt(i);

                if (inUnicode) {

                    boolean errNoUnicode;
                    try {
                        if (Character.isDigit(ch)) {
                            errNoUnicode = false;
                        } else {
                            errNoUnicode = true;
                        }
                        if (!errNoUnicode) {

                            if ((unicode.length() != 3)||(!(i + 1 < len && Character.isDigit(mResult.charAt(i + 1))))) {
                                errNoUnicode = false;
                            } else {
                                errNoUnicode = true;
                            }
                        }
                    } catch (NumberFormatException nfe) {
                        Log.e("elsalia_util", "Unable to parse unicode value: " + unicode, nfe);
                        continue;
                    }

                    if (errNoUnicode) {

                        // La séquence n'est pas une valeur octale : on la recopie et on traite le caractère courant normalement
                        if(errNoUnicode) {
                            // Fewer than three digits before a non-digit: they are copied back
                            // unconverted and the current char falls through to normal handling,
                            // so "\12a" stays "\12a".
                            mStr.write(unicode.toString());
                            unicode.setLength(0);
                            inUnicode = false;
                            hadSlash = false;
                        }

                    } else {
                        unicode.append(ch);
                        if(unicode.length() == 3) {

                            try {
                                // On rajoute pour être compatible Java/ XML
                                Long lvalunicode = Long.parseLong(unicode.toString(), 8);
                                String vallunicode = Long.toHexString(lvalunicode);
                                int lnbChar = vallunicode.length();
                                switch (lnbChar) {

                                    // Padding gives four hex digits. Three octal digits reach at
                                    // most 777 = 511 = 0x1ff, which gives "u01ff".
                                    case 1:
                                        mStr.write("u000" + vallunicode);
                                        break;

                                    case 2:
                                        mStr.write("u00" + vallunicode);
                                        break;

                                    case 3:
                                        mStr.write("u0" + vallunicode);
                                        break;

                                    default:
                                        mStr.write("u" + vallunicode);
                                }
                                // The buffer and flags are reset only after a successful parse.
                                unicode.setLength(0);
                                inUnicode = false;
                                hadSlash = false;
                            } catch (NumberFormatException nfe) {
                                Log.e("elsalia_util", "Unable to parse unicode value: " + unicode, nfe);
                            }
                        }

                        // The digit is consumed, so the normal handling below is skipped.
                        continue;
                    }
                }

                if (hadSlash) {
                    // A backslash only affects the char right after it.
                    hadSlash = false;
                    switch (ch) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9': {
                            // A digit after a backslash starts a numeric sequence. It is buffered,
                            // not written yet.
                            inUnicode = true;
                            unicode.append(ch);
                            break;
                        }
                        default: {
                            // Other escapes such as "\n" are copied for unescapeJava to resolve.
                            mStr.write(ch);
                            break;
                        }
                    }
                    continue;

                } else if (ch == '\\') {
                    hadSlash = true;
                    // The backslash is written at once. Only the digits that follow get rewritten.
                    mStr.write('\\');
                    continue;
                }
                mStr.write(ch);
            }
            if (inUnicode) {
                // Digits still buffered at the end are copied back, as before a non-digit.
                mStr.write(unicode.toString());
            }
            if (hadSlash) {
                // A trailing lone backslash is doubled so that the unescape step turns it back
                // into one.
                mStr.write('\\');
            }

            // All escapes are then resolved in a single unescapeJava pass over this text.
            mResult = mStr.toString();

            // Et on laisse Apache s'occuper du code Java quitte à avoir des caracères mal formés
            mResult = StringEscapeUtils.unescapeJava(mResult);

        }
        return mResult;
    }
}
