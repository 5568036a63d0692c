/*
 * Dialog offering an FB login or a guest login, reporting the choice through a DialogCallback. The
 * caller supplies both callbacks through show(manager, fbCallback, guestCallbck) before the dialog
 * appears. onClick calls the callback for the tapped button with this dialog, then dismisses it.
 */
package com.quadara.elnolin.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadara.elnolin.android.dialog.DialogCallback;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.DrawableColorUtil;
import com.quadara.elnolin.android.widget.CustomButton2View;

public class GuestDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private DialogCallback mFBCallback;
    private DialogCallback mGuestCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater
            , @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_guest, container);
        CustomButton2View btnFB = (CustomButton2View) v.findViewById(R.id.btn_fb_login);
        btnFB.setOnClickListener(this);
        CustomButton2View btnGuest = (CustomButton2View) v.findViewById(R.id.btn_guest_login);
        btnGuest.setOnClickListener(this);

        // Both buttons get the same grey half-circle look built from grey_d7 and grey_cc. Each
        // still gets its own Drawable instance, because a drawable shared between views would also
        // share their pressed state.
        Drawable bg1 = DrawableColorUtil.getInstance(getContext()).getClickableDrawable(
                DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawableOffset(R.color.grey_d7, R.dimen.padding_1dp, 0)
                , DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawableOffset(R.color.grey_cc, R.dimen.padding_1dp, 0));
        Drawable bg2 = DrawableColorUtil.getInstance(getContext()).getClickableDrawable(
                DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawableOffset(R.color.grey_d7, R.dimen.padding_1dp, 0)
                , DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawableOffset(R.color.grey_cc, R.dimen.padding_1dp, 0));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnFB.setBackground(bg1);
            btnGuest.setBackground(bg2);
        } else {
            btnFB.setBackgroundDrawable(bg1);
            btnGuest.setBackgroundDrawable(bg2);
        }
        return v;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_fb_login) {
            // A null callback, as when the dialog is shown through the inherited show instead,
            // still leads to a plain dismiss.
            if (mFBCallback != null) {
                mFBCallback.onClick(this);
            }
            dismiss();
        } else if (view.getId() == R.id.btn_guest_login) {
            if (mGuestCallback != null) {
                mGuestCallback.onClick(this);
            }
            dismiss();
        }
    }


    /**
     * Stores the callbacks before calling the inherited show, so they are set by the time any
     * button can be clicked.
     */
    public void show(FragmentManager manager, DialogCallback fbCallback, DialogCallback guestCallbck) {
        mFBCallback = fbCallback;
        mGuestCallback = guestCallbck;
        show(manager, "");
    }
}
