/*
 * Shows a payment-method chooser for one product and hands the chosen product to the SDK to create
 * an order. onCreateView reads the arguments and binds the buttons through initView. It then scans
 * ElnolinSdk2's product list for entries matching either a Google product id or a coin type, as
 * the bundle's type field decides. Each match is stored in the field for its payment type, and its
 * button is made visible. onClick maps the pressed button back to that stored product, and
 * createOrder finishes the host activity before passing the product and origin id to the SDK.
 */
package com.quadara.elnolin.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadara.elnolin.android.Elnolin2Activity;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.DrawableColorUtil;

import java.util.List;

public class ChoosePayTypeFragment extends Fragment implements View.OnClickListener {
    private View mBack;

    private Handler mHandler;
    /**
     * Origin id from the arguments; it is passed unchanged with every order created here.
     */
    private String mOrigenId;
    private View mPayBySms;
    private View mPayByGoogle;
    private View mPayByMog;
    private View mPayByATM;
    private View mPayByOTC;
    private View mPayByBank;
    private View mPayByCodapay;
    private TextView mPriceTitle;


    /**
     * Product found for each payment method. These are filled in onCreateView and read in onClick,
     * and each holds the last matching product of its type; the bank slot follows its own rule
     * below.
     */
    private ProductInfo mSmsProductInfo;
    private ProductInfo mGoogleProductInfo;
    private ProductInfo mMogProductInfo;
    private ProductInfo mATMProductInfo;
    private ProductInfo mOTCProductInfo;
    private ProductInfo mBankProductInfo;
    private ProductInfo mCodapayProductInfo;

