/*
 * Logs a named Firebase Analytics event with one parameter under the key "value", as an int or as
 * a String depending on the overload. Each call fetches the FirebaseAnalytics instance for the
 * given context.
 */
package net.evredex.igas;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventHelper {
    public static void logEvent(Context context, String EventName, int Parameter){
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("value", Parameter);
        firebaseAnalytics.logEvent(EventName,bundle);

    }
    public static void logEvent(Context context, String EventName, String Parameter){
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("value", Parameter);
        firebaseAnalytics.logEvent(EventName,bundle);

    }
}
