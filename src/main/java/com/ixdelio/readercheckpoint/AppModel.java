/*
 * Holds an app's display name and package name; toString returns the name, so plain string
 * conversion shows it.
 */
package com.ixdelio.readercheckpoint;

public class AppModel {
    private String appName;
    private String appPkg;

    public AppModel(String appName, String appPkg) {
        this.appName = appName;
        this.appPkg = appPkg;
    }
    public String getAppName() {
        return this.appName;
    }

    public String getAppPkg() {
        return this.appPkg;
    }

    @Override
    public String toString() {
        return appName;
    }
}
