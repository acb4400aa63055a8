package com.squareup.picasso;

/**
 * Lives in Picasso's package because its memory cache field is package-private.
 */
public final class PicassoUtils {

    public static void clearCache(final Picasso picasso) {
        picasso.cache.clear();
    }
}
