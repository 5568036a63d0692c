/*
 * Looks up the product given by the "productId" argument and shows its name and price. On pay, it
 * passes the trimmed card code and "orgineId" to createOrder of the host Elnolin2Activity's cycle,
 * which creates the order and routes it by the product's type, with type 3 going to LanreVan's
 * card channel.
 */
package com.quadara.elnolin.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadara.elnolin.android.Elnolin2Activity;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.widget.CustomEditText;

/**
 * Pays one product (arguments "productId" and "orgineId") with a MogCar card: the user types the
 * card's code and the order goes to LanreVan with it.
 */
public class MogCarPayFragment extends Fragment implements View.OnClickListener {
    private CustomEditText mEditCard;
    private ProductInfo mProduct;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mog_pay, container, false);
        mProduct = ElnolinSdk2.getInstance().getProductInfo(getArguments().getInt("productId"));
        ((TextView) v.findViewById(R.id.txt_coins)).setText(mProduct.getName() + " " + mProduct.getPrice());
        mEditCard = (CustomEditText) v.findViewById(R.id.edit_card);
        v.findViewById(R.id.btn_pay).setOnClickListener(this);
        v.findViewById(R.id.image_back).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            // Back closes the activity without creating an order, so no order or pay event is
            // reported.
            getActivity().finish();
            return;
        }
        String card = mEditCard.getText().toString().trim();
        // A blank code, including one made only of spaces, is flagged on the field, and no order
        // is sent.
        if (TextUtils.isEmpty(card)) {
            mEditCard.setError(getString(R.string.card_empty));
            return;
        }
        // The button is disabled so that a second tap cannot create a second order; it is not
        // enabled again here, because the cycle closes the activity once the payment has an
        // outcome.
        v.setEnabled(false);
        // The host must be an Elnolin2Activity, or this cast throws.
        Elnolin2Activity activity = (Elnolin2Activity) getActivity();
        activity.showLoading();
        activity.getActivityCycle().createOrder(mProduct, getArguments().getString("orgineId"), card);
    }
}
