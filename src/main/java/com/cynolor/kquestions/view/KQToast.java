package com.cynolor.kquestions.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast; a new one replaces the one still showing, so repeated messages do not queue up.
 */
public class KQToast {
    /**
     * This is static, so any new toast cancels the one shown last, whichever instance showed it.
     */
    private static Toast current;
    private final Toast toast;

    private KQToast(Context ctx, String text) {
        // The application context is used, so a toast does not hold on to the caller's context.
        toast = Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT);
    }

    public static KQToast makeText(Context ctx, String text) {
        return new KQToast(ctx, text);
    }

    public void show() {
        if (current != null) {
            current.cancel();
        }
        current = toast;
        toast.show();
    }
}
