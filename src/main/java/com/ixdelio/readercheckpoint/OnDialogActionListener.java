/*
 * Callbacks for a two-button dialog: continue or cancel.
 */
package com.ixdelio.readercheckpoint;

public interface OnDialogActionListener {
    void onContinue();

    void onCancel();
}
