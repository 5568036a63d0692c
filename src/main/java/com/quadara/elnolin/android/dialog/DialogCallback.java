package com.quadara.elnolin.android.dialog;

import android.support.v4.app.DialogFragment;

/**
 * A button of an SDK dialog was pressed; the dialog is still showing.
 */
public interface DialogCallback {
    void onClick(DialogFragment dialog);
}
