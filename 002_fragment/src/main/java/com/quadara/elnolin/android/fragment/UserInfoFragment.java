package com.quadara.elnolin.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadara.elnolin.android.AccessToken;
import com.quadara.elnolin.android.IElnolinListener;
import com.quadara.elnolin.android.IElnolinListenerStub;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.DrawableColorUtil;
import com.quadara.elnolin.android.utils.ImageFileUtils;
import com.quadara.elnolin.android.utils.Logger;
import com.quadara.elnolin.android.widget.CircleBitmapDrawable;
import com.quadara.elnolin.android.widget.CircleColorDrawable;
import com.quadara.elnolin.android.widget.CustomButton2View;
import com.quadara.elnolin.android.widget.CustomTextView;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

/**
 * Shows the signed-in account from the SDK token and keeps the name button and avatar in step with
 * token changes through a listener registered in onCreateView.
 */
public final class UserInfoFragment extends Fragment implements View.OnClickListener {
    public static final String BUNDLE_GAME_NAME = "bundle_name";

    private ImageView mImageAvatar;
    /**
     * Static so getUserImage can hand it out without an instance. It is recycled in onDestroyView,
     * so a reference taken from getUserImage can become recycled later.
     */
    private static Bitmap mAvatarBitmap;
    private CustomTextView mTxtName;
    private TextView mTitle;
    private TextView mPsw;
    private CustomButton2View btnSave;
    private AsyncTask mAsyncTask;
    private String mGameName;
    private StateListDrawable mLoginDrawable;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_GAME_NAME, mGameName);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no token there is nothing to show, so the host activity is closed and no view or
        // listener is set up.
        mAccessToken = ElnolinSdk2.getInstance().getAccessToken();
        if (mAccessToken == null) {
            getActivity().finish();
            return null;
        }
        // Saved state takes precedence over the arguments. If neither holds a name, mGameName
        // stays null and the feedback text prints "null".
        if(savedInstanceState != null){
            mGameName= savedInstanceState.getString(BUNDLE_GAME_NAME);
        }else if(getArguments() != null){
            mGameName= getArguments().getString(BUNDLE_GAME_NAME);
        }
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        view.findViewById(R.id.logout).setOnClickListener(this);

        mTitle = (TextView) view.findViewById(R.id.txt_title);
        mPsw = (TextView) view.findViewById(R.id.txt_password);
        mImageAvatar = (ImageView) view.findViewById(R.id.image_avatar);
        mTxtName = (CustomTextView) view.findViewById(R.id.txt_name);
        Drawable nextNormalDrawable = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.primary);
        Drawable nextClickDrawable = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.primary_dark);
        Drawable nextEnableDrawable = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.grey_d7, R.dimen.padding_1dp, 0);
        // A StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it must stay last, after the disabled and pressed entries.
        mLoginDrawable = new StateListDrawable();
        mLoginDrawable.addState(new int[]{-android.R.attr.state_enabled}, nextEnableDrawable);
        mLoginDrawable.addState(new int[]{android.R.attr.state_pressed}, nextClickDrawable);
        mLoginDrawable.addState(new int[]{}, nextNormalDrawable);

        if ("GUEST".equals(mAccessToken.getType())) {
            // Only an unbound guest gets the clickable upgrade button; a bound guest just shows
            // the name.
            if (mAccessToken != null && mAccessToken.getBind() > 0) {
                mTxtName.setText(mAccessToken.getName());
            } else {
                mTxtName.setOnClickListener(this);
                mTxtName.setEnabled(true);
                // setBackground exists from API 16; older devices need setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    mTxtName.setBackground(mLoginDrawable);
                } else {
                    mTxtName.setBackgroundDrawable(mLoginDrawable);
                }
                mTxtName.setText(getResources().getString(R.string.upgrade));
                mTxtName.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                mImageAvatar.setImageResource(R.mipmap.icon_gust_profile);
            }
        } else {
            mTxtName.setBackgroundResource(0);
            // Disabled so a registered account's name cannot be tapped into the binding flow.
            mTxtName.setEnabled(false);
            mTxtName.setText(mAccessToken.getName());
            mTxtName.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));

            if (Build.VERSION.SDK_INT >= 16) {
                mImageAvatar.setBackground(new CircleColorDrawable(ContextCompat.getColor(getContext(), R.color.grey_d7)));
            } else {
                mImageAvatar.setBackgroundDrawable(new CircleColorDrawable(ContextCompat.getColor(getContext(), R.color.grey_d7)));
            }
        }
        // The avatar is only fetched when there is a profile URL to load.
        if (mAccessToken != null && !TextUtils.isEmpty(mAccessToken.getProfileUrl())) {
            updateAvatar();
        }

        mTitle.setText("ID: " + mAccessToken.getUid());

        if (mAccessToken.getPassword() != null && mAccessToken.getType().equals("GUEST")) {
            mPsw.setVisibility(View.VISIBLE);
            mPsw.setText("Psw: " + mAccessToken.getPassword());
        } else {
            mPsw.setVisibility(View.GONE);
        }

        // This runs after the branches above so the hide setting overrides whatever visibility
        // they chose.
        if (ElnolinSdk2.getInstance().getGuestLoginHideState()) {
            mPsw.setVisibility(View.GONE);
            mTxtName.setVisibility(View.GONE);
        }

        // Paired with unregisterListener in onDestroy.
        ElnolinSdk2.getInstance().registerListener(mCallback);
        view.findViewById(R.id.btn_choose_history).setOnClickListener(this);
        view.findViewById(R.id.btn_choose_phone).setOnClickListener(this);
        return view;
    }


    AccessToken mAccessToken = null;

    public static Bitmap getUserImage() {
        return mAvatarBitmap;
    }

    @Override
    public void onDestroyView() {
        // cancel(false) does not interrupt a running download. A cancelled task skips
        // onPostExecute, so its result never reaches the view.
        if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
            mAsyncTask.cancel(false);
        }
        if (mAvatarBitmap != null) {
            mAvatarBitmap.recycle();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        ElnolinSdk2.getInstance().unregisterListener(mCallback);
        mAsyncTask = null;
        super.onDestroy();
    }

    private IElnolinListener mCallback = new IElnolinListenerStub() {
        @Override
        public void onTokenChange(final AccessToken accessToken) {
            // The callback may arrive off the main thread, so view updates are posted to the UI
            // thread. It is ignored once the fragment has no activity.
            if (accessToken != null && getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTxtName.setText(accessToken.getName());
                        if ("GUEST".equals(accessToken.getType())) {
                            mTxtName.setOnClickListener(UserInfoFragment.this);
                            mTxtName.setEnabled(true);
                            if (Build.VERSION.SDK_INT >= 16) {
                                mTxtName.setBackground(mLoginDrawable);
                            } else {
                                mTxtName.setBackgroundDrawable(mLoginDrawable);
                            }
                            mTxtName.setText("LOGIN");
                            mTxtName.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        } else {
                            mTxtName.setBackgroundResource(0);
                            mTxtName.setEnabled(false);
                            mTxtName.setText(accessToken.getName());
                            mTxtName.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                        }
                        // The loader reads mAccessToken's profile URL, not the token passed to
                        // this callback.
                        updateAvatar();
                    }
                });
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_choose_history) {
            // no action for this button
            return;
        }
        if (id == R.id.txt_name) {
            Bundle bundle = new Bundle();
            // The binding_account flag is passed to HomeFragment in its arguments.
            bundle.putBoolean("binding_account", true);
            FragmentSwitcher.addFragment(getActivity(), HomeFragment.class, this, bundle);
        } else if (id == R.id.btn_choose_phone) {
            // Any exception while building the feedback text is printed and swallowed.
            try {
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});

                String content = "Game : " + mGameName + "\n";
                content += ("SDK Version : " + String.valueOf("2.2.3.16")) + "\n";
                content += ("UID : " + mAccessToken.getUid()) + "\n";
                content += ("Name : " + mAccessToken.getName()) + "\n";
                content += ("Type : " + mAccessToken.getType()) + "\n";
                Logger.sendLog(getActivity().getApplicationContext(), new String[]{"feedback@vendor.example"}, content, "Feedback from:GameSdk ");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.logout) {
            ElnolinSdk2.getInstance().requestLogout();
            // Facebook logout waits until the Facebook SDK reports it is initialized. The activity
            // is closed only after that.
            ElnolinSdk2.getInstance().facebookInit(new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    LoginManager.getInstance().logOut();
                    getActivity().finish();
                }
            });
        }
    }


    private void updateAvatar() {
        // Only the newest load may update the avatar. A cancelled task never reaches
        // onPostExecute.
        if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
            mAsyncTask.cancel(false);
        }

        mAsyncTask = new AsyncTask<Object, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Object... params) {

                // Once the fragment is detached there is no context to load with, so the task
                // returns null.
                if (getActivity() != null) {
                    String url = mAccessToken.getProfileUrl();
                    return ImageFileUtils.getBitmap(getActivity(), url);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (getActivity() != null) {
                    if (mAvatarBitmap != null && !mAvatarBitmap.isRecycled()) {
                        // The ImageView drops the old bitmap before it is recycled, so it never
                        // draws a recycled bitmap.
                        mImageAvatar.setImageBitmap(null);
                        mAvatarBitmap.recycle();
                    }
                    mAvatarBitmap = bitmap;
                    if (mAvatarBitmap != null) {
                        mImageAvatar.setImageDrawable(new CircleBitmapDrawable(mAvatarBitmap, 0));
                    }
                } else {
                    // No view will show this bitmap, so its memory is released at once.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        };
        mAsyncTask.execute();
    }
}