    /**
     * Name of the last matched product, shown in mPriceTitle; it stays null if nothing matched.
     */
    private String mTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pay, container, false);
        Bundle bundle = getArguments();
        // Without arguments there is no product to select, so the host activity is closed and no
        // view is returned.
        if (bundle == null) {
            getActivity().finish();
            return null;
        }
        mHandler = new Handler();
        // Its type field picks the match rule for the loop below: 8 matches by Google product id,
        // 9 by coin type, and any other value finishes the activity.
        Elnolin2Activity.ActivityBundle activityBundle = bundle.getParcelable("data");

        mOrigenId = bundle.getString("payment2_orgineId");
        // Views must be bound before the loop, which changes their visibility.
        initView(view);
        List<ProductInfo> list = ElnolinSdk2.getInstance().getProductList();
        // A null or empty list leaves every payment slot empty and the title null.
        if (list != null && list.size() > 0) {
            for (ProductInfo productInfo : list) {
                // 8: product selected by its Google product id
                if (activityBundle.type == 8) {
                    String googleId = bundle.getString("payment2_googleId");
                    if (googleId.equals(productInfo.getGoogleProductID())) {
                        mTitle = productInfo.getName();
                        // Product type codes map to buttons: 1 Google, 2 SMS, 3 balance (mog), 4
                        // ATM, 6 OTC, 7 bank and 8 Codapay. A matching product of any other type
                        // only sets the title.
                        if (productInfo.getType() == 1) {
                            mGoogleProductInfo = productInfo;
                            mPayByGoogle.setVisibility(View.VISIBLE);
                        } else if (productInfo.getType() == 2) {
                            mPayBySms.setVisibility(View.VISIBLE);
                            mSmsProductInfo = productInfo;
                        } else if (productInfo.getType() == 3) {
                            mPayByMog.setVisibility(View.VISIBLE);
                            mMogProductInfo = productInfo;
                        } else if (productInfo.getType() == 4) {
                            mPayByATM.setVisibility(View.VISIBLE);
                            mATMProductInfo = productInfo;
                        } else if (productInfo.getType() == 8) {
                            mPayByCodapay.setVisibility(View.VISIBLE);
                            mCodapayProductInfo = productInfo;
                        } else if (productInfo.getType() == 6) {
                            mPayByOTC.setVisibility(View.VISIBLE);
                            mOTCProductInfo = productInfo;
                        } else if (productInfo.getType() == 7) {
                            // Bank products prefer the one matching the SDK country code. Code 62
                            // with an IDR product, or 84 with a VND product, replaces any earlier
                            // pick; otherwise the first type-7 product is kept. Example: with code
                            // 62 and bank products ordered USD then IDR, USD fills the empty slot
                            // and IDR then replaces it; ordered IDR then USD, the USD product is
                            // ignored.
                            int countryCode = ElnolinSdk2.getInstance().getCountyCode();
                            if (countryCode == 62
                                    && "IDR".equalsIgnoreCase(productInfo.getCountry())) {
                                mPayByBank.setVisibility(View.VISIBLE);
                                mBankProductInfo = productInfo;
                            } else if (countryCode == 84
                                    && "VND".equalsIgnoreCase(productInfo.getCountry())) {
                                mPayByBank.setVisibility(View.VISIBLE);
                                mBankProductInfo = productInfo;
                            } else if (mBankProductInfo == null) {
                                mPayByBank.setVisibility(View.VISIBLE);
                                mBankProductInfo = productInfo;
                            }
                        }
                    }
                // 9: product selected by its coin type
                } else if (activityBundle.type == 9) {
                    // This is read again for each product but does not change during the loop;
                    // getInt gives 0 when the key is absent.
                    int coinType = bundle.getInt("payment2_coinType");
                    if (coinType == productInfo.getCoinType()) {
                        mTitle = productInfo.getName();
                        if (productInfo.getType() == 1) {
                            mGoogleProductInfo = productInfo;
                            mPayByGoogle.setVisibility(View.VISIBLE);
                        } else if (productInfo.getType() == 2) {
                            mPayBySms.setVisibility(View.VISIBLE);
                            mSmsProductInfo = productInfo;
                        } else if (productInfo.getType() == 3) {
                            mPayByMog.setVisibility(View.VISIBLE);
                            mMogProductInfo = productInfo;
                        } else if (productInfo.getType() == 4) {
                            mPayByATM.setVisibility(View.VISIBLE);
                            mATMProductInfo = productInfo;
                        } else if (productInfo.getType() == 6) {
                            mPayByOTC.setVisibility(View.VISIBLE);
                            mOTCProductInfo = productInfo;
                        } else if (productInfo.getType() == 8) {
                            mPayByCodapay.setVisibility(View.VISIBLE);
                            mCodapayProductInfo = productInfo;
                        } else if (productInfo.getType() == 7) {
                            // Same bank preference as in the Google-id branch: a country-matched
                            // product wins, otherwise the first one is kept.
                            int countryCode = ElnolinSdk2.getInstance().getCountyCode();
                            if (countryCode == 62
                                    && "IDR".equalsIgnoreCase(productInfo.getCountry())) {
                                mPayByBank.setVisibility(View.VISIBLE);
                                mBankProductInfo = productInfo;
                            } else if (countryCode == 84
                                    && "VND".equalsIgnoreCase(productInfo.getCountry())) {
                                mPayByBank.setVisibility(View.VISIBLE);
                                mBankProductInfo = productInfo;
                            } else if (mBankProductInfo == null) {
                                mPayByBank.setVisibility(View.VISIBLE);
                                mBankProductInfo = productInfo;
                            }
                        }
                    }
                } else {
                    // Any other bundle type matches nothing and closes the host activity.
                    getActivity().finish();
                }
            }
        }
        // Set after the loop, so the title shows the name of the last matched product.
        mPriceTitle.setText(mTitle);
        return view;
    }

    private void initData() {
    }

    /**
     * Binds the payment buttons and gives each a half-circle background in its own colour. The
     * Codapay button reuses the drawable object built for OTC. All clicks, including back, go to
     * onClick.
     */
    private void initView(View view) {
        mPayBySms = view.findViewById(R.id.btn_choose_sms);
        mPayByGoogle = view.findViewById(R.id.btn_choose_google);
        mPayByMog = view.findViewById(R.id.btn_choose_balance);
        mPayByATM = view.findViewById(R.id.btn_choose_atm);
        mPayByOTC = view.findViewById(R.id.btn_choose_otc);
        mPayByBank = view.findViewById(R.id.btn_choose_bank);
        mPayByCodapay = view.findViewById(R.id.btn_choose_codapay);
        mBack = view.findViewById(R.id.image_back);

        mPriceTitle = (TextView) view.findViewById(R.id.txt_coins);
        Drawable roundColorDrawable_sms = DrawableColorUtil.getInstance(getContext())
                .getHalfCircleDrawable(R.color.yellow);
        Drawable roundColorDrawable_google = DrawableColorUtil.getInstance(getContext())
                .getHalfCircleDrawable(R.color.text_content);
        Drawable roundColorDrawable_mog = DrawableColorUtil.getInstance(getContext())
                .getHalfCircleDrawable(R.color.blue_dark);
        Drawable roundColorDrawable_atm = DrawableColorUtil.getInstance(getContext())
                .getHalfCircleDrawable(R.color.primary_dark);
        Drawable roundColorDrawable_otc = DrawableColorUtil.getInstance(getContext())
                .getHalfCircleDrawable(R.color.green);
        Drawable roundColorDrawable_bank = DrawableColorUtil.getInstance(getContext())
                .getHalfCircleDrawable(R.color.orange);
        mPayBySms.setBackgroundDrawable(roundColorDrawable_sms);
        mPayByGoogle.setBackgroundDrawable(roundColorDrawable_google);
        mPayByMog.setBackgroundDrawable(roundColorDrawable_mog);
        mPayByATM.setBackgroundDrawable(roundColorDrawable_atm);
        mPayByOTC.setBackgroundDrawable(roundColorDrawable_otc);
        mPayByBank.setBackgroundDrawable(roundColorDrawable_bank);
        mPayByCodapay.setBackgroundDrawable(roundColorDrawable_otc);

        mPayByGoogle.setOnClickListener(this);
        mPayBySms.setOnClickListener(this);
        mPayByMog.setOnClickListener(this);
        mPayByATM.setOnClickListener(this);
        mPayByOTC.setOnClickListener(this);
        mPayByBank.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mPayByCodapay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each payment button orders the product stored for it in onCreateView; back only closes
        // the host activity.
        if (v.getId() == R.id.btn_choose_sms) {
            createOrder(mSmsProductInfo);
        } else if (v.getId() == R.id.btn_choose_google) {
            createOrder(mGoogleProductInfo);
        } else if (v.getId() == R.id.btn_choose_balance) {
            createOrder(mMogProductInfo);
        } else if (v.getId() == R.id.btn_choose_atm) {
            createOrder(mATMProductInfo);
        } else if (v.getId() == R.id.btn_choose_otc) {
            createOrder(mOTCProductInfo);
        } else if (v.getId() == R.id.btn_choose_bank) {
            createOrder(mBankProductInfo);
        } else if (v.getId() == R.id.btn_choose_codapay) {
            createOrder(mCodapayProductInfo);
        } else if (v.getId() == R.id.image_back) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Finishes the host activity first, then asks the SDK to create the order with the origin id.
     * The SDK call runs even when the fragment is no longer attached.
     */
    private void createOrder(ProductInfo productInfo) {
        if (getActivity() != null) {
            getActivity().finish();
        }
        ElnolinSdk2.getInstance().createOrder(mOrigenId, productInfo);
    }
}
