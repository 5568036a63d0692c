/*
 * A dialog fragment that shows an ATM pay code and a price, or a progress bar until those are
 * known. Values given through show(manager, code, price) are stored and applied once onCreateView
 * builds the views. show(code, price) instead updates views that already exist, so it only works
 * after onCreateView has run. Closing dismisses the dialog and finishes the host activity.
 */
package com.quadara.elnolin.android;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quadara.elnolin.android.sdk.R;

public class PayATMUIFragment extends DialogFragment implements View.OnClickListener {
    private View mPayATMContainer;
    private TextView mPayCode;
    private TextView mPrice;
    private View mProgressBar;
    private String mPayATMCode;
    private String mATMPrices;
    /**
     * Read only in onCreateView. True shows the code container and hides the progress bar, while
     * false does the reverse.
     */
    boolean isShow = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Requests the untitled window here, before onCreateView supplies the content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog()
                .getWindow()
                .setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
        View view = inflater.inflate(R.layout.layout_pay_atm,container, true);
        getDialog().setCancelable(true);
        // The back key can cancel the dialog, but touching outside it cannot.
        getDialog().setCanceledOnTouchOutside(false);
        mPayATMContainer = view.findViewById(R.id.pay_atm_container);
        mPayCode = (TextView)view.findViewById(R.id.paycode);
        mPrice = (TextView)view.findViewById(R.id.price);
        mProgressBar = view.findViewById(R.id.progress_bar);
        view.findViewById(R.id.close).setOnClickListener(this);
        if(isShow){
            mPayATMContainer.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }else{
            mPayATMContainer.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mPayCode.setText(mPayATMCode);
        mPrice.setText(mATMPrices);
        return view;
    }

    /**
     * It writes to view fields that onCreateView assigns, so calling it before the view exists
     * fails on null.
     */
    public void show(String payCode,String Price){
        mPayATMContainer.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mPayCode.setText(payCode);
        mPrice.setText(Price);
    }

    /**
     * isShow stays false, so the dialog opens with the progress bar until show(code, price) is
     * called.
     */
    public void show(FragmentManager manager) {
        show(manager, "111");
    }

    public void show(FragmentManager manager, String payCode, String price) {
        // The view may not exist yet, so the values are kept in fields for onCreateView to apply.
        mPayATMCode = payCode;
        mATMPrices = price;
        isShow = true;
        show(manager, "111");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            // State loss is allowed so the dismiss still works after the host saved its state. The
            // host activity is then finished as well.
            dismissAllowingStateLoss();
            getActivity().finish();
        }
    }
}
