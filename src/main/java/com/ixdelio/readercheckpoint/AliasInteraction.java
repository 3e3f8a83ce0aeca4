/*
 * Callback through which an alias list reports which alias was tapped.
 */
package com.ixdelio.readercheckpoint;

public interface AliasInteraction {

    void onAliasSelected(AliasModel aliasModel);
}
