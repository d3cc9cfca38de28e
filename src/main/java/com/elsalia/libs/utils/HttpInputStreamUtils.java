package com.elsalia.libs.utils;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Classe utilitaire pour lire les réponses HTTP
 */
public class HttpInputStreamUtils {

    /**
     * Envoie le formulaire en POST et retourne le flux de la réponse
     */
    public static InputStream getInputStreamPostHttpURL(String sUrl, List<NameValuePair> nameValuePairs) throws IOException {
        StringBuilder mBody = new StringBuilder();
        for (NameValuePair mPair : nameValuePairs) {
            if (mBody.length() > 0) {
                mBody.append('&');
            }
            mBody.append(URLEncoder.encode(mPair.getName(), "UTF-8"));
            mBody.append('=');
            mBody.append(URLEncoder.encode(mPair.getValue() != null ? mPair.getValue() : "", "UTF-8"));
        }
        HttpURLConnection mConnection = (HttpURLConnection) new URL(sUrl).openConnection();
        mConnection.setRequestMethod("POST");
        mConnection.setDoOutput(true);
        mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream mOutput = mConnection.getOutputStream();
        mOutput.write(mBody.toString().getBytes("UTF-8"));
        mOutput.close();
        return getInputStream(mConnection);
    }

    /**
     * Retourne le flux d'une URL en GET
     */
    public static InputStream getInputStreamGetHttpURL(String sUrl) throws IOException {
        HttpURLConnection mConnection = (HttpURLConnection) new URL(sUrl).openConnection();
        return getInputStream(mConnection);
    }

    /**
     * Retourne le flux de la réponse, une erreur si son statut n'est pas 2xx
     */
    private static InputStream getInputStream(HttpURLConnection connection) throws IOException {
        int mStatus = connection.getResponseCode();
        if (mStatus < 200 || mStatus > 299) {
            connection.disconnect();
            throw new IOException("HTTP " + mStatus + " : " + connection.getURL());
        }
        return connection.getInputStream();
    }
}
