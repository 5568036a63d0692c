/*
 * Login screen for an existing guest account: the user types an account and a password, and the
 * login button is enabled only once both pass length checks. Text watchers run verifyLoginBtn
 * again after each edit. A click shows the loading view and sends a GUEST-type LoginRequest.
 * mLoginCallback later hides the loading view, then either opens UserInfoFragment and closes the
 * activity or shows an error toast.
 */
package com.quadara.elnolin.android.fragment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadara.elnolin.android.Elnolin2Activity;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.LoginRequest;
import com.quadara.elnolin.android.request.ElnolinEventCode;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.DrawableColorUtil;
import com.quadara.elnolin.android.utils.Tools;
import com.quadara.elnolin.android.widget.CustomButton2View;
import com.quadara.elnolin.android.widget.CustomEditText;

public class GuestAccountLoginFragment extends Fragment implements View.OnClickListener {

    private LoginRequest mLoginRequest;
    private CustomButton2View mBtnLogin;
    private CustomEditText mEditAccept;
    private CustomEditText mEditPassword;
    /**
     * While set, these flags mean the field is shown in an error colour; the next edit to that
     * field clears the flag and restores text_content.
     */
    private boolean isPasswordWrong;
    private boolean isPhoneWrong;
    private String mAccount;
    private String mPsw;
    private View mLoadView;
    private boolean isLoading;
    /**
     * Minimum trimmed password length, checked by verifyLoginBtn.
     */
    private int PWD_MIN = 6;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_guest_login, container, false);
        // Sets the minimum width to the screen width less one margin on each side; e.g. a 1080 px
        // screen with a 48 px margin gives 984 px.
        v.setMinimumWidth(Tools.getDisplaySize(getContext()).x - getResources().getDimensionPixelSize(R.dimen.margin) * 2);
        mBtnLogin = (CustomButton2View) v.findViewById(R.id.btn_login);
        mEditAccept = (CustomEditText) v.findViewById(R.id.edit_phone);
        mEditPassword = (CustomEditText) v.findViewById(R.id.edit_password);
        mEditAccept.setHint(getResources().getString(R.string.account));
        mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT);
        mLoadView = v.findViewById(R.id.login_loading);

        mBtnLogin.setOnClickListener(this);
        StateListDrawable loginStateList = new StateListDrawable();
        Drawable nextNormalDrawable = DrawableColorUtil.getInstance(getContext()).getRoundColorDrawable(R.color.primary
                , R.dimen.padding_25dp);
        Drawable nextClickDrawable = DrawableColorUtil.getInstance(getContext()).getRoundColorDrawable(R.color.primary_dark
                , R.dimen.padding_25dp);
        Drawable nextEnableDrawable = DrawableColorUtil.getInstance(getContext()).getHollowRoundColorDrawable(R.color.text_grep_cool
                , R.dimen.padding_1dp, R.dimen.padding_25dp, 0);
        // A StateListDrawable uses the first entry whose states match, so the disabled case comes
        // first, pressed next, and the empty state set last as the fallback. If the empty set came
        // first, it would match every state.
        loginStateList.addState(new int[]{-android.R.attr.state_enabled}, nextEnableDrawable);
        loginStateList.addState(new int[]{android.R.attr.state_pressed}, nextClickDrawable);
        loginStateList.addState(new int[]{}, nextNormalDrawable);
        v.findViewById(R.id.image_back).setOnClickListener(this);
        // setBackground exists only from API 16; older versions need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBtnLogin.setBackground(loginStateList);
        } else {
            mBtnLogin.setBackgroundDrawable(loginStateList);
        }
        // Starts disabled, with the same grey text that verifyLoginBtn uses for the disabled
        // state, until the first edit re-checks the fields.
        mBtnLogin.setEnabled(false);
        mBtnLogin.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grep_cool));
        mEditAccept.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isPhoneWrong) {
                    isPhoneWrong = false;
                    mEditAccept.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
                }
                verifyLoginBtn();
            }
        });
        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isPasswordWrong) {
                    isPasswordWrong = false;
                    mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
                }
                verifyLoginBtn();
            }
        });

        return v;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_back) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (view.getId() == R.id.btn_login) {
            String acc = mEditAccept.getText().toString();
            String psw = mEditPassword.getText().toString();
            // Only an emptiness check here; the length rules live in verifyLoginBtn, which decides
            // whether the button can be clicked at all.
            if (!TextUtils.isEmpty(acc) && !TextUtils.isEmpty(psw)) {
                showLoading();
                doLogin();
                // Tells the host a login has started, but only when the host is an
                // Elnolin2Activity.
                if (getActivity() != null && getActivity() instanceof Elnolin2Activity) {
                    ((Elnolin2Activity) getActivity()).SetStartLogin();
                }
            }
        }
    }

    /**
     * Shared by every login attempt; both outcomes hide the loading view shown in onClick.
     */
    private BaseRequest.Callback mLoginCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            hideLoading();
            if (getActivity() != null) {
                // The fragment change is committed before finish is called on the host activity.
                FragmentSwitcher.replaceFragment(getActivity(), UserInfoFragment.class, null);
                getActivity().finish();
            }

        }

        @Override
        public void onFail(int i) {
            // generalErrorCodeAndToast reports whether it handled the code; only when it did not
            // is the generic login_failed toast shown.
            if (getActivity() != null &&
                    !ElnolinEventCode.generalErrorCodeAndToast(getActivity(), i)) {
                Tools.showToast(getActivity(), R.string.login_failed);
            }
            hideLoading();
        }
    };

    /**
     * Sends the trimmed credentials as a GUEST login. One LoginRequest is created on first use and
     * kept for later attempts. The callback is registered before run, so the result reaches
     * mLoginCallback.
     */
    private void doLogin() {
        mPsw = mEditPassword.getText().toString().trim();
        mAccount = mEditAccept.getText().toString().trim();

        if (mLoginRequest == null) {
            mLoginRequest = new LoginRequest();
        }
        SharedPref.read("gust_uid", getContext().getApplicationContext());
        SharedPref.read("gust_token", getContext().getApplicationContext());
        LoginRequest.Request re = new LoginRequest.Request();
        re.type = LoginRequest.SdkLoginType.GUEST;
        re.id = mAccount;
        re.password = mPsw;
        re.token = "";
        mLoginRequest.setRequest(re, null);
        mLoginRequest.register(mLoginCallback);
        mLoginRequest.run();

    }

    protected void hideLoading() {
        mLoadView.setVisibility(View.GONE);

    }

    protected void showLoading() {
        mLoadView.setVisibility(View.VISIBLE);
    }

    private void verifyLoginBtn() {
        String pwd = mEditPassword.getText().toString().trim();
        String acc = mEditAccept.getText().toString().trim();
        // Both values are trimmed; the account needs at least 11 characters and the password at
        // least PWD_MIN (6). Example: a 10-character account keeps the button disabled whatever
        // the password. An 11-character account with a 6-character password enables it and turns
        // its text white.
        if (pwd.length() >= PWD_MIN && acc.length() > 10) {
            mBtnLogin.setEnabled(true);
            mBtnLogin.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            mBtnLogin.setEnabled(false);
            mBtnLogin.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grep_cool));
        }
        // An emptied password field always goes back to the normal text colour, whatever the error
        // flag holds.
        if (pwd.length() == 0) {
            mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
        }

    }
}
