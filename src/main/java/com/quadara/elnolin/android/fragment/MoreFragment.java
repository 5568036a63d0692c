/*
 * Shows the account and logout buttons, with logout visible only while the SDK holds an access
 * token. Either button closes the host activity after making its request.
 */
package com.quadara.elnolin.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadara.elnolin.android.Elnolin2Activity;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.sdk.R;

/**
 * The screen of the float "more" button: the account screen and, when signed in, logout.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_more, container, false);
        v.findViewById(R.id.btn_more_account).setOnClickListener(this);
        View logout = v.findViewById(R.id.btn_more_logout);
        logout.setOnClickListener(this);
        // Visibility is decided once, when the view is built, and is not refreshed if the token
        // changes later.
        logout.setVisibility(ElnolinSdk2.getInstance().getAccessToken() != null ? View.VISIBLE : View.GONE);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_more_account) {
            Elnolin2Activity.requestLogin(getActivity());
        } else if (v.getId() == R.id.btn_more_logout) {
            ElnolinSdk2.getInstance().requestLogout();
        }
        // This runs after both branches, so any click closes the screen once the login or logout
        // request has been made.
        getActivity().finish();
    }
}
