/*
 * Shows the given text as a short toast on the given context.
 */
package com.zalbenor.vnote.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static void show(Context ctx, String text){
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }
}
