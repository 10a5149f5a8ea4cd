/*
 * Runs a two-way translation screen. Text comes from the clipboard, a speech dialog, a camera
 * activity, a separate input activity or a history row; it is shown in the input box and passed to
 * transText, which calls TranslateUtils and shows either the result or a retry panel. The
 * direction is kept in the changeLan flag and mirrored in two pairs of labels: the title labels
 * swap halfway through slide animations, and the speech labels copy them when the slides end.
 * Translation codes and speech locales are both read from the speech labels. New successful
 * results go into a database table, and the history list is reloaded after each insert or delete.
 * initView must run before initData and initClick, since both use the views and adapter it
 * assigns.
 */
package britedex.tiengviet.vietnamese.chinese.translator.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tbruyelle.rxpermissions3.RxPermissions;

import speech.tts.core.TtsListener;
import speech.tts.core.TtsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import m.xz.universal.base.BaseFragment;
import m.xz.universal.db.DbCallback;
import m.xz.universal.db.DbUtils;
import m.xz.universal.db.QueryCallback;
import m.xz.universal.db.TranslateBean;
import m.xz.universal.utils.ClipboardUtils;
import m.xz.universal.utils.DensityUtils;
import m.xz.universal.utils.ShareUtils;
import m.xz.universal.utils.SpUtils;
import m.xz.universal.utils.ToastUtils;

import britedex.tiengviet.vietnamese.chinese.translator.R;
import britedex.tiengviet.vietnamese.chinese.translator.activity.InputActivity;
import britedex.tiengviet.vietnamese.chinese.translator.activity.LargeTransResultActivity;
import britedex.tiengviet.vietnamese.chinese.translator.activity.MainActivity;
import britedex.tiengviet.vietnamese.chinese.translator.activity.TakePhotoActivity;
import britedex.tiengviet.vietnamese.chinese.translator.adapter.HistoryAdapter;
import britedex.tiengviet.vietnamese.chinese.translator.dialog.RateDialog;
import britedex.tiengviet.vietnamese.chinese.translator.dialog.SpeechDialog;
import britedex.tiengviet.vietnamese.chinese.translator.trans.TranslateUtils;
import britedex.tiengviet.vietnamese.chinese.translator.utils.TestAdUtils;

/**
 * Only MainActivity can host this fragment, because onAttach casts the context to it. The input
 * and output languages are read back from TextView text rather than kept in fields, so that view
 * text is part of the state.
 */
public class TranslateFragment extends BaseFragment {

    /**
     * A launched activity must return these result codes for its data to be used. onActivityResult
     * ignores any result whose code differs, even when the request code matches.
     */
    public static int INPUT_RESULT_CODE = 1002;
    public static int CAMERA_RESULT_CODE = 2002;

    /**
     * Paired with the result codes above: 1001 goes with 1002 for typed input, and 2001 goes with
     * 2002 for camera text.
     */
    private static int INPUT_REQUEST_CODE = 1001;
    private static int CAMERA_REQUEST_CODE = 2001;

    private RelativeLayout rlInputContainer;
    /**
     * The swap button and history clicks toggle this flag. When false, the next swap sets the
     * titles to first1_text3 for the origin and first1_text4 for the result; when true, it sets
     * them the other way round.
     */
    private boolean changeLan = false;
    /**
     * In-memory copy of the history table, newest first. insertResult checks it to skip originals
     * that are already saved, so it is only as current as the last queryHistory callback.
     */
    private List<TranslateBean> translateHistoryList;
    private TextView tvOrigLan;
    private TextView tvTransdLan;
    private TextView etInput;
    private LinearLayout llInput;
    private ImageView ivClipInput;
    private ImageView ivAudioInput;
    private ImageView ivCameraInput;
    private RelativeLayout rlContentTool;
    private ImageView ivClearContent;
    private LinearLayout llPlayAudio;
    private TextView tvSpeechOrigLan;
    private ImageView ivResultPlayState;
    private TextView tvSpeechResultLan;
    private TextView tvTransResult;
    private LinearLayout llTransResultParent;
    private ImageView ivCopyResult;
    private ImageView ivLargeResult;
    private ImageView ivShareResult;
    private ImageView ivChangeLan;
    private RecyclerView recyclerViewHistory;
    private String inputResult;
    private HistoryAdapter historyAdapter;
    private RxPermissions rxPermissions;
    private ImageView ivPlayAudioState;
    private ProgressBar progressBarPlay;
    private LinearLayout llTransFailed;
    private ImageView ivFailedRefresh;
    /**
     * Endless spin for the retry icon. It is built once in initView, and either translation
     * callback cancels it.
     */
    private RotateAnimation refreshAnim;
    private ProgressBar pbBarPlayResult;
    /**
     * Set in onAttach; ad loading does nothing while it is null.
     */
    private MainActivity parentActivity;
    private LinearLayout llResultSpeech;

