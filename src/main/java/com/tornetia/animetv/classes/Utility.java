package com.tornetia.animetv.classes;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utility {
    /**
     * Rounds to the nearest int: a 392.7 dp screen over 100 dp columns gives 4.
     */
    public static int calculateNoOfColumns(Context context,float columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        return (int)(screenWidthDp / columnWidthDp + 0.5); // +0.5 for correct rounding to int.
    }
}
