/*
 * Extends the AppCompat toolbar so that its content is an inflated container layout holding a
 * title TextView, given the theme's actionBarSize as its height and centred. Every constructor
 * ends in the three-argument one, which runs init() after the superclass has applied the style, so
 * the background from XML or style can be read when choosing icon colours. A solid white
 * background gets dark back and overflow icons and a dark title; any other solid colour gets a
 * white back icon. Titles go only to the custom TextView, and setToolbarContainer swaps the
 * container's children for a caller's view.
 */
package cn.solsarex.android.common.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.core.content.ContextCompat;

public class Toolbar extends androidx.appcompat.widget.Toolbar {
    private final String TAG = getClass().getSimpleName();

    // The view that contain the contents of toolbar.
    private RelativeLayout toolbarContainer;
    private TextView toolbarTitle;

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public Toolbar(Context context) {
        // Passes a null attribute set, which the two-argument constructor pairs with the default
        // toolbarStyle attribute.
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    private void init() {


        // Add the custom toolbar_container layout to Toolbar
        View view = View.inflate(getContext(), cn.solsarex.android.common.R.layout.toolbar_container, null);
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(cn.solsarex.android.common.R.attr.actionBarSize, typedValue, true);
        // getDimension converts the theme value to pixels for this display, and the cast
        // truncates, so 56dp at density 2.75 gives 154.
        int value = (int) typedValue.getDimension(getResources().getDisplayMetrics());
        // These are the toolbar's own layout params, which support gravity: width wraps the
        // content and height is the resolved action bar size.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, value);
        layoutParams.gravity = Gravity.CENTER;
        addView(view, layoutParams);

        toolbarContainer = view.findViewById(cn.solsarex.android.common.R.id.toolbar_container);
        toolbarTitle = view.findViewById(cn.solsarex.android.common.R.id.toolbar_title);


        //返回按键颜色
        if (getBackground() != null && getBackground() instanceof ColorDrawable) {
            // The comparison is exact against opaque white, so an off-white colour takes the else
            // branch and gets the white back icon.
            if (((ColorDrawable) getBackground()).getColor() == Color.WHITE) {

                int tvColor = ContextCompat.getColor(getContext(), cn.solsarex.android.common.R.color.color_text_dark);
                //修改返回按钮的颜色
                setNavigationIcon(cn.solsarex.android.common.R.mipmap.ic_back_black);
                if (getNavigationIcon() != null) {
                    // mutate() gives this toolbar its own drawable state, so the tint does not
                    // spread to other users of the same icon resource.
                    getNavigationIcon().mutate().setColorFilter(tvColor, PorterDuff.Mode.SRC_IN);
                }
                //修改右边overflow的icon
                TypedValue elevation = new TypedValue();
                getContext().getTheme().resolveAttribute(cn.solsarex.android.common.R.attr.actionBarElevation, elevation, true);
                float e = elevation.getDimension(getResources().getDisplayMetrics());
                //将图片转换成Drawable
                Drawable overflowIcon = ContextCompat.getDrawable(getContext(), cn.solsarex.android.common.R.drawable.ic_more_vert_black_24dp);
                setOverflowIcon(overflowIcon);

                if (getOverflowIcon() != null) {
                    // Mutated for the same reason as the navigation icon, so other users of this
                    // overflow drawable keep their colour.
                    getOverflowIcon().mutate().setColorFilter(tvColor, PorterDuff.Mode.SRC_IN);
                }

                //修改标题颜色
                if (toolbarTitle != null) {
                    toolbarTitle.setTextColor(tvColor);
                }

            } else {
                setNavigationIcon(cn.solsarex.android.common.R.mipmap.ic_back_white);
            }
        }
    }

    /**
     * Use toolbar title resource ID to set the toolbar title
     *
     * @param resId resource ID of toolbar title
     */
    @Override
    public void setTitle(int resId) {
        // Resolves the string and delegates, so both overloads end at the custom title view.
        setTitle(getContext().getString(resId));
    }


    /**
     * Set toolbar_container title
     *
     * @param title the title
     */
    @Override
    public void setTitle(CharSequence title) {
        TypedValue value = new TypedValue();
        getContext().getTheme().resolveAttribute(cn.solsarex.android.common.R.attr.actionBarTitleGravity, value, true);

        // setTitle can run before init(), for example from the superclass constructor, while
        // toolbarTitle is still null.
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    /**
     * Use view to replace toolbar_container and remove margin created by contentInsetStart
     *
     * @param view The view to display in toolbar_container
     */
    public void setToolbarContainer(View view) {
        setToolbarContainer(view, false);
    }

    /**
     * warp only matters when the view has no layout params: true makes its width wrap_content
     * instead of match_parent, height is always match_parent, and existing params are kept.
     */
    public void setToolbarContainer(View view, boolean warp) {

        this.setTitle("");
        if (view.getLayoutParams() == null) {
            int w = ViewGroup.LayoutParams.MATCH_PARENT;
            if (warp) {
                w = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            view.setLayoutParams(new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Needs init() to have found the container id in the inflated layout; any previous custom
        // content is dropped before the new view is added.
        toolbarContainer.removeAllViews();
        toolbarContainer.addView(view);
        // Zero insets let the new view start at the toolbar's edge instead of after the
        // contentInsetStart margin.
        this.setContentInsetsAbsolute(0, 0);
    }


    /**
     * May be null when the inflated layout lacks the title id.
     */
    public TextView getToolbarTitle() {
        return toolbarTitle;
    }
}
