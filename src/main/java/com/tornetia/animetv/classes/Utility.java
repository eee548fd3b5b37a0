package com.tornetia.animetv.classes;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utility {
    /**
     * Rounds to the nearest int: a 1080 px screen over 216 px columns gives 5.
     */
    public static int calculateNoOfColumns(Context context,float columnWidthPx) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int)(displayMetrics.widthPixels / columnWidthPx + 0.5); // +0.5 for correct rounding to int.
    }
}
