package cn.solsarex.android.common.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that loads its content: its view is the layout of onCreateContentResId(); once it is
 * made, onInit then onLoad() run. onLoad() is public so that the host can reload it.
 */
public abstract class ProgressFragment extends BaseFragment {

    protected abstract int onCreateContentResId();

    protected abstract void onInit(View view, Bundle savedInstanceState);

    public abstract void onLoad();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(onCreateContentResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInit(view, savedInstanceState);
        onLoad();
    }
}
