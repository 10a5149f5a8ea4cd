/*
 * Each tap on a speak button asks for microphone permission, opens a SpeechDialog and sends every
 * sentence it recognises to TranslateUtils with the chosen source and target codes. A successful
 * translation is appended to results, which the inline adapter reads directly, and only the new
 * row is announced to the RecyclerView. The list is written to the instance state bundle and read
 * back in onCreate, so rows survive recreation. initData and initClick use the views and
 * rxPermissions that initView sets, so they must run after it.
 */
package app.voice.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.ArrayList;

import m.xz.universal.base.BaseFragment;
import m.xz.universal.utils.ToastUtils;

import britedex.tiengviet.vietnamese.chinese.translator.R;
import britedex.tiengviet.vietnamese.chinese.translator.bean.AsrResultBean;
import britedex.tiengviet.vietnamese.chinese.translator.dialog.SpeechDialog;
import britedex.tiengviet.vietnamese.chinese.translator.trans.TranslateUtils;

/**
 * The voice tab: speak Vietnamese or Chinese, and each recognised sentence is listed with its
 * translation into the other language.
 */
public class TranslateFragment2 extends BaseFragment {

    /**
     * Bundle key under which results is saved and restored.
     */
    private static final String KEY_RESULTS = "asr_results";

    /**
     * Rows in the order they were added. The adapter reads this list directly, so it must change
     * only on the UI thread and always together with a notify call.
     */
    private ArrayList<AsrResultBean> results = new ArrayList<>();
    private RecyclerView recyclerView;
    private View btnSpeakVi;
    private View btnSpeakZh;
    private RxPermissions rxPermissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Replaces the empty list with the saved one. This runs before the fragment's view
            // exists, so the adapter later binds the restored rows.
            results = savedInstanceState.getParcelableArrayList(KEY_RESULTS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves every row so that a recreated fragment can restore them in onCreate.
        outState.putParcelableArrayList(KEY_RESULTS, results);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_voice;
    }

    @Override
    protected void initView(View root) {
        recyclerView = root.findViewById(R.id.recyclerview_asr);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        btnSpeakVi = root.findViewById(R.id.btn_speak_vi);
        btnSpeakZh = root.findViewById(R.id.btn_speak_zh);
        rxPermissions = new RxPermissions(this);
    }

    @Override
    protected void initData() {
        // Binding reads results by position, so the adapter always shows the current list and
        // never a copy. Rows use the same layout as the history list.
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_history, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                AsrResultBean bean = results.get(position);
                ((TextView) holder.itemView.findViewById(R.id.tv_item_origin)).setText(bean.getOrigText());
                ((TextView) holder.itemView.findViewById(R.id.tv_item_result)).setText(bean.getTransText());
            }

            @Override
            public int getItemCount() {
                return results.size();
            }
        });
    }

    @Override
    protected void initClick() {
        // The Vietnamese button sends "vie" as the source and "zh" as the target, and the Chinese
        // button does the reverse. The string resource only sets the dialog title.
        btnSpeakVi.setOnClickListener(v ->
                speak(getString(R.string.first1_text3), "vie", "zh"));
        btnSpeakZh.setOnClickListener(v ->
                speak(getString(R.string.first1_text4), "zh", "vie"));
    }

    /**
     * lan only titles the dialog. The listener captures from and to, and they reach translate
     * unchanged for each sentence the dialog reports.
     */
    private void speak(String lan, String from, String to) {
        // Permission is requested again on every tap. If it is denied, only a toast is shown and
        // no dialog opens.
        rxPermissions.request("android.permission.RECORD_AUDIO").subscribe(granted -> {
            if (!granted) {
                ToastUtils.show(getContext(), getString(R.string.second_hint2));
                return;
            }
            SpeechDialog speechDialog = new SpeechDialog();
            speechDialog.setTitleLan(lan);
            speechDialog.show(getChildFragmentManager(), "speech");
            // Each text the dialog delivers starts one translation request with this tap's
            // language pair.
            speechDialog.setOnAsrListener(text -> translate(text, from, to));
        });
    }

    private void translate(String text, String from, String to) {
        // Null or empty recognition results are dropped, and no request is made for them.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The host activity is cast to AppCompatActivity because TranslateUtils posts its answer
        // through that activity onto the UI thread.
        new TranslateUtils().translateText((AppCompatActivity) getActivity(), from, to, text,
                new TranslateUtils.TranslateResponse() {
                    @Override
                    public void onSuccess(String message) {
                        // Both callbacks run on the UI thread, so the add and the notify below
                        // keep the list and the adapter in step. For example, with two rows
                        // already shown the new pair lands at index 2 and notifyItemInserted(2) is
                        // called.
                        results.add(new AsrResultBean(text, message));
                        recyclerView.getAdapter().notifyItemInserted(results.size() - 1);
                    }

                    @Override
                    public void onError(String message) {
                        // Shows the error text from TranslateUtils, such as the service's error
                        // code and message.
                        ToastUtils.show(getContext(), message);
                    }
                });
    }
}
