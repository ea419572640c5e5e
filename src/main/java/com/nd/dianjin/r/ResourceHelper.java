/*
 * Turns a classpath path such as "/res/drawable/x.png" into a Drawable named after that path.
 */
package com.nd.dianjin.r;

import android.graphics.drawable.Drawable;

/**
 * The offer wall ships its images as Java resources, under /res/drawable/.
 */
public class ResourceHelper {
    public static Drawable getDrawable(String path) {
        return Drawable.createFromStream(ResourceHelper.class.getResourceAsStream(path), path);
    }
}
