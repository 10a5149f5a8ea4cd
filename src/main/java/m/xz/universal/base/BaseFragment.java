/*
 * Base for fragments that supply a layout resource id and three setup hooks. onCreateView inflates
 * the layout and hands the root to the hooks before returning it to the fragment system.
 */
package m.xz.universal.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Inflates the subclass's layout, then runs initView, initData and initClick in that order.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int initLayoutId();

    protected abstract void initView(View root);

    protected abstract void initData();

    protected abstract void initClick();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the hooks therefore see a view with no parent yet.
        View root = inflater.inflate(initLayoutId(), container, false);
        initView(root);
        initData();
        initClick();
        return root;
    }
}
