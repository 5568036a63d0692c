/*
 * Builds the login form and routes each button. Account login or binding goes through startLogin
 * or bindingElnolin, Facebook through clickFacebook or bindingFaceBook, the guest button through
 * GuestDialogFragment and a LoginRequest, and the earlier-guest button through
 * GuestAccountLoginFragment. mBinding is read from the arguments in onCreateView and decides which
 * path the account and Facebook buttons take. The chosen Country supplies the dialing code and the
 * phone rules that submitAccount checks. The overridden hooks show or hide the spinner, mark bad
 * input in red and close the activity.
 */
package com.quadara.elnolin.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.dialog.DialogCallback;
import com.quadara.elnolin.android.entity.Country;
import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.ElnolinEventCode;
import com.quadara.elnolin.android.request.LoginRequest;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.CountryManager;
import com.quadara.elnolin.android.utils.Tools;
import com.quadara.elnolin.android.widget.CustomEditText;

import java.util.List;

/**
 * The login screen: an email or mobile number (with its country's code) and password, Facebook,
 * a guest account, or the account of an earlier guest. With the argument "binding_account" it
 * binds the signed-in guest to the email, number or Facebook account instead, and offers no guest
 * login.
 */
public class HomeFragment extends BaseLoginFragment implements View.OnClickListener {
    public static final String ARG_BINDING = "binding_account";
    private CustomEditText mEditAccount;
    private CustomEditText mEditPassword;
    private TextView mCountryView;
    private View mLoading;
    private Country mCountry;
    private boolean mBinding;
    private LoginRequest mGuestRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        // With no arguments at all, the fragment logs in rather than binds.
        mBinding = getArguments() != null && getArguments().getBoolean(ARG_BINDING);
        mEditAccount = (CustomEditText) v.findViewById(R.id.edit_account);
        mEditPassword = (CustomEditText) v.findViewById(R.id.edit_account_password);
        mCountryView = (TextView) v.findViewById(R.id.txt_country);
        mLoading = v.findViewById(R.id.login_loading);
        // The list must not be empty, since get(0) would throw.
        List<Country> countries = CountryManager.getCountryList(getContext());
        mCountry = countries.get(0);
        // Every match overwrites mCountry, so the last country whose code equals the SDK's wins;
        // with no match the first entry stays.
        for (Country country : countries) {
            // The codes are compared as strings, so an SDK code of 84 matches only an entry stored
            // exactly as "84".
            if (country.getCountryCode().equals(String.valueOf(ElnolinSdk2.getInstance().getCountyCode()))) {
                mCountry = country;
            }
        }
        mCountryView.setText(mCountry.toString());
        mCountryView.setOnClickListener(this);
        v.findViewById(R.id.btn_account_login).setOnClickListener(this);
        v.findViewById(R.id.btn_facebook).setOnClickListener(this);
        v.findViewById(R.id.btn_guest).setOnClickListener(this);
        v.findViewById(R.id.btn_guest_account).setOnClickListener(this);
        ((TextView) v.findViewById(R.id.txt_title)).setText(mBinding ? R.string.upgrade : R.string.login);
        // Guest login is hidden both while binding and whenever the SDK's guest hide state is set.
        if (mBinding || ElnolinSdk2.getInstance().getGuestLoginHideState()) {
            v.findViewById(R.id.btn_guest).setVisibility(View.GONE);
            v.findViewById(R.id.btn_guest_account).setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_country) {
            chooseCountry();
        } else if (id == R.id.btn_account_login) {
            submitAccount();
        } else if (id == R.id.btn_facebook) {
            if (mBinding) {
                bindingFaceBook();
            } else {
                clickFacebook();
            }
        } else if (id == R.id.btn_guest) {
            // The first callback starts Facebook login and the second continues with guest login,
            // so their order matters.
            new GuestDialogFragment().show(getFragmentManager(), new DialogCallback() {
                @Override
                public void onClick(DialogFragment dialog) {
                    clickFacebook();
                }
            }, new DialogCallback() {
                @Override
                public void onClick(DialogFragment dialog) {
                    guestLogin();
                }
            });
        } else if (id == R.id.btn_guest_account) {
            FragmentSwitcher.addFragment(getActivity(), GuestAccountLoginFragment.class, this);
        }
    }

    private void chooseCountry() {
        // The list is fetched again and the names are built in the same order, so the picked index
        // "which" maps back to the right Country.
        final List<Country> countries = CountryManager.getCountryList(getContext());
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).toString();
        }
        new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCountry = countries.get(which);
                mCountryView.setText(mCountry.toString());
            }
        }).show();
    }

    /**
     * An account with "@" is an email; any other is a mobile number of the chosen country, which
     * must match the country's pattern and length. The password needs 6 characters.
     */
    private void submitAccount() {
        String account = mEditAccount.getText().toString().trim();
        String password = mEditPassword.getText().toString().trim();
        boolean isEmail = account.contains("@");
        // An empty account always fails. A number must reach the minimum length and also match the
        // whole pattern, because String.matches needs a full match.
        if (TextUtils.isEmpty(account) || (!isEmail && (account.length() < mCountry.getMinLength()
                || !account.matches(mCountry.getCountryPhoneMatch())))) {
            acceptWrong();
            return;
        }
        // The password is trimmed first, so "12345 " counts 5 characters and is rejected.
        if (password.length() < 6) {
            passwordWrong();
            return;
        }
        if (mBinding) {
            bindingElnolin(isEmail, account, password, account, mCountry.getCountryCode());
        } else {
            startLogin(isEmail, account, password, account, mCountry.getCountryCode());
        }
    }

    /**
     * One callback is shared by every guest attempt. On failure, generalErrorCodeAndToast handles
     * known codes; only when it returns false is login_failed shown. The getActivity check skips
     * the toasts once the fragment is detached.
     */
    private final BaseRequest.Callback mGuestCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            onLoginSuccess();
        }

        @Override
        public void onFail(int code) {
            if (getActivity() != null && !ElnolinEventCode.generalErrorCodeAndToast(getActivity(), code)) {
                Tools.showToast(getActivity(), R.string.login_failed);
            }
            hideLoading();
        }
    };

    /** Signs in the guest account of this device, or creates one. */
    private void guestLogin() {
        showLoading();
        // The request object is created once and reused for later attempts; the callback is
        // registered on it before each run.
        if (mGuestRequest == null) {
            mGuestRequest = new LoginRequest();
        }
        LoginRequest.Request request = new LoginRequest.Request();
        request.type = LoginRequest.SdkLoginType.GUEST;
        // The saved guest id and token are both null on a device where no guest has been stored.
        request.id = SharedPref.read("gust_uid", getContext().getApplicationContext());
        request.token = SharedPref.read("gust_token", getContext().getApplicationContext());
        mGuestRequest.setRequest(request, null);
        mGuestRequest.register(mGuestCallback);
        mGuestRequest.run();
    }

    @Override
    protected void showLoading() {
        // Null-checked because mLoading is assigned only in onCreateView, and the hooks may run
        // before it.
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void FragmentFinish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void acceptWrong() {
        // Invalid input is marked by turning its text red; nothing in this class restores the
        // color.
        mEditAccount.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
    }

    @Override
    protected void passwordWrong() {
        mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
    }
}
