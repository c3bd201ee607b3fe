package cn.solsarex.android.common.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.solsarex.android.common.R;
import cn.solsarex.android.common.ui.view.Toolbar;

/**
 * An activity whose content sits under the base Toolbar: setContentView puts the given layout
 * into base_activity_toolbar below the toolbar. The toolbar shows the title given to
 * setToolbarTitle, or a view of the screen's own given to setToolbarContainer (which then brings
 * its own back button); its navigation button goes back.
 */
public class ToolbarActivity extends BaseActivity {
    private Toolbar mToolbar;
    private CharSequence mToolbarTitle;
    private View mToolbarContainer;

    @Override
    public void setContentView(int layoutResID) {
        FrameLayout content = wrap();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    @Override
    public void setContentView(View view) {
        wrap().addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        wrap().addView(view, params);
    }

    /** Sets the base layout as the window's content and returns the frame for the screen's own. */
    private FrameLayout wrap() {
        super.setContentView(R.layout.base_activity_toolbar);
        mToolbar = findViewById(R.id.base_toolbar);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        if (mToolbarContainer != null) {
            applyToolbarContainer();
        } else if (mToolbarTitle != null) {
            mToolbar.setTitle(mToolbarTitle);
        }
        return findViewById(R.id.base_content);
    }

    public CharSequence getToolbarTitle() {
        return mToolbarTitle;
    }

    public void setToolbarTitle(CharSequence title) {
        mToolbarTitle = title;
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    public View getToolbarContainer() {
        return mToolbarContainer;
    }

    /** Replaces the title with the view; the view brings its own back button. */
    public void setToolbarContainer(View view) {
        mToolbarContainer = view;
        if (mToolbar != null) {
            applyToolbarContainer();
        }
    }

    private void applyToolbarContainer() {
        mToolbar.setNavigationIcon(null);
        mToolbar.setToolbarContainer(mToolbarContainer);
    }
}
