/*
 * Keeps the rounded-background settings of one host view, read once from the RoundView attributes,
 * and rebuilds the host's background from them whenever one changes. The hosts create it in their
 * constructors and call setBgSelector once; after that, each setter stores its value and rebuilds.
 * setBgSelector styles the two reused GradientDrawables through setDrawable, wraps them in a
 * RippleDrawable or a StateListDrawable set as the view's background, and for a TextView adds a
 * pressed text colour. isRadiusHalfHeight and isWidthHeightEqual are not drawn here; the hosts
 * read them while measuring and laying out.
 */
package com.solsarex.smart_platform.ui.view.roundview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.solsarex.smart_platform.R;

/**
 * The rounded background of the round views: fill, border and corner radii (attributes of
 * {@code R.styleable.RoundView}), with optional pressed colours. Sizes are in px. Each setter
 * redraws the background through {@link #setBgSelector()}.
 */
public class RoundViewDelegate {
    private final View view;
    /**
     * Kept across rebuilds, so the state list or ripple from every rebuild wraps this same
     * instance.
     */
    private final GradientDrawable gdBackground = new GradientDrawable();
    private final GradientDrawable gdBackgroundPress = new GradientDrawable();
    /**
     * The x and y radius of each corner, as GradientDrawable.setCornerRadii takes them; reused on
     * each rebuild.
     */
    private final float[] radiusArr = new float[8];

