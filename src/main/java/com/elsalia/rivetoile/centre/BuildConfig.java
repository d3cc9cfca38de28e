package com.elsalia.rivetoile.centre;

/**
 * Classe automatique qui va permettre de dire si on est en mode debug ou builder
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.elsalia.stsever.centre";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "stsever";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "4.0.2";
}
