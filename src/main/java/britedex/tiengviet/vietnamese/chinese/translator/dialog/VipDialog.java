/*
 * Shows a subscription offer for one of two plans, chosen by vipType: 0 picks vip_month, any other
 * value picks vip_jidu. setVipValue must run before show, because onCreateView reads the plan, the
 * show type and the checkbox flag once. The price text first uses a fixed fallback string; a
 * separate BillingClient then asks Play for the plan's subscription details and replaces the text
 * with the store price if one comes back. Confirm passes the plan id and show type to
 * BillingUtils, which calls back to close the dialog; the checkbox saves a never-show flag.
 */
package britedex.tiengviet.vietnamese.chinese.translator.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import m.xz.universal.utils.SpUtils;

import britedex.tiengviet.vietnamese.chinese.translator.R;
import britedex.tiengviet.vietnamese.chinese.translator.utils.BillingUtils;

public class VipDialog extends DialogFragment {

    private Button btnConfirm;
    private ImageView ivClose;
    private TextView tvPriceDesc;

    private CheckBox cbxNever;

    /**
     * 0 selects the monthly product and the content_4 string; any other value selects vip_jidu and
     * content_5.
     */
    private int vipType = 0;
    /**
     * Passed unchanged to BillingUtils.billing on confirm.
     */
    private String mShowType = "";
    private boolean showCbx = false;

    private void onConfirmClick(View view) {
        String skuId;
        if (vipType == 0) {
            skuId = "vip_month";
        } else {
            skuId = "vip_jidu";
        }

        // Each tap makes a new BillingUtils; its completion callback closes the dialog through
        // dismissSafely.
        BillingUtils utils = new BillingUtils();
        utils.billing(getActivity(), skuId, mShowType, () -> dismissSafely());
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onNeverShowChanged(CompoundButton v, boolean isChecked) {
        // Saves the state on every toggle, so unchecking writes false again.
        SpUtils.setNeverShowVip(getContext(), isChecked);
    }

    private void dismissSafely() {
        // The billing callback can arrive once the fragment can no longer dismiss, and the
        // exception that dismiss then throws is caught and printed.
        try {
            dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initDialog(View rootView) {
        btnConfirm = rootView.findViewById(R.id.btn_vip_confirm);
        tvPriceDesc = rootView.findViewById(R.id.tv_price_desc);
        ivClose = rootView.findViewById(R.id.iv_vip_close);
        cbxNever = rootView.findViewById(R.id.cbx_never_show);
        if (showCbx) {
            cbxNever.setVisibility(View.VISIBLE);
        } else {
            cbxNever.setVisibility(View.GONE);
        }

        if (vipType == 0) {
            // This fallback price shows until the query below returns a store price, or stays if
            // none returns.
            String content = String.format(getString(R.string.vip_dialog_content_4), "US$4.5");
            tvPriceDesc.setText(content);
        } else {
            String content = String.format(getString(R.string.vip_dialog_content_5), "US$4.5");
            tvPriceDesc.setText(content);
        }

        btnConfirm.setOnClickListener(view -> onConfirmClick(view));
        ivClose.setOnClickListener(view -> onCloseClick(view));
        cbxNever.setOnCheckedChangeListener((v, isChecked) -> onNeverShowChanged(v, isChecked));

        // Called after tvPriceDesc is bound, because the asynchronous reply writes to it.
        queryVipPrice();

    }

    private void queryVipPrice() {
        // A fragment with no context skips the query, leaving the fallback price in place.
        if (this.getContext() == null) {
            return;
        }
        String skuId;
        if (vipType == 0) {
            skuId = "vip_month";
        } else {
            skuId = "vip_jidu";
        }
        BillingClient.Builder builder = BillingClient.newBuilder(this.getContext());
        // The purchase listener does nothing because this client only reads prices;
        // enablePendingPurchases must be called before build, or the billing library refuses to
        // build.
        builder.setListener((billingResult, purchases) -> {});
        builder.enablePendingPurchases();
        BillingClient billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The details query runs only on a successful setup; any other response code keeps
                // the fallback price.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(skuId);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // Asks for subscription details of the one selected product.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // Only the first entry is used; a null or empty list keeps the current
                            // text. getPrice returns the store's formatted price string.
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                String content = String.format(vipType == 0 ? getString(R.string.vip_dialog_content_4) : getString(R.string.vip_dialog_content_5), skuDetailsList.get(0).getPrice());
                                tvPriceDesc.setText(content);
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background lets the layout's own background show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_vip, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Blocks closing by touching outside; the close icon and confirm callback are the ways to
        // close it.
        getDialog().setCanceledOnTouchOutside(false);
        initDialog(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The width is 80% of the display width, for example 1080 px becomes 864; the height wraps
        // the content.
        int width = (int) (wm.getDefaultDisplay().getWidth() * 0.8);
        getDialog().getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Must run before show, because initDialog reads all three values once, during onCreateView.
     */
    public void setVipValue(int vipType, String showType, boolean isShowCbx) {
        this.vipType = vipType;
        mShowType = showType;
        showCbx = isShowCbx;
    }

    public void show(FragmentManager manager) {
        // An already-added dialog is not added twice; removing before adding clears any stale
        // entry, and a commit failure is caught and printed.
        if (isAdded()) {
            return;
        }
        try {
            FragmentTransaction t = manager.beginTransaction();
            t.remove(this);
            t.add(this, "ExchangeIntegralDialog");
            t.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
