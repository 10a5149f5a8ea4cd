/*
 * Shows a rating dialog with a star bar and two buttons. Building the view records that the rating
 * prompt has been shown. A rating of 4 or more sends the user to the Play Store page for this
 * package; a lower rating shows a feedback toast. Both buttons close the dialog.
 */
package britedex.tiengviet.vietnamese.chinese.translator.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import m.xz.universal.utils.SpUtils;
import m.xz.universal.utils.ToastUtils;

import britedex.tiengviet.vietnamese.chinese.translator.R;

public class RateDialog extends DialogFragment {

    private AppCompatRatingBar ratingBar;
    private TextView tvNo;
    private TextView tvYes;

    private void initDialog(View rootView) {
        // Runs on every view build, so simply opening the dialog counts as shown, even if the user
        // leaves without choosing.
        SpUtils.setRateShown(getContext(),true);
        ratingBar = rootView.findViewById(R.id.rate_star);
        tvNo = rootView.findViewById(R.id.tv_rate_cancel);
        tvYes = rootView.findViewById(R.id.tv_rate_confirm);
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ratings of 4 and 5 open the store and anything lower shows the toast; for
                // example, 3.5 stars gives the toast.
                if(ratingBar.getRating() >= 4) {
                    try {
                        final String appName = "britedex.tiengviet.vietnamese.chinese.translator";
                        Uri uri = Uri.parse("market://details?id=" + appName);
                        Intent rateApp = new Intent(Intent.ACTION_VIEW, uri);
                        // Pins the intent to the Play Store app; if that app is absent,
                        // startActivity throws, the catch prints it, and the dialog still closes
                        // below.
                        rateApp.setPackage("com.android.vending");
                        rateApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        rateApp.setData(uri);
                        startActivity(rateApp);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }else{
                    ToastUtils.show(RateDialog.this.getContext(),getString(R.string.rate_feedback));
                }
                // Runs after either branch, so Yes always closes the dialog, including when
                // opening the store fails.
                dismissAllowingStateLoss();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background lets the layout's own background and corners show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_rate, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Blocks closing by touching outside the dialog; the back key is not blocked here.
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

    public void show(FragmentManager manager) {
        // An already-added dialog is not added twice. Removing before adding clears any stale
        // entry, and a commit that fails after state is saved is caught and printed.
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
