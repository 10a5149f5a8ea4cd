/*
 * A DialogFragment template in which subclasses supply a layout id and three setup hooks. The
 * hooks run in a fixed order each time the view is created, and onStart then fills mActivity and
 * mWindow.
 */
package m.xz.universal.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * Inflates the subclass's layout, then runs initView, initData and setListener. mWindow and
 * mActivity are set before a subclass's onStart body runs.
 */
public abstract class BaseDialog extends DialogFragment {

    /**
     * Null until onStart has run, and null when the fragment has no dialog.
     */
    protected Window mWindow;
    protected Activity mActivity;

    protected abstract int setLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void setListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment attaches the returned view
        // itself.
        View view = inflater.inflate(setLayoutId(), container, false);
        // initView runs before initData and setListener, so views looked up here are ready for
        // both. mWindow and mActivity are still null at this point.
        initView(view);
        initData();
        setListener();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity = getActivity();
        // Read again on every start. getDialog returns null when the fragment is shown without a
        // dialog.
        mWindow = getDialog() == null ? null : getDialog().getWindow();
    }
}
