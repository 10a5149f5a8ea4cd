/*
 * Main screen that hosts two translation fragments switched by a bottom radio group, plus a side
 * drawer with links, feedback, a VIP entry and an offline-mode switch. onCreate must call initView
 * before initClick, because the listeners are attached to the views and fragments that initView
 * looks up or creates. After setup it may show the VIP offer, starts OCR authorisation from a
 * licence file, queries subscriptions and initialises notices and ads. Both fragments live in the
 * same container and are swapped by hiding and showing them, not by replacing them, so each keeps
 * its state across switches.
 */
package britedex.tiengviet.vietnamese.chinese.translator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import app.voice.ui.TranslateFragment2;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.gyf.immersionbar.ImmersionBar;

import m.xz.universal.utils.AppInfoUtils;
import m.xz.universal.utils.ExitUtils;
import m.xz.universal.utils.MailUtils;
import m.xz.universal.utils.ScreenUtils;
import m.xz.universal.utils.SpUtils;
import m.xz.universal.utils.ToastUtils;

import britedex.tiengviet.vietnamese.chinese.translator.R;
import britedex.tiengviet.vietnamese.chinese.translator.app.MyApp;
import britedex.tiengviet.vietnamese.chinese.translator.dialog.VipDialog;
import britedex.tiengviet.vietnamese.chinese.translator.fragment.TranslateFragment;
import britedex.tiengviet.vietnamese.chinese.translator.utils.BillingUtils;
import britedex.tiengviet.vietnamese.chinese.translator.utils.TestAdUtils;

/**
 * 应用主界面
 */
public final class MainActivity extends AppCompatActivity {

    private RadioButton rbFirst, rbSecond;
    private RadioGroup radioGroup;
    private LinearLayout llContent, llStatusHeight;
    private DrawerLayout drawerLayout;
    private ImageView ivMore, ivVip;
    private TextView tvAboutVersion;
    private TextView tvFeedback, tvShareApp, tvTransSet;
    private TextView tvPolicy, tvTermsOfService;
    private CheckBox cbxOffline;

    /**
     * Tagged "trans" in the fragment manager; shown first and the only fragment resumed at
     * startup.
     */
    private TranslateFragment transFragment;
    /**
     * Tagged "audio"; capped at CREATED until first selected, so it is not started or resumed
     * while hidden.
     */
    private TranslateFragment2 audioFragment;
    private FragmentManager fragmentManager;

    private BillingUtils billingUtils;
    private com.tbruyelle.rxpermissions3.RxPermissions rxPermissions;

