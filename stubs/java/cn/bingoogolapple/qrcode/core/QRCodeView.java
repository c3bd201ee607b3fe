/*
 * Stand-in for BGA QRCode's QRCodeView (camera QR scanner view), which Maven Central does not
 * serve. Written from the app's scan screens. There is no camera here: startCamera() opens nothing
 * and the view shows a dark preview area with the scan frame. What the camera would read reaches
 * the delegate through deliverScanResult(text) (a run or test calls it, like a code held in front
 * of the lens) or decodeQRCode(bitmap) (a picture decoded by the subclass).
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public abstract class QRCodeView extends View {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate mDelegate;
    private boolean cameraOpen;
    private boolean spotting;
    private boolean rectShown;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** Opens the (absent) back camera: the preview runs but nothing is recognised yet. */
    public void startCamera() {
        cameraOpen = true;
        invalidate();
    }

    /** Shows the scan frame and starts recognising what the camera sees. */
    public void startSpotAndShowRect() {
        if (!cameraOpen) {
            startCamera();
        }
        spotting = true;
        rectShown = true;
        invalidate();
    }

    /** Closes the camera, stops recognising and hides the scan frame. */
    public void stopCamera() {
        spotting = false;
        rectShown = false;
        cameraOpen = false;
        invalidate();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    private boolean isSpotting() {
        return cameraOpen && spotting;
    }

    /**
     * The camera read `text`: handed to the delegate's onScanQRCodeSuccess on the main thread, as a
     * recognised code would be. Returns false (and hands nothing) while the view is not spotting.
     */
    public boolean deliverScanResult(final String text) {
        if (!isSpotting() || mDelegate == null) {
            return false;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mDelegate.onScanQRCodeSuccess(text);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mDelegate != null) {
                    mDelegate.onScanQRCodeSuccess(text);
                }
            });
        }
        return true;
    }

    /**
     * Decodes a code in `bitmap`; when one is found, its text goes to the delegate and is returned.
     * Returns null when the picture holds no readable code.
     */
    public String decodeQRCode(Bitmap bitmap) {
        String text = processBitmapData(bitmap);
        if (text != null && mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(text);
        }
        return text;
    }

    /** The decoder: the text of the code in the picture, or null. */
    protected abstract String processBitmapData(Bitmap bitmap);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(cameraOpen ? Color.rgb(40, 40, 40) : Color.BLACK);
        if (rectShown) {
            float side = Math.min(getWidth(), getHeight()) * 0.6f;
            float left = (getWidth() - side) / 2f;
            float top = (getHeight() - side) / 2f;
            canvas.drawRect(left, top, left + side, top + side, framePaint);
            canvas.drawLine(left, top + side / 2f, left + side, top + side / 2f, framePaint);
        }
    }
}