    /**
     * TakePhotoActivity starts only after the camera permission is granted. Its text comes back
     * through onActivityResult under CAMERA_REQUEST_CODE.
     */
    private void onCameraPermissionResult(Boolean granted) {
        if (granted) {
            Intent intent = new Intent(getContext(), TakePhotoActivity.class);
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } else {
            ToastUtils.show(getContext(), getString(R.string.second_hint2));
        }
    }

    /**
     * Speaks the input text (index 0) once every permission asked for in onPlayAudioClick is
     * granted.
     */
    private void onOriginSpeechPermissionResult(Boolean granted) {
        if (granted) {
            playTextToSpeech(0);
        } else {
            ToastUtils.show(getContext(), getString(R.string.first1_hint1));
        }
    }

    /**
     * Flips the direction and starts three animations together. The new titles appear at the
     * midpoint of the slides, and the new translation starts only when the right-hand slide ends,
     * about 600 ms later.
     */
    private void onChangeLanClick(View v) {
        if (changeLan) {
            changeLan = false;
        } else {
            changeLan = true;
        }
        rotateAnim();
        leftViewToRightAnim();
        rightViewToLeftAnim();
    }

    /**
     * An empty or missing clipboard leaves the screen unchanged. Otherwise the text replaces the
     * input, the tool row replaces the input buttons, and a translation starts at once.
     */
    private void onPasteClick(View v) {
        String clipboard = ClipboardUtils.getText(getContext());
        if (TextUtils.isEmpty(clipboard)) {
            return;
        }
        etInput.setText(clipboard);
        inputResult = clipboard;
        rlContentTool.setVisibility(View.VISIBLE);
        llInput.setVisibility(View.GONE);
        transText(clipboard);
    }

