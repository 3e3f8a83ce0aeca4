/*
 * Stand-in for Firebase Remote Config's settings (com.google.firebase:firebase-config), which no
 * registry here serves: the app builds them with no options.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