    /**
     * Wires every click and change listener. It dereferences fields filled by initView, so calling
     * it first would throw a NullPointerException.
     */
    private void initClick(){
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // A new transaction is built on each selection change. Any checked id other than the
            // second tab falls back to the text-translation fragment.
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            if (checkedId == R.id.main_rb_second) {
                beginTransaction.hide(transFragment);
                beginTransaction.show(audioFragment);
                // Raising the cap to RESUMED lets the audio fragment, added at CREATED, start and
                // resume the first time it is shown.
                beginTransaction.setMaxLifecycle(audioFragment, Lifecycle.State.RESUMED);
            } else {
                beginTransaction.show(transFragment);
                beginTransaction.hide(audioFragment);
                beginTransaction.setMaxLifecycle(transFragment, Lifecycle.State.RESUMED);
            }
            beginTransaction.commit();
        });

        ivMore.setOnClickListener(v -> openDrawLayout());

        tvPolicy.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra("web_url", "https://docs.example/privacy-policy");
            startActivity(intent);
        });

        tvTermsOfService.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra("web_url", "https://docs.example/terms-of-service");
            startActivity(intent);
        });

        tvFeedback.setOnClickListener(v -> MailUtils.sendMail(MainActivity.this,
                "feedback@support.example", "Vietnamese Translator"));

        ivVip.setOnClickListener(v -> {
            // VIP users only get a toast. Others get the purchase dialog tagged with the source
            // "vipIcon".
            if (SpUtils.isVip(MyApp.getContext())) {
                ToastUtils.show(MyApp.getContext(), getString(R.string.vip_user_hint));
            } else {
                VipDialog vipDialog = new VipDialog();
                vipDialog.setVipValue(1, "vipIcon",false);
                vipDialog.show(getSupportFragmentManager());
            }
        });

        // The offline choice is saved as soon as the box toggles, with no separate confirm step.
        cbxOffline.setOnCheckedChangeListener((buttonView, isChecked) ->
                SpUtils.setOfflineMode(getApplication(), isChecked));
    }

    /**
     * Binds the views, then creates the two fragments unless a recreation already restored them,
     * and sizes the status-bar spacer.
     */
    private void initView() {
        llStatusHeight = findViewById(R.id.ll_main_status_height);
        drawerLayout = findViewById(R.id.main_drawlayout);
        rbFirst = findViewById(R.id.main_rb_first);
        rbSecond = findViewById(R.id.main_rb_second);
        radioGroup = findViewById(R.id.rg_bottom_parent);
        llContent = findViewById(R.id.ll_main_content);
        ivMore = findViewById(R.id.iv_main_title_icon);
        tvAboutVersion = findViewById(R.id.tv_about_version);
        tvFeedback = findViewById(R.id.tv_left_feedback);
        tvShareApp = findViewById(R.id.tv_left_share_app);
        tvTransSet = findViewById(R.id.tv_left_trans_set);
        tvPolicy = findViewById(R.id.tv_left_policy);
        tvTermsOfService = findViewById(R.id.tv_left_teamsofservice);
        ivVip = findViewById(R.id.iv_vip_logo);
        cbxOffline = findViewById(R.id.cbx_offline);

        fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager has restored both fragments; they are reused.
        transFragment = (TranslateFragment) fragmentManager.findFragmentByTag("trans");
        audioFragment = (TranslateFragment2) fragmentManager.findFragmentByTag("audio");
        // Only transFragment is checked, so both fragments are assumed to be either restored
        // together or missing together.
        if (transFragment == null) {
            transFragment = new TranslateFragment();
            audioFragment = new TranslateFragment2();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.ll_main_content, transFragment, "trans");
            ft.add(R.id.ll_main_content, audioFragment, "audio");

            ft.setMaxLifecycle(transFragment, Lifecycle.State.RESUMED);
            // Adding both fragments with different caps makes only the visible one reach RESUMED,
            // while the other is created but goes no further.
            ft.setMaxLifecycle(audioFragment, Lifecycle.State.CREATED);

            ft.commit();
        }
        // create layout params
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(getApplication()),
                ImmersionBar.getStatusBarHeight(this));

        // set status height
        llStatusHeight.setLayoutParams(contentParams);

        // set about version
        tvAboutVersion.setText("v " +
                AppInfoUtils.getVersionName(MainActivity.this));

        // set offline checkbox
        cbxOffline.setChecked(SpUtils.isOfflineMode(getApplication()));
    }

    /**
     * Shows the VIP offer at launch only when the first stored dialog flag is true, the user is
     * not VIP and the dialog has not been skipped. Any one failing check returns without showing
     * it.
     */
    private void initVipDialog() {
        if (!SpUtils.getVipDialogFlags(MainActivity.this)[0] || SpUtils.isVip(MainActivity.this)) {
            return;
        }
        if (SpUtils.isVipDialogSkipped(MainActivity.this)) {
            return;
        }
        VipDialog vipDialog = new VipDialog();
        vipDialog.setVipValue(1, "enterApp",false);
        vipDialog.show(getSupportFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status-bar styling is set before the layout is inflated. statusBarDarkFont(false) keeps
        // light status-bar icons.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        // Created during onCreate, before the activity is started.
        rxPermissions = new com.tbruyelle.rxpermissions3.RxPermissions(this);
        setContentView(R.layout.activity_main);
        initView();
        initClick();
        initVipDialog();
        initAccessTokenLicenseFile();

        // check whether purchase
        billingUtils = new BillingUtils();
        billingUtils.querySub(MainActivity.this);

        // Clears the launch flag once the main screen has been built.
        SpUtils.setLaunchFlag(getApplicationContext(), false);

        lib.notice.core.NoticeManager.init(getApplicationContext(), getPackageName());

        TestAdUtils.getInstance().initAd(this);
    }

    public final void openDrawLayout() {
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * 初始化Orc鉴权
     */
    private void initAccessTokenLicenseFile() {
        OCR.getInstance(getApplicationContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
            }

            @Override
            public void onError(OCRError error) {
            }
        }, "aip.license", MainActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A failure while tearing down the notice manager is printed instead of thrown, so
        // activity destruction still completes.
        try {
            lib.notice.core.NoticeManager.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key's result comes entirely from ExitUtils.handleBack. Other keys get the
            // default handling.
            return ExitUtils.handleBack(MainActivity.this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
