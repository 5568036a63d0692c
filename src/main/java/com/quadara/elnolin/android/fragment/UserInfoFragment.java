/*
 * Shows the signed-in account: an ID title, the name or a bind button, a guest password line and a
 * round avatar downloaded in the background. onCreateView reads the token from the SDK singleton
 * and renders it. It also registers a listener that re-renders the name and avatar on each token
 * change until onDestroy unregisters it. updateAvatar keeps at most one live download and stores
 * its result in the shared static bitmap, which onDestroyView recycles. Clicks open account
 * binding, log out of both the SDK and Facebook, or send a feedback log.
 */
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

public final class UserInfoFragment extends Fragment implements
    View.OnClickListener {

  
  /**
   * Key used both for fragment arguments and for saved state.
   */
  final static public String BUNDLE_GAME_NAME = "bundle_name";

  private CustomButton2View btnSave;
  private TextView mTitle;
  private ImageView mImageAvatar;
  private TextView mPsw;
  /**
   * Static, so the last loaded avatar is shared by all instances and returned by getUserImage. A
   * replaced bitmap is recycled before this field is reassigned; one recycled when a view is
   * destroyed is dropped.
   */
  private static Bitmap mAvatarBitmap;
  private AsyncTask mAsyncTask;
  AccessToken mAccessToken = null;
  private CustomTextView mTxtName;

  private StateListDrawable mLoginDrawable;
  private String mGameName;

  @Override
  public void onSaveInstanceState(Bundle outState) {

    // Keeps a game name that first came from arguments across recreation; onCreateView reads saved
    // state before arguments.
    outState.putString(BUNDLE_GAME_NAME, mGameName);

    super.onSaveInstanceState(outState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // With no token there is nothing to show, so the host activity is finished and no view is
    // returned.
    mAccessToken = ElnolinSdk2.getInstance().getAccessToken();
    if (mAccessToken == null) {
      getActivity().finish();
      return null;
    }

    // Saved state wins over arguments; if neither holds the key, mGameName stays null and the
    // feedback log prints "Game : null".
    if (savedInstanceState != null) {
      mGameName = savedInstanceState.getString(BUNDLE_GAME_NAME);
    } else {

      if (getArguments() != null) {

        mGameName = getArguments().getString(BUNDLE_GAME_NAME);

      }
    }
    View view = inflater.inflate(R.layout.fragment_user_info, container, false);
    view.findViewById(R.id.logout).setOnClickListener(this);
    mTitle = (TextView) view.findViewById(R.id.txt_title);
    mPsw = (TextView) view.findViewById(R.id.txt_password);
    mImageAvatar = (ImageView) view.findViewById(R.id.image_avatar);
    mTxtName = (CustomTextView) view.findViewById(R.id.txt_name);

    Drawable nextNormalDrawable =
        DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(
            R.color.primary);
    Drawable nextClickDrawable =
        DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(
            R.color.primary_dark);

    Drawable nextEnableDrawable =
        DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(
            R.color.grey_d7, R.dimen.padding_1dp, 0);

    // A StateListDrawable uses the first entry whose states match, so the disabled entry must come
    // first, pressed second, and the empty set last as the default; for example, a disabled view
    // that is pressed still gets the grey outline.
    mLoginDrawable = new StateListDrawable();
    mLoginDrawable.addState(new int[] {-android.R.attr.state_enabled},
        nextEnableDrawable);
    mLoginDrawable.addState(new int[] {android.R.attr.state_pressed},
        nextClickDrawable);
    mLoginDrawable.addState(new int[] {}, nextNormalDrawable);

    // Unbound guests (bind <= 0) get a clickable button with the upgrade text and the guest icon.
    // Bound guests only show their name. Other account types get a disabled orange name and a grey
    // circle behind the avatar.
    if ("GUEST".equals(mAccessToken.getType())) {

      if (mAccessToken == null || mAccessToken.getBind() <= 0) {
        mTxtName.setOnClickListener(this);
        mTxtName.setEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          mTxtName.setBackground(mLoginDrawable);
        } else {
          mTxtName.setBackgroundDrawable(mLoginDrawable);
        }
        mTxtName.setText(getResources().getString(R.string.upgrade));
        mTxtName.setTextColor(ContextCompat.getColor(getContext(),
            R.color.white));
        mImageAvatar.setImageResource(R.mipmap.icon_gust_profile);
      } else {
        mTxtName.setText(mAccessToken.getName());
      }

    } else {
      mTxtName.setBackgroundResource(0);
      mTxtName.setEnabled(false);
      mTxtName.setText(mAccessToken.getName());
      mTxtName.setTextColor(ContextCompat.getColor(getContext(),
          R.color.orange));

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        mImageAvatar.setBackground(new CircleColorDrawable(
            ContextCompat.getColor(getContext(), R.color.grey_d7)));
      } else {
        mImageAvatar.setBackgroundDrawable(new CircleColorDrawable(
            ContextCompat.getColor(getContext(), R.color.grey_d7)));
      }
    }

    // The avatar is fetched only for a non-empty profile URL; otherwise the guest icon or empty
    // view stays.
    if (mAccessToken != null
        && (!TextUtils.isEmpty(mAccessToken.getProfileUrl()))) {
      updateAvatar();
    }

    mTitle.setText("ID: " + mAccessToken.getUid());

    // The password line appears only for a guest token whose password is non-null.
    if (mAccessToken.getPassword() != null
        && mAccessToken.getType().equals("GUEST")) {
      mPsw.setVisibility(View.VISIBLE);
      mPsw.setText("Psw: " + mAccessToken.getPassword());
    } else {
      mPsw.setVisibility(View.GONE);
    }

    // The SDK-wide hide flag runs last, so it overrides the visibility set above for both the
    // password and the name button.
    if (ElnolinSdk2.getInstance().getGuestLoginHideState()) {
      mPsw.setVisibility(View.GONE);
      mTxtName.setVisibility(View.GONE);
    }

    // Paired with unregisterListener in onDestroy.
    ElnolinSdk2.getInstance().registerListener(mCallback);

    view.findViewById(R.id.btn_choose_history).setOnClickListener(this);
    view.findViewById(R.id.btn_choose_phone).setOnClickListener(this);
    // return the layout we've just created so we can see it.
    return view;
  }

  /**
   * Returns null before the first successful load and after onDestroyView has recycled the bitmap.
   */
  public static Bitmap getUserImage() {

    return mAvatarBitmap;

  }

  @Override
  public void onDestroyView() {
    if (mAsyncTask != null && (!mAsyncTask.isCancelled())) {
      // cancel(false) lets a running download finish but stops its onPostExecute from running, so
      // it cannot touch the destroyed views.
      mAsyncTask.cancel(false);
    }
    if (mAvatarBitmap != null) {
      mAvatarBitmap.recycle();
      mAvatarBitmap = null;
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

    // Updates are posted with runOnUiThread because they change views, and they are skipped while
    // the fragment has no activity.
    @Override
    public void onTokenChange(final AccessToken accessToken) {
      if (accessToken != null && getActivity() != null) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {

            mAccessToken = accessToken;
            mTitle.setText("ID: " + accessToken.getUid());
            mTxtName.setText(accessToken.getName());
            // Uses the same unbound-guest test as onCreateView and then reloads the avatar for
            // every token change.
            if ("GUEST".equals(accessToken.getType()) && accessToken.getBind() <= 0) {
              mTxtName.setOnClickListener(UserInfoFragment.this);
              mTxtName.setEnabled(true);

              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mTxtName.setBackground(mLoginDrawable);
              } else {
                mTxtName.setBackgroundDrawable(mLoginDrawable);
              }
              mTxtName.setText("LOGIN");
              mTxtName.setTextColor(ContextCompat.getColor(getContext(),
                  R.color.white));
            } else {
              mTxtName.setBackgroundResource(0);
              mTxtName.setEnabled(false);
              mTxtName.setText(accessToken.getName());
              mTxtName.setTextColor(ContextCompat.getColor(getContext(),
                  R.color.orange));
            }
            updateAvatar();
          }
        });

      }
    }
  };

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.txt_name) {

      // The binding_account flag is passed to HomeFragment, which is added through
      // FragmentSwitcher with this fragment as the caller.
      Bundle bundle = new Bundle();
      bundle.putBoolean("binding_account", true);
      FragmentSwitcher.addFragment(getActivity(), HomeFragment.class, this,
          bundle);

    } else if (viewId == R.id.logout) {
      // The activity is finished only inside the Facebook init callback, after the Facebook
      // session has been logged out.
      ElnolinSdk2.getInstance().requestLogout();
      ElnolinSdk2.getInstance().facebookInit(new FacebookSdk.InitializeCallback() {
        @Override
        public void onInitialized() {
          LoginManager.getInstance().logOut();
          getActivity().finish();
        }
      });

    } else if (viewId == R.id.btn_choose_phone) {
      try {
        Intent email =
            new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(
            Intent.EXTRA_EMAIL,
            new String[] {"support@mail.example"});

        // Builds one "Key : value" line per field, for example "UID : 42\n", from the current
        // token and game name. Any exception while building or sending is printed and kept inside
        // onClick.
        String log = "";
        log += "Game : " + mGameName + "\n";
        log += ("SDK Version : " + "2.2.3.16") + "\n";
        log += "UID : " + mAccessToken.getUid() + "\n";
        log += "Name : " + mAccessToken.getName() + "\n";
        log += "Type : " + mAccessToken.getType() + "\n";

        Logger.sendLog(getActivity().getApplicationContext(), new String[] {"feedback@mail.example"},
            log, "Feedback from:GameSdk ");
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

  }

  private void updateAvatar() {
    // Cancelling the previous task means only the newest download normally reaches onPostExecute.
    if (mAsyncTask != null && (!mAsyncTask.isCancelled())) {
      mAsyncTask.cancel(false);
    }
    mAsyncTask = new AsyncTask<Object, Void, Bitmap>() {
      @Override
      protected Bitmap doInBackground(Object... params) {
        Bitmap bitmap = null;

        if (getActivity() != null) {
          // mAccessToken is read when the task runs, so the URL comes from the latest token. A
          // detached fragment yields null.
          String profileUrl = mAccessToken.getProfileUrl();
          bitmap = ImageFileUtils.getBitmap(getActivity(), profileUrl);
        }

        return bitmap;
      }

      @Override
      protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (getActivity() != null) {
          if (mAvatarBitmap != null && (!mAvatarBitmap.isRecycled())) {
            // The view is cleared before the old bitmap is recycled so it never draws a recycled
            // bitmap.
            mImageAvatar.setImageBitmap(null);
            mAvatarBitmap.recycle();
          }

          mAvatarBitmap = bitmap;

          // A null result leaves mAvatarBitmap null. The view was cleared above only if an old
          // bitmap existed.
          if (mAvatarBitmap != null) {
            mImageAvatar.setImageDrawable(new CircleBitmapDrawable(
                mAvatarBitmap, 0));
          }
        } else {
          // No activity means no view to show it in, so the fresh bitmap is recycled straight
          // away.
          if (bitmap != null && (!bitmap.isRecycled())) {
            bitmap.recycle();
          }
        }

      }
    };
    mAsyncTask.execute();
  }
}
