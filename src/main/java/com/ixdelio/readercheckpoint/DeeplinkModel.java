/*
 * Immutable pair of an app name and its deeplink, set once in the constructor and read through
 * getters.
 */
package com.ixdelio.readercheckpoint;

public class DeeplinkModel {


    private String appName,deepLink;

    public DeeplinkModel(String appName, String deepLink) {
        this.appName = appName;
        this.deepLink = deepLink;
    }

    public String getAppName() {
        return appName;
    }

    public String getDeepLink() {
        return deepLink;
    }
}
