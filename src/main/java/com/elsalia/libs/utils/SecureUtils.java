package com.elsalia.libs.utils;

import java.util.UUID;

/**
 * Méthode utiles pour la sécurité de l'application
 */
public class SecureUtils {

    /**
     * Retourne un identifiant unique
     */
    public synchronized static String generateUniqueId() {
        UUID mUuid = UUID.randomUUID();
        // A UUID string holds only hex digits and hyphens, so the default locale does not change
        // the upper-casing.
        return mUuid.toString().toUpperCase();
    }
}
