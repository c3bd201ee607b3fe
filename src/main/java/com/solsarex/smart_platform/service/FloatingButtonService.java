/*
 * Shows a draggable overlay above other apps that announces an order and opens
 * AuditSubsidiesActivity for that order when tapped. onCreate prepares the window parameters once.
 * Each start command reads title and orderId from the intent, then either updates the text already
 * shown or adds the view. The static isStarted flag and the button field choose between those
 * paths, and tapping the text removes the view, clears the flag and stops the service.
 */
package com.solsarex.smart_platform.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.solsarex.smart_platform.R;
import com.solsarex.smart_platform.ui.module.allowance.AuditSubsidiesActivity;

public class FloatingButtonService extends Service {

    private WindowManager windowManager;
    private View rootView;
    private TextView button;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Static, so its value is shared across service instances; onStartCommand and the tap handler
     * both reset it.
     */
    public static boolean isStarted = false;
    private String title;
    private String orderId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older
            // versions use TYPE_SYSTEM_ALERT.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable keeps key input with the app underneath, and not-touch-modal passes
        // touches outside the view through to that app.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner, so on a 1080x1920
        // screen the view starts at x=1070, y=1430, near the right edge.
        layoutParams.x = ScreenUtils.getScreenWidth() - 10;
        layoutParams.y = ScreenUtils.getScreenHeight() - 490;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no extras, so nothing is read or shown.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // title must be non-null, because its length bounds the bold span below.
        title = intent.getStringExtra("title");
        orderId = intent.getStringExtra("orderId");
        if (isStarted) {
            if (button != null) {
                // When the view is already showing, only the text changes; orderId was already
                // updated above, so a tap opens the newest order.
                SpannableString spannableString = new SpannableString(title + "已上磅\n立即审核->");
                // Bolds just the title characters; for example, title "A12" bolds indices 0 to 3.
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                button.setText(spannableString);
            }
        } else {
            showFloatingWindow();
        }
        // Set only when a view exists, so a later start tries showFloatingWindow again when none
        // was added.
        isStarted = button != null;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 显示弹窗
     */
    private void showFloatingWindow() {
        // The view is added only on API 23 and later with overlay permission granted; otherwise
        // button stays null and isStarted remains false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                LayoutInflater inflater = LayoutInflater.from(this);

                rootView = inflater.inflate(R.layout.view_btn, null);

                button = (TextView) rootView.findViewById(R.id.float_tv);
                SpannableString spannableString = new SpannableString(title + "已上磅\n立即审核->");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                button.setText(spannableString);
                windowManager.addView(rootView, layoutParams);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击按钮
                        Intent i = new Intent(FloatingButtonService.this, AuditSubsidiesActivity.class);
                        i.putExtra("id", orderId);
                        // Starting an activity from a Service context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        // The view is removed before stopSelf so the overlay does not stay after
                        // the service ends; clearing isStarted lets the next start add a fresh
                        // view.
                        if (windowManager != null && rootView != null) {
                            windowManager.removeView(rootView);
                        }
                        isStarted = false;
                        stopSelf();
                    }
                });
                //点击显示或者隐藏按钮
                rootView.findViewById(R.id.iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles only the text view; the rest of the root view stays on screen
                        // and can still be dragged.
                        if (button.getVisibility() == View.VISIBLE) {
                            button.setVisibility(View.GONE);
                        } else {
                            button.setVisibility(View.VISIBLE);
                        }
                    }
                });
                rootView.setOnTouchListener(new FloatingOnTouchListener());
            }
        }
    }


    private class FloatingOnTouchListener implements View.OnTouchListener {

        private int x;
        private int y;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // 获取相对屏幕的坐标，即以屏幕左上角为原点
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 只在竖直方向上移动
                    int nowY = (int) event.getRawY();
                    // Applies only the change since the last event: a press at 800 followed by a
                    // move to 830 shifts the window down 30 and makes 830 the new reference.
                    int movedY = nowY - y;
                    y = nowY;
                    layoutParams.y = layoutParams.y + movedY;
                    // 更新悬浮球控件位置
                    windowManager.updateViewLayout(v, layoutParams);
                    break;

            }
            // Returning false leaves the event unconsumed, so other touch handling continues.
            return false;
        }
    }
}
