/*
 * Builds a Universal Image Loader configuration for the context using only the library's default
 * settings.
 */
package com.elsalia.rivetoile.centre.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AppImageLoaderConfiguration {
	public static ImageLoaderConfiguration createDefault(Context context) {
		return new ImageLoaderConfiguration.Builder(context).build();
	}
}
