package cn.solsarex.android.common.ui.activity.toolbar;

import android.os.Bundle;

import cn.solsarex.android.common.ui.activity.ToolbarActivity;

/**
 * A toolbar screen that loads its content: sets the layout of onCreateContentResId(), then calls
 * onInit and onLoad(); call onLoad() again to reload.
 */
public abstract class ProgressActivity extends ToolbarActivity {

    protected abstract int onCreateContentResId();

    protected abstract void onInit(Bundle savedInstanceState);

    protected abstract void onLoad();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateContentResId());
        onInit(savedInstanceState);
        onLoad();
    }
}
