/*
 * Callback that hands a chosen deeplink string to its listener.
 */
package com.ixdelio.readercheckpoint;

public interface DeeplinkInteraction {
   void onDeeplinkSelected(String deeplink);
}
