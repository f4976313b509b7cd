/*
 * Sends the app's analytics through FirebaseAnalytics: a select-content event for a tapped or
 * opened element, and the screen being shown.
 */
package mx.gob.taltetra.seguimientomovil.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class Analytics {

    private Analytics() {
    }

    /**
     * Logs a select_content event with the given item category, item name and item id, e.g.
     * ("Splash", "Botón", "SplashNoActualizarApp").
     */
    public static void logSelectContent(Context context, String category, String name, String id) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Sets the screen the activity shows; the name also stands for the screen class.
     */
    public static void trackScreen(Activity activity, String name) {
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, name, name);
    }
}