    private void onResultSpeechClick(View v) {
        // RxPermissions emits one combined value, true only if every listed permission is granted;
        // that value decides whether the result text is played.
        rxPermissions.request("android.permission.ACCESS_NETWORK_STATE", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE")
                .subscribe(granted -> onResultPlayPermissionResult(granted));
    }

    private void onCopyResultClick(View v) {
        // Copies the trimmed result text, so leading and trailing spaces are dropped.
        ClipboardUtils.copyText(getContext(), tvTransResult.getText().toString().trim());
        ToastUtils.show(getContext(), getString(R.string.tran_hint6));
    }

    private void onLargeResultClick(View v) {
        Intent intent = new Intent(getContext(), LargeTransResultActivity.class);
        // LargeTransResultActivity gets the trimmed result text under the key transText.
        intent.putExtra("transText", tvTransResult.getText().toString().trim());
        startActivity(intent);
    }

    private void initTryAgainAnim() {
        // A full turn about the view's centre each second, repeating until cancelled. fillAfter
        // keeps the last frame when it stops.
        refreshAnim = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnim.setInterpolator(new LinearInterpolator());
        refreshAnim.setDuration(1 * 1000);
        refreshAnim.setRepeatCount(Animation.INFINITE);
        refreshAnim.setFillAfter(true);
    }

    /**
     * A duplicate is found only by an exact, case-sensitive match on the original text. The same
     * text already saved in the other direction is therefore not stored again. On a successful
     * insert the list is reloaded, which also refreshes the in-memory copy this check reads.
     */
    private void insertResult(final String origin, String result) {
        boolean isExist = false;
        for (TranslateBean translateBean : translateHistoryList) {
            if (origin.equals(translateBean.getStrOrigin())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            TranslateBean translateBean = new TranslateBean();
            translateBean.setStrOrigin(origin);
            translateBean.setStrResult(result);
            // A history click later compares this saved origin label with the current one to
            // decide whether to swap direction.
            translateBean.setOriginLan(tvSpeechOrigLan.getText().toString());
            DbUtils.insert(getContext(), translateBean, new DbCallback() {
                @Override
                public void onSuccess(String message) {
                    queryHistory();
                }

                @Override
                public void onMessage(String message) {

                }
            });
        }
    }

    private void onShareResultClick(View v) {
        ShareUtils.shareText(getContext(), tvTransResult.getText()
                .toString().trim());
    }

    /**
     * Slides the origin title 100 dp to the right and back over 600 ms: repeatCount 1 with REVERSE
     * plays the 300 ms slide once forward and once backward. It returns early when the view or the
     * context is gone.
     */
    private void leftViewToRightAnim() {
        if (tvOrigLan == null) {
            return;
        }
        //左到右
        if (getContext() == null) {
            return;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(0, DensityUtils.dp2px(getContext(), 100)
                , 0, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setRepeatCount(1);
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // tvSpeechOrigLan takes the new title only after the slide ends. From then on it
                // selects the input speech locale and the language saved with history rows.
                tvSpeechOrigLan.setText(tvOrigLan.getText().toString());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Fires at the turnaround, while the title is furthest right, so the text change
                // happens mid-motion. Example: if changeLan has just become true, the origin title
                // becomes first1_text4.
                if (changeLan) {
                    tvOrigLan.setText(getString(R.string.first1_text4));
                } else {
                    tvOrigLan.setText(getString(R.string.first1_text3));
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        if (null != tvOrigLan) {
            tvOrigLan.startAnimation(translateAnimation);
        }
    }

    /**
     * The counter is read, then stored plus one, and an ad loads when the old value is odd. Counts
     * 0, 1, 2, 3 give no ad, ad, no ad, ad, so one ad per two completed playbacks. The counter
     * grows even when ads are removed, because that check comes after the increment.
     */
    private void loadSpeechAd() {
        if (parentActivity == null) {
            return;
        }
        int playVoiceNum = SpUtils.getPlayVoiceNum(getContext());
        SpUtils.setPlayVoiceNum(getContext(), playVoiceNum + 1);
        if (playVoiceNum % 2 != 0) {
            if (SpUtils.isAdRemoved(getContext())) {
                return;
            }
            TestAdUtils.getInstance().loadAd(parentActivity);
        }
    }

    /**
     * Uses the same one-in-two rule as loadSpeechAd, with its own counter. Here the removed-ads
     * check comes first, so the counter stops growing once ads are removed. Both failed and
     * successful translations call it.
     */
    private void loadTransAd() {
        if (parentActivity == null) {
            return;
        }
        if (SpUtils.isAdRemoved(getContext())) {
            return;
        }
        int transNum = SpUtils.getTransNum(getContext());
        SpUtils.setTransNum(getContext(), transNum + 1);
        if (transNum % 2 != 0) {
            TestAdUtils.getInstance().loadAd(parentActivity);
        }
    }

    private void onAudioInputClick(View v) {
        // The speech dialog opens only with the record-audio permission; denial shows a toast.
        rxPermissions.request("android.permission.RECORD_AUDIO").subscribe(granted -> onSpeechPermissionResult(granted));
    }

    private void onCameraInputClick(View v) {
        rxPermissions.request("android.permission.CAMERA").subscribe(granted -> onCameraPermissionResult(granted));
    }

    /**
     * Index 0 speaks the trimmed input, with the locale chosen by tvSpeechOrigLan. Any other index
     * speaks the untrimmed result, with the locale chosen by tvSpeechResultLan. Only the label
     * first1_text3 selects vi-VN; any other label text selects Locale.CHINA.
     */
    private void playTextToSpeech(int index) {
        try {
            if (index == 0) {
                progressBarPlay.setVisibility(View.VISIBLE);
                if (getString(R.string.first1_text3).equals(tvSpeechOrigLan.getText().toString())) {
                    TtsManager.getInstance().setLanguage(Locale.forLanguageTag("vi-VN"));
                } else {
                    TtsManager.getInstance().setLanguage(Locale.CHINA);
                }
                // The spinner stays visible until onStart or onError. onCompleted only restores
                // the play icon and counts toward the speech ad.
                TtsManager.getInstance().speak(etInput.getText().toString().trim(), new TtsListener() {
                    @Override
                    public void onCompleted() {
                        ivPlayAudioState.setImageDrawable(getResources().getDrawable(R.mipmap.voice_play));
                        loadSpeechAd();
                    }

                    @Override
                    public void onStart() {
                        ivPlayAudioState.setImageDrawable(getResources().getDrawable(R.mipmap.iv_collect_playing));
                        progressBarPlay.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        ivPlayAudioState.setImageDrawable(getResources().getDrawable(R.mipmap.voice_play));
                        progressBarPlay.setVisibility(View.GONE);
                    }
                });
            } else {
                // Result playback has its own spinner and icon, and it sets the icon as a
                // background rather than as the image.
                pbBarPlayResult.setVisibility(View.VISIBLE);
                if (getString(R.string.first1_text3).equals(tvSpeechResultLan.getText().toString())) {
                    TtsManager.getInstance().setLanguage(Locale.forLanguageTag("vi-VN"));
                } else {
                    TtsManager.getInstance().setLanguage(Locale.CHINA);
                }
                TtsManager.getInstance().speak(tvTransResult.getText().toString(), new TtsListener() {
                    @Override
                    public void onCompleted() {
                        ivResultPlayState.setBackground(getResources().getDrawable(R.mipmap.trans_result_voice));
                        loadSpeechAd();
                    }

                    @Override
                    public void onStart() {
                        ivResultPlayState.setBackground(getResources().getDrawable(R.mipmap.tran_esult_playing));
                        pbBarPlayResult.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        ivResultPlayState.setBackground(getResources().getDrawable(R.mipmap.trans_result_voice));
                        pbBarPlayResult.setVisibility(View.GONE);
                    }
                });
            }
        } catch (IllegalStateException e) {
            // The TTS engine is set up only here, after an IllegalStateException. The tap that hit
            // it plays nothing and its spinner is hidden again; a later tap speaks.
            (index == 0 ? progressBarPlay : pbBarPlayResult).setVisibility(View.GONE);
            TtsManager.init(getContext(), getContext().getPackageName());
        }
    }

    /**
     * Resets the input area to its empty layout. The history list and stored rows are untouched.
     */
    private void onClearContentClick(View v) {
        etInput.setText("");
        tvTransResult.setText("");
        rlContentTool.setVisibility(View.GONE);
        llInput.setVisibility(View.VISIBLE);
        llTransResultParent.setVisibility(View.GONE);
    }

    private void queryHistory() {
        // The list is created here before the asynchronous query returns, so after initView has
        // run, insertResult always has a list to scan.
        if (translateHistoryList == null) {
            translateHistoryList = new ArrayList<>();
        }
        // Rows come back newest first by id. A null result leaves both the list and the adapter
        // untouched; an empty one clears both.
        DbUtils.query(getContext(), "select *from translate order by id desc", null, TranslateBean.class, new QueryCallback() {
            @Override
            public void onSuccess(List data) {
                if (data != null) {
                    if (data.size() > 0) {
                        translateHistoryList.clear();
                        translateHistoryList.addAll(data);
                        historyAdapter.setDataList(data);
                    } else {
                        translateHistoryList.clear();
                        historyAdapter.setDataList(translateHistoryList);
                    }
                }
            }

            @Override
            public void onMessage(String message) {

            }
        });
    }

    /**
     * Mirror of leftViewToRightAnim for the result title, sliding 100 dp to the left and back over
     * 600 ms.
     */
    private void rightViewToLeftAnim() {
        if (tvTransdLan == null) {
            return;
        }

        //右到左
        if (getContext() == null) {
            return;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -DensityUtils.dp2px(getContext(), 100),
                0, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setRepeatCount(1);
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Order matters here: the speech result label must hold the new title before
                // transText runs, because transText derives both language codes from it. This
                // translates the current input again; an empty input does nothing.
                tvSpeechResultLan.setText(tvTransdLan.getText().toString());
                String trim = etInput.getText().toString().trim();
                //在翻译...
                transText(trim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // The reverse of the origin title: when changeLan is true, the result title
                // becomes first1_text3.
                if (changeLan) {
                    tvTransdLan.setText(getString(R.string.first1_text3));
                } else {
                    tvTransdLan.setText(getString(R.string.first1_text4));
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        if (null != tvTransdLan) {
            tvTransdLan.startAnimation(translateAnimation);
        }
    }

    private void rotateAnim() {
        // A half turn of the swap icon, held at 180 degrees by fillAfter. Each call starts again
        // from 0, so every tap plays the same half turn.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(300);//设置动画持续周期
        rotateAnimation.setRepeatCount(0);//设置重复次数
        rotateAnimation.setFillAfter(true);
        ivChangeLan.startAnimation(rotateAnimation);
    }

    private void onPlayAudioClick(View v) {
        // Asks for the same permission set as the result button, but the grant speaks the input
        // text.
        rxPermissions.request("android.permission.ACCESS_NETWORK_STATE", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CHANGE_WIFI_STATE")
                .subscribe(granted -> onOriginSpeechPermissionResult(granted));
    }

    /**
     * Blank text is ignored. Both codes depend only on tvSpeechResultLan: first1_text4 gives
     * source vie and target zh, first1_text3 gives source zh and target vie, and any other text
     * gives zh for both. The result panel is shown before the request returns, so the previous
     * result stays visible until a callback arrives.
     */
    private void transText(String trans) {
        if (TextUtils.isEmpty(trans)) {
            return;
        }
        llTransResultParent.setVisibility(View.VISIBLE);
        new TranslateUtils().translateText((AppCompatActivity) getActivity(), tvSpeechResultLan.getText().toString().equals
                        (getString(R.string.first1_text4)) ? "vie" :
                        "zh"
                , tvSpeechResultLan.getText().toString().equals(getString(R.string.first1_text3)) ?
                        "vie" : "zh", trans, new TranslateUtils.TranslateResponse() {
            @Override
            public void onError(String message) {
                // A failure clears the result, shows the retry panel and stops its spinner.
                llTransFailed.setVisibility(View.VISIBLE);
                tvTransResult.setText("");
                if (refreshAnim != null) {
                    refreshAnim.cancel();
                }
                loadTransAd();
            }

            @Override
            public void onSuccess(String message) {
                // A success hides the retry panel, shows and saves the result, and opens the rate
                // dialog after every success until SpUtils reports the app as rated.
                llTransFailed.setVisibility(View.GONE);
                if (refreshAnim != null) {
                    refreshAnim.cancel();
                }
                tvTransResult.setText(message);
                // The saved original is the text that was sent, so later duplicate checks compare
                // against the request text.
                insertResult(trans, message);
                if (!SpUtils.isRated(getContext())) {
                    RateDialog rateDialog = new RateDialog();
                    rateDialog.show(getChildFragmentManager());
                }
                loadTransAd();
            }
        });
    }

    private void onResultPlayPermissionResult(Boolean granted) {
        if (granted) {
            playTextToSpeech(1);
        } else {
            ToastUtils.show(getContext(), getString(R.string.first1_hint1));
        }
    }

    /**
     * The speech dialog calls this with the recognised text; empty text leaves the screen as it
     * was.
     */
    private void applySpeechText(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        etInput.setText(content);
        rlContentTool.setVisibility(View.VISIBLE);
        llInput.setVisibility(View.GONE);
        transText(content);
    }

    private void onSpeechPermissionResult(Boolean granted) {
        if (granted) {
            SpeechDialog speechDialog = new SpeechDialog();
            // The dialog title takes the current origin label, so recognition follows the chosen
            // direction.
            speechDialog.setTitleLan(tvSpeechOrigLan.getText().toString());
            speechDialog.show(getChildFragmentManager(), "speech");
            speechDialog.setOnAsrListener(content -> applySpeechText(content));
        } else {
            ToastUtils.show(getContext(), getString(R.string.second_hint2));
        }
    }

    @Override
    protected void initClick() {
        ivChangeLan.setOnClickListener(v -> onChangeLanClick(v));
        ivClipInput.setOnClickListener(v -> onPasteClick(v));
        ivAudioInput.setOnClickListener(v -> onAudioInputClick(v));
        ivCameraInput.setOnClickListener(v -> onCameraInputClick(v));
        // Moves focus to the container, then opens InputActivity with the current text and a
        // shared-element transition named input_content. The edited text returns under
        // INPUT_REQUEST_CODE.
        etInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlInputContainer.setFocusable(true);
                rlInputContainer.requestFocus();
                Intent intent = new Intent(getContext(), InputActivity.class);
                intent.putExtra("input_content", etInput.getText().toString().trim());
                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(getActivity(), etInput, "input_content");
                startActivityForResult(intent, INPUT_REQUEST_CODE, optionsCompat
                        .toBundle());
            }
        });
        ivClearContent.setOnClickListener(v -> onClearContentClick(v));
        llPlayAudio.setOnClickListener(v -> onPlayAudioClick(v));
        llResultSpeech.setOnClickListener(v -> onResultSpeechClick(v));
        ivCopyResult.setOnClickListener(v -> onCopyResultClick(v));
        ivLargeResult.setOnClickListener(v -> onLargeResultClick(v));
        ivShareResult.setOnClickListener(v -> onShareResultClick(v));
        llTransFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry does nothing unless the spin animation exists. It translates the current
                // input again, and either callback stops the spin.
                if (refreshAnim != null) {
                    ivFailedRefresh.startAnimation(refreshAnim);//开始动画
                    //在翻译...
                    String trim = etInput.getText().toString().trim();
                    transText(trim);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Copies the titles into the speech labels, so the first translation and playback use the
        // direction shown on screen.
        tvSpeechOrigLan.setText(tvOrigLan.getText().toString());
        tvSpeechResultLan.setText(tvTransdLan.getText().toString());
        historyAdapter.setOnItemClickListener(new HistoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(TranslateBean translateBean) {
                // Rows without a saved origin language are ignored.
                if (TextUtils.isEmpty(translateBean.getOriginLan())) {
                    return;
                }
                // Shows the saved result without sending a new request. If the saved origin
                // differs from the current one, the swap below also translates the input again
                // when its animation ends.
                inputResult = translateBean.getStrOrigin();
                etInput.setText(inputResult);
                rlContentTool.setVisibility(View.VISIBLE);
                llInput.setVisibility(View.GONE);
                llTransResultParent.setVisibility(View.VISIBLE);
                tvTransResult.setText(translateBean.getStrResult());

                // Example: the current origin label is first1_text3 and the row was saved with
                // first1_text4. The labels differ, so changeLan toggles and the titles swap to
                // match the row's direction.
                if (!tvSpeechOrigLan.getText().toString().equals(translateBean.getOriginLan())) {
                    if (changeLan) {
                        changeLan = false;
                    } else {
                        changeLan = true;
                    }
                    rotateAnim();
                    leftViewToRightAnim();
                    rightViewToLeftAnim();
                }
            }

            @Override
            public void onItemLongClick(TranslateBean translateBean) {
                // Deletes the row by its id, then reloads; the in-memory list changes only when
                // that reload returns.
                DbUtils.delete(getContext(), "translate", "id", new String[]{String.valueOf(translateBean.getId())},
                        new DbCallback() {
                            @Override
                            public void onSuccess(String message) {
                                queryHistory();
                            }

                            @Override
                            public void onMessage(String message) {

                            }
                        });
            }
        });
    }

    @Override
    protected void initView(View root) {
        rlInputContainer = root.findViewById(R.id.rl_layout_container);

        tvOrigLan = root.findViewById(R.id.tv_title_sel_origin_lan);
        tvTransdLan = root.findViewById(R.id.tv_title_sel_result_lan);
        ivChangeLan = root.findViewById(R.id.iv_main_trans_change);
        etInput = root.findViewById(R.id.et_trans_input);

        llInput = root.findViewById(R.id.ll_content_input);
        ivClipInput = root.findViewById(R.id.iv_clip_input);
        ivAudioInput = root.findViewById(R.id.iv_audio_input);
        ivCameraInput = root.findViewById(R.id.iv_camera_input);

        rlContentTool = root.findViewById(R.id.rl_content_tool);
        ivClearContent = root.findViewById(R.id.iv_clear_content);

        progressBarPlay = root.findViewById(R.id.progressbar_play_audio); // 播放等待
        pbBarPlayResult = root.findViewById(R.id.progressbar_play_result_audio);
        ivPlayAudioState = root.findViewById(R.id.iv_play_audio_state); // 播放声音
        llPlayAudio = root.findViewById(R.id.ll_play_audio);//播放输入
        tvSpeechOrigLan = root.findViewById(R.id.tv_speech_orig_lan);

        //播放结果
        llResultSpeech = root.findViewById(R.id.ll_play_audio_result_parent);
        ivResultPlayState = root.findViewById(R.id.iv_play_audio_result_state);
        tvSpeechResultLan = root.findViewById(R.id.tv_speech_result_lan);

        tvTransResult = root.findViewById(R.id.tv_trans_result);
        llTransResultParent = root.findViewById(R.id.ll_result_parent);

        ivCopyResult = root.findViewById(R.id.iv_copy_result_content);
        ivLargeResult = root.findViewById(R.id.iv_fill_result_content);
        ivShareResult = root.findViewById(R.id.iv_share_result_content);

        recyclerViewHistory = root.findViewById(R.id.recyclerview_history);
        llTransFailed = root.findViewById(R.id.ll_trans_failed);
        ivFailedRefresh = root.findViewById(R.id.iv_failed_refresh);
        recyclerViewHistory.setLayoutManager(new LinearLayoutManager(getContext()));
        historyAdapter = new HistoryAdapter(getContext());
        recyclerViewHistory.setAdapter(historyAdapter);

        // historyAdapter must exist before queryHistory runs, because the query callback writes
        // into it.
        rxPermissions = new RxPermissions(this);
        queryHistory();
        // Built here so the retry panel can spin; without it, taps on the retry panel are ignored.
        initTryAgainAnim();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early when a result has no data or the views are not yet bound.
        if (data == null) {
            return;
        }
        if (etInput == null) {
            return;
        }
        if (rlContentTool == null) {
            return;
        }
        if (llInput == null) {
            return;
        }
        if (requestCode == INPUT_REQUEST_CODE && resultCode == INPUT_RESULT_CODE) {
            // Typed text comes back under trans_content; empty text leaves the screen as it was.
            String inputContent = data.getStringExtra("trans_content");
            if (TextUtils.isEmpty(inputContent)) {
                return;
            }
            inputResult = inputContent;
            etInput.setText(inputContent);

            if (!TextUtils.isEmpty(inputContent)) {
                rlContentTool.setVisibility(View.VISIBLE);
                llInput.setVisibility(View.GONE);
            } else {
                llTransResultParent.setVisibility(View.GONE);
                rlContentTool.setVisibility(View.GONE);
                llInput.setVisibility(View.VISIBLE);
            }
            transText(inputContent);
        } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == CAMERA_RESULT_CODE) {
            // Camera text comes back under camera_content and follows the same path as pasted
            // text.
            String cameraContent = data.getStringExtra("camera_content");
            if (TextUtils.isEmpty(cameraContent)) {
                return;
            }
            inputResult = cameraContent;
            etInput.setText(cameraContent);
            rlContentTool.setVisibility(View.VISIBLE);
            llInput.setVisibility(View.GONE);
            transText(cameraContent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is MainActivity.
        parentActivity = (MainActivity) context;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_translate;
    }
}
