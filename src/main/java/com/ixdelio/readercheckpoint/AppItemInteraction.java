/*
 * Callback for a tapped app row, with its package name and label.
 */
package com.ixdelio.readercheckpoint;

public interface AppItemInteraction {
   void onAppSelected(String pkgname, String appName);
}
