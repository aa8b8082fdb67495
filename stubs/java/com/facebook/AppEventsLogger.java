// Stand-in for Facebook SDK 3's AppEventsLogger: there is no analytics service here, so
// activating the app records nothing.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }
}
