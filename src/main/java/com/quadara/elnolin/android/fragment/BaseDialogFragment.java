/*
 * Base DialogFragment that calls setStyle(STYLE_NO_TITLE) in onCreate, before the dialog exists,
 * so no subclass dialog gets a title.
 */
package com.quadara.elnolin.android.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The SDK's dialogs: no title bar.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }
}
