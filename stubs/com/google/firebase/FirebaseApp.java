// Stand-in for Firebase's FirebaseApp: no Firebase backend here; initializeApp hands back one local instance.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /**
     * Never null in this stub, while the real call returns null when the app has no Firebase
     * options in its resources.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
