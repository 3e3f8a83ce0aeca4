/*
 * Wraps a single points string set through the constructor; nothing in this class reads it back.
 */
package com.ixdelio.readercheckpoint;

public class GoOnlineReq {

    private String HtPoints;

    public GoOnlineReq(String htPoints) {
        HtPoints = htPoints;
    }
}
