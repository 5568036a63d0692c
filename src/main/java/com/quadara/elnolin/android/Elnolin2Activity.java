/*
 * A single host activity that the static launchers start with a Parcelable ActivityBundle under
 * the "data" extra. onCreate switches on bundle.type to pick a flow: 1 share image, 2 share link,
 * 3 invite friends, 4 order a known product, 5 login or user info, 6 the more page, 7 ask for
 * READ_PHONE_STATE, and 8 or 9 a pay-type chooser. Types 8 and 9 carry their data in plain extras.
 * The real share, order and result work is delegated to an Elnolin2ActivityCycle, which gets
 * onCreate/onDestory and each activity result. While an instance lives, ElnolinSdk2's pop setting
 * is turned off, and onDestroy turns it back on. Permission results resume a share that is waiting
 * for storage access, or end the type 7 flow.
 */
package com.quadara.elnolin.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.adjust.sdk.Adjust;
import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.fragment.ChoosePayTypeFragment;
import com.quadara.elnolin.android.fragment.FragmentSwitcher;
import com.quadara.elnolin.android.fragment.HomeFragment;
import com.quadara.elnolin.android.fragment.MogCarPayFragment;
import com.quadara.elnolin.android.fragment.MoreFragment;
import com.quadara.elnolin.android.fragment.UserInfoFragment;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.UetLog;
import com.facebook.CallbackManager;

public class Elnolin2Activity extends FragmentActivity {

    /**
     * Keys for the plain extras of types 8 and 9. onCreate hands the whole extras bundle, these
     * keys included, to ChoosePayTypeFragment as its arguments.
     */
    public static final String PAYMENT_ORGINE_ID = "payment2_orgineId";
    public static final String PAYMENT_GOOGLE_ID = "payment2_googleId";
    public static final String PAYMENT_COIN_TYPE = "payment2_coinType";
    /**
     * Request codes that tell the phone-state and storage permission flows apart in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 11;
    private static final int REQUEST_PERMISSION_RW = 12;
    /**
     * Created with the activity. onCreate and onDestroy pass it the activity, and the share and
     * order steps run through it.
     */
    private Elnolin2ActivityCycle mActivityCycle = new Elnolin2ActivityCycle();
    /**
     * Created on first use by getCallbackManager, never in a field initializer.
     */
    private CallbackManager mCallbackManager;
    /**
     * Set only when type 5 shows HomeFragment because there is no access token. onDestroy then
     * reports a failed login if a token still does not exist.
     */
    private boolean mIsStartLogin = false;
    ImageButton mCloseBtn;
    /**
     * The pop setting as it was at creation. It is re-enabled on destroy only if it was true then,
     * so an already disabled setting stays off.
     */
    private boolean oldPopEnable;
    /**
     * Assigned only in the close-button block of onCreate. For every other flow it stays null, and
     * showLoading and stopLoading then do nothing.
     */
    private ImageView mLoading;

