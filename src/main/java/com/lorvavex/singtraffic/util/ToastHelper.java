package com.lorvavex.singtraffic.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    /**
     * Shows a short toast of the given string resource.
     */
    public static void toast(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }
}
