/*
 * Looks up a resource id by name and type within the app's own package through
 * Resources.getIdentifier, which yields 0 when no match exists.
 */
package com.elneria.tfzniot.utils.linxin;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtil {


    public static int getResourceIdByName(Context context, String resName, String defType) {
        String defPackage = context.getPackageName();
        Resources resources = context.getResources();
        int id = resources.getIdentifier(resName, defType, defPackage);
        return id;
    }

}