    /**
     * Type 1. onCreate may first need storage permissions before it passes the path on to the
     * share step.
     */
    public static void shareImage(Activity context, String filePath) {
        ActivityBundle bundle = new ActivityBundle();
        bundle.type = 1;
        bundle.image = filePath;
        Intent intent = new Intent(context, Elnolin2Activity.class);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    /**
     * A null context is ignored and nothing starts.
     */
    public static void shareLink(Activity context, String link) {
        if (context != null) {
            ActivityBundle bundle = new ActivityBundle();
            bundle.type = 2;
            bundle.shareLink = link;
            Intent intent = new Intent(context, Elnolin2Activity.class);
            intent.putExtra("data", bundle);
            context.startActivity(intent);
        }
    }

    /**
     * The image URL is stored in the shareLink field. onCreate passes it as the second argument of
     * the invite call.
     */
    public static void inviteFriends(Activity context, String appLink, String imageUrl) {
        if (context != null) {
            ActivityBundle bundle = new ActivityBundle();
            bundle.type = 3;
            bundle.appLink = appLink;
            bundle.shareLink = imageUrl;
            Intent intent = new Intent(context, Elnolin2Activity.class);
            intent.putExtra("data", bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Only the product id goes into the bundle. onCreate looks the product up again with
     * ElnolinSdk2.getProductInfo, so the id must still be known there. productInfo must not be null.
     */
    static void createOrder(final Activity context, final String orgineId, final ProductInfo productInfo) {
        // A null context means no dialog and no activity start.
        if (context != null) {
            // type 2: SMS payment, confirmed by the user first
            if (productInfo.getType() == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The dialog text is filled from the product's price and its additive coin count,
                // turned into a string.
                builder.setMessage(context.getString(R.string.smspay_dialog, productInfo.getPrice(), productInfo.getAdditiveCoin() + ""));
                builder.setTitle("SMSPay");
                builder.setPositiveButton(context.getString(R.string.smspay_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The bundle is built only inside the confirm callback, so cancelling the
                        // dialog starts nothing.
                        ActivityBundle bundle = new ActivityBundle();
                        bundle.type = 4;
                        bundle.orginID = orgineId;
                        bundle.productId = productInfo.getId();
                        Intent intent = new Intent(context, Elnolin2Activity.class);
                        intent.putExtra("data", bundle);
                        context.startActivity(intent);
                    }
                });
                builder.setNegativeButton(context.getString(R.string.smspay_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                // Every product type other than 2 goes straight to the activity without asking
                // first.
                ActivityBundle bundle = new ActivityBundle();
                bundle.type = 4;
                bundle.orginID = orgineId;
                bundle.productId = productInfo.getId();
                Intent intent = new Intent(context, Elnolin2Activity.class);
                intent.putExtra("data", bundle);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Type 8. ActivityBundle has no field for a Google id, so both ids travel as plain extras next
     * to the bundle.
     */
    public static void createOrder2(Activity context, String orgineId, String googleId) {
        Intent intent = new Intent(context, Elnolin2Activity.class);
        ActivityBundle bundle = new ActivityBundle();
        bundle.type = 8;
        intent.putExtra(PAYMENT_GOOGLE_ID, googleId);
        intent.putExtra(PAYMENT_ORGINE_ID, orgineId);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    /**
     * Type 9. The coin type and the id go into plain extras and reach ChoosePayTypeFragment as its
     * arguments.
     */
    static void createOrder(final Activity activity, String orgineId, int coinType) {
        Intent intent = new Intent(activity, Elnolin2Activity.class);
        ActivityBundle bundle = new ActivityBundle();
        bundle.type = 9;
        intent.putExtra(PAYMENT_COIN_TYPE, coinType);
        intent.putExtra(PAYMENT_ORGINE_ID, orgineId);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    public static void requestLanreVan() {
    }

    /**
     * Type 5. onCreate shows HomeFragment when there is no access token and UserInfoFragment when
     * there is one.
     */
    public static void requestLogin(Activity context) {
        if (context != null) {
            ActivityBundle bundle = new ActivityBundle();
            bundle.type = 5;
            Intent intent = new Intent(context, Elnolin2Activity.class);
            intent.putExtra("data", bundle);
            intent.setAction("user_info");
            context.startActivity(intent);

        }
    }

    /**
     * Type 6. It opens MoreFragment with a visible close button.
     */
    public static void requestMore(Activity context) {
        if (context != null) {
            ActivityBundle bundle = new ActivityBundle();
            bundle.type = 6;
            Intent intent = new Intent(context, Elnolin2Activity.class);
            intent.putExtra("data", bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Type 7. The activity shows no layout and ends after the phone-state permission is answered
     * or found already granted.
     */
    public static void requesCountryCodePermission(Context context) {
        if (context != null) {
            ActivityBundle bundle = new ActivityBundle();
            bundle.type = 7;
            Intent intent = new Intent(context, Elnolin2Activity.class);
            intent.putExtra("data", bundle);
            context.startActivity(intent);
        }
    }


    /**
     * The cast assumes the pay_loading image holds an AnimationDrawable. Starting is skipped while
     * the animation already runs, so repeated calls are harmless.
     */
    public void showLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) mLoading.getDrawable();
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }
    }

    /**
     * It hides the image and stops a running animation. onDestroy also calls it, so the animation
     * does not keep running after the activity ends.
     */
    public void stopLoading() {
        if(mLoading != null){
            mLoading.setVisibility(View.GONE);
            AnimationDrawable animationDrawable = (AnimationDrawable) mLoading.getDrawable();
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }

    }

    public Elnolin2ActivityCycle getActivityCycle() {
        return mActivityCycle;
    }

    /**
     * This does not call setIntent, so getIntent() keeps the first intent.
     * onRequestPermissionsResult therefore reads the original bundle: a type 7 intent that arrives
     * here only finishes the activity if the first intent was also type 7.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityBundle bundle = intent.getParcelableExtra("data");
        if (bundle != null) {
            if (bundle.type == 7 || bundle.type == 5) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                                != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION);
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance rebuilt from saved state finishes at once and does not resume its flow.
        // oldPopEnable then stays false, so onDestroy leaves the pop setting alone.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        // Pop is disabled before any flow runs, and onDestroy restores it. The same holds for the
        // early finish when no bundle is present.
        oldPopEnable = ElnolinSdk2.getInstance().isPopEnable();
        if (oldPopEnable) {
            ElnolinSdk2.getInstance().setPopEnable(false);
        }
        // The helper gets the activity before the switch, so the share and order calls below can
        // use it.
        mActivityCycle.onCreate(this);
        boolean needshowLoading = false;
        ActivityBundle bundle = getIntent().getParcelableExtra("data");
        if (bundle == null) {
            finish();
            return;
        } else {
            boolean isGooglePay = false;
            switch (bundle.type) {
                case 1:
                    // Only on API 23 and up, and only if either storage permission is missing, are
                    // both requested together. The return skips the close-button block, and the
                    // share is resumed in onRequestPermissionsResult once both are granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED
                                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED)) {
                        ActivityCompat.requestPermissions(this, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE},
                                REQUEST_PERMISSION_RW);
                        return;
                    }
                    // Reached below API 23, or when both storage permissions are already held.
                    mActivityCycle.shareImage(bundle.image);
                    break;
                case 2:
                    mActivityCycle.shareLink(bundle.shareLink);
                    break;
                case 3:
                    // The second argument is the image URL that inviteFriends stored in shareLink.
                    mActivityCycle.inviteFriends(bundle.appLink, bundle.shareLink);
                    break;
                case 4:
                    String orgineId = bundle.orginID;
                    ProductInfo info = ElnolinSdk2.getInstance().getProductInfo(bundle.productId);
                    // The product must be in the list held by ElnolinSdk2. An unknown id is logged
                    // and the flow ends.
                    if (info == null) {
                        UetLog.error("Yogrt2Activity", "product info is null " + bundle.productId);
                        finish();
                        return;
                    }
                    // type 1: Google Play billing, no layout of our own
                    if (info.getType() == 1) {
                        isGooglePay = true;
                    }
                    // Non-Google products get the shared layout with the fragment container
                    // hidden. Google products get no layout of this activity at all.
                    if (!isGooglePay) {
                        setContentView(R.layout.activity_elnolin);
                        findViewById(R.id.fragment_container).setVisibility(View.GONE);
                    }
                    // type 3: paid through the MogCar fragment
                    if (info.getType() == 3) {
                        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                        Bundle mogbundle = new Bundle();
                        mogbundle.putInt("productId", bundle.productId);
                        mogbundle.putString("orgineId", orgineId);
                        FragmentSwitcher.replaceFragment(this, MogCarPayFragment.class, mogbundle);
                        // This break skips createOrder, because MogCarPayFragment receives the
                        // productId and orgineId itself. needshowLoading stays false, so the block
                        // below hides the spinner.
                        break;
                    } else {
                        // Example: an SMS product (type 2) sets the layout, sets needshowLoading
                        // and calls createOrder, and the close-button block then shows the
                        // spinner. A Google product (type 1) also calls createOrder, but it skips
                        // that block, so no spinner is shown.
                        needshowLoading = true;
                    }
                    if (info != null) {
                        // info cannot be null here after the early return above. The order is
                        // created with a null third argument.
                        mActivityCycle.createOrder(info, orgineId, null);
                    }
                    break;
                case 5:
                    setContentView(R.layout.activity_elnolin);
                    findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
                    // With no access token the login starts in HomeFragment and is marked for the
                    // failure report in onDestroy. Otherwise the user info page is shown.
                    if (ElnolinSdk2.getInstance().getAccessToken() == null) {
                        SetStartLogin();
                        HomeFragment homeFragment = new HomeFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, homeFragment).commit();
                    } else {
                        FragmentSwitcher.replaceFragment(this, UserInfoFragment.class, null);
                    }
                    break;
                case 6:
                    setContentView(R.layout.activity_elnolin);
                    findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
                    MoreFragment moreFragment = new MoreFragment();
                    // It replaces whatever is in the container, so only one page fragment is shown
                    // at a time.
                    getSupportFragmentManager().beginTransaction().
                            replace(R.id.fragment_container, moreFragment).commit();
                    break;
                case 7:
                    // Type 7 has no layout. It only asks for the permission, and it finishes in
                    // onRequestPermissionsResult, or at once when the permission is already granted.
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                                    != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION);
                    } else {
                        finish();
                    }
                    break;
                case 8:
                case 9:
                    setContentView(R.layout.activity_elnolin);
                    findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                    // The spinner is hidden directly because mLoading is never assigned for these
                    // types.
                    findViewById(R.id.pay_loading).setVisibility(View.GONE);
                    ChoosePayTypeFragment paymentFragment = new ChoosePayTypeFragment();
                    // The whole extras bundle becomes the fragment's arguments: the payment id
                    // keys, the coin type for type 9 and the "data" bundle as well.
                    Bundle orderBundle = getIntent().getExtras();
                    paymentFragment.setArguments(orderBundle);
                    getSupportFragmentManager().beginTransaction().
                            replace(R.id.fragment_container, paymentFragment).commit();
                    break;
            }

            // Only these flows get the shared close button and spinner wired up. Types 8 and 9
            // also set activity_elnolin but skip this block, so btn_close has no listener for them.
            if ((bundle.type == 4 && !isGooglePay) || bundle.type == 5 || bundle.type == 6) {
                // This assumes the activity_elnolin layout was set by the matching case above,
                // since these views come from it.
                mLoading = (ImageView) findViewById(R.id.pay_loading);
                mCloseBtn = (ImageButton) findViewById(R.id.btn_close);
                mCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                findViewById(R.id.pager_container);
                // A spinner is shown only for type 4 products other than type 3 here, because type
                // 5 and 6 never set needshowLoading.
                if (needshowLoading) {
                    showLoading();
                } else {
                    stopLoading();
                }
            }
        }

    }

    /**
     * Called from onCreate for a login started here, and public so other code can mark the same
     * state.
     */
    public void SetStartLogin() {
        mIsStartLogin = true;
    }

    /**
     * The helper is told first, then the spinner is stopped, then a login that was started and
     * ended with no token is reported. The pop setting is restored last, and only if it was on at
     * creation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityCycle.onDestory(this);
        stopLoading();
        if (mIsStartLogin && ElnolinSdk2.getInstance().getAccessToken() == null)
            ElnolinSdk2.getInstance().getChangeNotify().notifyLoginFailed();
        if (oldPopEnable) {
            ElnolinSdk2.getInstance().setPopEnable(true);
        }
    }

    /**
     * Lazily creates the Facebook CallbackManager. Once it has been created, the same instance is
     * returned for the life of the activity.
     */
    public CallbackManager getCallbackManager() {
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        return mCallbackManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust is told of each resume and pause, so its session tracking follows this activity.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    /**
     * Facebook's manager sees each result first. If the helper does not claim the result, it is
     * forwarded to HomeFragment when that fragment is present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This call creates the manager when it is missing, which is why the next line can use the
        // field directly.
        if (getCallbackManager() != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (!mActivityCycle.handleActivityResult(requestCode, resultCode, data)) {
            HomeFragment fragment = (HomeFragment) FragmentSwitcher.getFragment(this, HomeFragment.class);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            Log.e("KOS", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Phone-state result: the first grant result decides whether initLanreVan runs. A type 7
        // flow finishes whether the permission was granted or denied, while types 5 and 7 sent
        // through onNewIntent keep the activity open unless the first intent was type 7.
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ElnolinSdk2.getInstance().initLanreVan();
            }
            ActivityBundle bundle = getIntent().getParcelableExtra("data");
            if (bundle != null) {
                if (bundle.type == 7)
                    finish();
            }
        } else if (requestCode == REQUEST_PERMISSION_RW) {
            // Both storage permissions are checked again rather than read from grantResults. Only
            // when both are granted does the share that was waiting in case 1 run. Otherwise
            // nothing more happens here.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                ActivityBundle bundle = getIntent().getParcelableExtra("data");
                if (bundle != null) {
                    if (bundle.type == 1)
                        mActivityCycle.shareImage(bundle.image);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Carries the launch arguments for flows 1 to 7 across the intent. Types 8 and 9 use it only
     * for the type code.
     */
    public static class ActivityBundle implements Parcelable {
        public int type;
        private String image;
        private String shareLink;
        private int productId;
        private String orginID;
        private int payType;
        private String appLink;

        /**
         * Package-private, so only code in this package builds bundles, which it does through the
         * static launchers.
         */
        ActivityBundle() {
        }


        /**
         * The read order must match writeToParcel exactly: type, image, shareLink, appLink,
         * orginID, productId, payType. This differs from the field declaration order, so any new
         * field must be added at the same spot in both methods.
         */
        protected ActivityBundle(Parcel in) {
            type = in.readInt();
            image = in.readString();
            shareLink = in.readString();
            appLink = in.readString();
            orginID = in.readString();
            productId = in.readInt();
            payType = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(image);
            dest.writeString(shareLink);
            dest.writeString(appLink);
            dest.writeString(orginID);
            dest.writeInt(productId);
            dest.writeInt(payType);
        }

        /**
         * getParcelableExtra uses this creator to rebuild the bundle from the intent.
         */
        public static final Creator<ActivityBundle> CREATOR = new Creator<ActivityBundle>() {
            @Override
            public ActivityBundle createFromParcel(Parcel in) {
                return new ActivityBundle(in);
            }

            @Override
            public ActivityBundle[] newArray(int size) {
                return new ActivityBundle[size];
            }
        };
    }
}
