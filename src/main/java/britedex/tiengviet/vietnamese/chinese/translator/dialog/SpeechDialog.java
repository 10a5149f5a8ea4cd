/*
 * Runs a hold-to-talk dialog for single-sentence speech recognition. setTitleLan must run before
 * initData; an empty language leaves no recognizer. Pressing the button starts the wave animation
 * and recording, picking a Chinese or English engine from the language name; releasing stops both.
 * When a result arrives the dialog closes, the JSON is parsed into OneSpeedResultBean, and the
 * recognized sentence goes to the AsrResultListener.
 */
package britedex.tiengviet.vietnamese.chinese.translator.dialog;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import jaygoo.widget.wlv.WaveLineView;

import m.xz.universal.base.BaseDialog;
import m.xz.universal.utils.ScreenUtils;

import britedex.tiengviet.vietnamese.chinese.translator.R;
import britedex.tiengviet.vietnamese.chinese.translator.bean.OneSpeedResultBean;
import britedex.tiengviet.vietnamese.chinese.translator.extend.MyQCloudOneSentenceRecognizer;
import britedex.tiengviet.vietnamese.chinese.translator.extend.MyQCloudOneSentenceRecognizerListener;

public class SpeechDialog extends BaseDialog {

    private RelativeLayout rlStartSpeech;
    private TextView tvTitle;
    private WaveLineView waveLineView;

    private MyQCloudOneSentenceRecognizer recognizer;

    /**
     * Display name of the spoken language, set through setTitleLan; it also chooses the
     * recognition engine.
     */
    private String lanType;

    private final static String appid = "YOUR_APP_ID";
    private final static String secretId = "YOUR_SECRET_ID";
    private final static String secretKey = "YOUR_SECRET_KEY";
    private AsrResultListener asrResultListener;

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_speech;
    }

    @Override
    protected void initData() {
        // With no language set, initData returns before the recognizer is made, so the touch
        // handler only animates and changes the title.
        if(TextUtils.isEmpty(lanType)) return;
        String text = String.format(getString(R.string.speechdialog_text2),lanType);
        tvTitle.setText(text);

        // Created only here, so recognizer stays null for an empty language, and every later use
        // checks it first.
        recognizer = new MyQCloudOneSentenceRecognizer(getActivity(), appid, secretId, secretKey);
        recognizer.setCallback(new MyQCloudOneSentenceRecognizerListener() {

            @Override
            public void didStartRecord() {
                Log.e("aaa","1111");
            }

            @Override
            public void didStopRecord() {
                Log.e("aaa","2222");
            }

            @Override
            public void recognizeResult(MyQCloudOneSentenceRecognizer result, String text, Exception exception) {
                // The dialog closes before any parsing, so it closes even when the text is
                // unreadable or no listener is set; the exception argument is not read.
                dismissAllowingStateLoss();
                if(asrResultListener != null){
                    try {
                        // Gson returns null for null text, which the check below treats like a
                        // missing Response. Malformed JSON throws and is caught below.
                        OneSpeedResultBean oneSpeedResultBean = new Gson().fromJson(text,OneSpeedResultBean.class);
                        if(oneSpeedResultBean == null || oneSpeedResultBean.getResponse() == null){
                            return;
                        }
                        asrResultListener.result(oneSpeedResultBean.getResponse().getResult());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void initView(View view) {
        waveLineView = view.findViewById(R.id.waveLineView);
        tvTitle = view.findViewById(R.id.tv_speech_dialog_title);
        rlStartSpeech = view.findViewById(R.id.rl_start_speed);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Always releases the wave view; it unbinds the audio service only if initData created a
        // recognizer.
        waveLineView.release();

        if(recognizer != null) recognizer.unBindAudioAudioService();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the animation on pause so it does not keep running while hidden; onResume restores
        // the view but does not restart the animation.
        waveLineView.stopAnim();
        waveLineView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        waveLineView.onResume();
    }

    @Override
    protected void setListener() {
        // Press to start recording and recognition, release to stop
        rlStartSpeech.setOnTouchListener((view, motionEvent) -> {
            // Returning true for ACTION_DOWN makes the view keep receiving this gesture, which is
            // what lets the ACTION_UP branch run.
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                waveLineView.startAnim();
                String text = String.format(getString(R.string.speechdialog_text1),lanType);
                tvTitle.setText(text);
                if(recognizer != null) {
                    try{
                        // The engine is 16k_zh only when lanType equals the lan_dialog_1_1 string;
                        // any other language gets 16k_en.
                        recognizer.setDefaultParams(0,0,0,1,
                                getString(R.string.lan_dialog_1_1).equals(lanType) ? "16k_zh" : "16k_en");
                        recognizer.recognizeWithRecorder();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                waveLineView.stopAnim();
                String text = String.format(getString(R.string.speechdialog_text2),lanType);
                tvTitle.setText(text);
                // Stopping the recording ends capture; the result then comes back through
                // recognizeResult.
                if(recognizer != null) {
                    recognizer.stopRecognizeWithRecorder();
                }
            }
            return true;
        });
    }

    /**
     * Must be set before a result arrives; when it is null, results are dropped after the dialog
     * closes.
     */
    public void setOnAsrListener(AsrResultListener listener){
        asrResultListener = listener;
    }


    @Override
    public void onStart() {
        super.onStart();
        if (mWindow != null && mActivity != null) {
            mWindow.setGravity(Gravity.CENTER);
            mWindow.setWindowAnimations(R.style.BottomAnimation);
            mWindow.setBackgroundDrawable(mActivity.getDrawable(R.color.transparent));
            // Width is 85% of screen width and height is 60% of screen width, so a 1080 px screen
            // gives 918 by 648.
            mWindow.setLayout((int) (ScreenUtils.getScreenWidth(mActivity) * 0.85), (int) (ScreenUtils.getScreenWidth(mActivity) * 0.6));
        }
    }

    /**
     * Must be called before initData; otherwise the title is left unset and no recognizer is
     * created.
     */
    public void setTitleLan(String lan){
        lanType = lan;
    }

    /**
     * Receives the Response.Result string, which may be null if the JSON has no Result key.
     */
    public interface AsrResultListener{
        void result(String text);
    }
}