    private int backgroundColor;
    /**
     * 0, fully transparent, means unset here and for the other press colours, so the normal
     * colours are used instead.
     */
    private int backgroundPressColor;
    /**
     * Used for all four corners only while every per-corner radius is 0.
     */
    private int cornerRadius;
    private int cornerRadius_TL;
    private int cornerRadius_TR;
    private int cornerRadius_BL;
    private int cornerRadius_BR;
    private int strokeWidth;
    private int strokeColor;
    private int strokePressColor;
    /**
     * 0 leaves the text colour untouched.
     */
    private int textPressColor;
    private boolean isRadiusHalfHeight;
    private boolean isWidthHeightEqual;
    private boolean isRippleEnable;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        // The rv_* values come from attrs and the theme; any attribute not given falls back to 0
        // or false.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        backgroundColor = ta.getColor(R.styleable.RoundView_rv_backgroundColor, 0);
        backgroundPressColor = ta.getColor(R.styleable.RoundView_rv_backgroundPressColor, 0);
        // Dimensions are read in px, converted from dp or sp and rounded.
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius, 0);
        cornerRadius_TL = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius_TL, 0);
        cornerRadius_TR = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius_TR, 0);
        cornerRadius_BL = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius_BL, 0);
        cornerRadius_BR = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius_BR, 0);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.RoundView_rv_strokeWidth, 0);
        strokeColor = ta.getColor(R.styleable.RoundView_rv_strokeColor, 0);
        strokePressColor = ta.getColor(R.styleable.RoundView_rv_strokePressColor, 0);
        textPressColor = ta.getColor(R.styleable.RoundView_rv_textPressColor, 0);
        isRadiusHalfHeight = ta.getBoolean(R.styleable.RoundView_rv_isRadiusHalfHeight, false);
        isWidthHeightEqual = ta.getBoolean(R.styleable.RoundView_rv_isWidthHeightEqual, false);
        isRippleEnable = ta.getBoolean(R.styleable.RoundView_rv_isRippleEnable, false);
        // The TypedArray must be recycled once read, and nothing reads it afterwards.
        ta.recycle();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBgSelector();
    }

    public int getBackgroundPressColor() {
        return backgroundPressColor;
    }

    public void setBackgroundPressColor(int backgroundPressColor) {
        this.backgroundPressColor = backgroundPressColor;
        setBgSelector();
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * The hosts call this from onLayout for the half-height radius.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        setBgSelector();
    }

    public int getCornerRadius_TL() {
        return cornerRadius_TL;
    }

    public void setCornerRadius_TL(int cornerRadius_TL) {
        this.cornerRadius_TL = cornerRadius_TL;
        setBgSelector();
    }

    public int getCornerRadius_TR() {
        return cornerRadius_TR;
    }

    public void setCornerRadius_TR(int cornerRadius_TR) {
        this.cornerRadius_TR = cornerRadius_TR;
        setBgSelector();
    }

    public int getCornerRadius_BL() {
        return cornerRadius_BL;
    }

    public void setCornerRadius_BL(int cornerRadius_BL) {
        this.cornerRadius_BL = cornerRadius_BL;
        setBgSelector();
    }

    public int getCornerRadius_BR() {
        return cornerRadius_BR;
    }

    public void setCornerRadius_BR(int cornerRadius_BR) {
        this.cornerRadius_BR = cornerRadius_BR;
        setBgSelector();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        setBgSelector();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        setBgSelector();
    }

    public int getStrokePressColor() {
        return strokePressColor;
    }

    public void setStrokePressColor(int strokePressColor) {
        this.strokePressColor = strokePressColor;
        setBgSelector();
    }

    public int getTextPressColor() {
        return textPressColor;
    }

    public void setTextPressColor(int textPressColor) {
        this.textPressColor = textPressColor;
        setBgSelector();
    }

    public boolean isRadiusHalfHeight() {
        return isRadiusHalfHeight;
    }

    public void setRadiusHalfHeight(boolean radiusHalfHeight) {
        isRadiusHalfHeight = radiusHalfHeight;
        setBgSelector();
    }

    public boolean isWidthHeightEqual() {
        return isWidthHeightEqual;
    }

    public void setWidthHeightEqual(boolean widthHeightEqual) {
        isWidthHeightEqual = widthHeightEqual;
        setBgSelector();
    }

    public boolean isRippleEnable() {
        return isRippleEnable;
    }

    public void setRippleEnable(boolean rippleEnable) {
        isRippleEnable = rippleEnable;
        setBgSelector();
    }

    /** Sets fill and border colour together, with a single redraw. */
    void setColors(int backgroundColor, int strokeColor) {
        // One rebuild instead of the two that setBackgroundColor and setStrokeColor would cause.
        this.backgroundColor = backgroundColor;
        this.strokeColor = strokeColor;
        setBgSelector();
    }

    private void setDrawable(GradientDrawable gd, int color, int strokeColor) {
        gd.setColor(color);
        // Any positive corner radius switches to per-corner mode, where corners left at 0 stay
        // square even if cornerRadius is set: TL 20 with cornerRadius 10 rounds only the top-left
        // corner.
        if (cornerRadius_TL > 0 || cornerRadius_TR > 0 || cornerRadius_BR > 0 || cornerRadius_BL > 0) {
            // Pairs of x/y radii, clockwise from the top-left corner.
            radiusArr[0] = radiusArr[1] = cornerRadius_TL;
            radiusArr[2] = radiusArr[3] = cornerRadius_TR;
            radiusArr[4] = radiusArr[5] = cornerRadius_BR;
            radiusArr[6] = radiusArr[7] = cornerRadius_BL;
            gd.setCornerRadii(radiusArr);
        } else {
            gd.setCornerRadius(cornerRadius);
        }
        // Width and colour come in on each call, so the pressed drawable can take a different
        // border colour.
        gd.setStroke(strokeWidth, strokeColor);
    }

    /** Builds the background from the current values and sets it on the view. */
    public void setBgSelector() {
        // The normal drawable is built first because both branches use it.
        setDrawable(gdBackground, backgroundColor, strokeColor);
        // The ripple takes backgroundPressColor; strokePressColor is not used in this mode.
        if (isRippleEnable && backgroundPressColor != 0) {
            view.setBackground(new RippleDrawable(ColorStateList.valueOf(backgroundPressColor), gdBackground, null));
        } else {
            StateListDrawable bg = new StateListDrawable();
            // Unset press colours fall back to the normal ones: with only strokePressColor set to
            // red, a press keeps the fill and turns the border red.
            if (backgroundPressColor != 0 || strokePressColor != 0) {
                setDrawable(gdBackgroundPress,
                        backgroundPressColor == 0 ? backgroundColor : backgroundPressColor,
                        strokePressColor == 0 ? strokeColor : strokePressColor);
                bg.addState(new int[]{android.R.attr.state_pressed}, gdBackgroundPress);
            }
            // Added last: a StateListDrawable shows the first state set that matches, and the
            // empty set matches every state, so if it were added first it would hide the pressed
            // one.
            bg.addState(new int[]{}, gdBackground);
            view.setBackground(bg);
        }
        if (view instanceof TextView && textPressColor != 0) {
            TextView tv = (TextView) view;
            // After an earlier rebuild the text colours hold the pressed entry, but their default
            // colour is still the normal one, so repeated rebuilds keep it.
            int normal = tv.getTextColors().getDefaultColor();
            // With textPressColor white over black text, the text is white while pressed and black
            // otherwise.
            tv.setTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                    new int[]{textPressColor, normal}));
        }
    }
}
