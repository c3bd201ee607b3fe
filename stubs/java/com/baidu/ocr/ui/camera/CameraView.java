/*
 * Stand-in for the Baidu OCR UI module's CameraView (camera preview with a framing mask), which
 * Maven Central does not serve. Written from the app's caller (CarNumberScanActivity). There is no
 * camera here: the view shows a dark preview with the mask frame, and the picture the lens would
 * see is handed in by a run or test with deliverPicture(bitmap or file). takePicture(file, callback)
 * then saves that picture as JPEG to the file and calls callback.onPictureTaken(bitmap) on the main
 * thread; if no picture was delivered yet, the shot completes when one is.
 */
package com.baidu.ocr.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraView extends FrameLayout {

    public interface OnTakePictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    private final View markView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean started;
    private Bitmap picture;
    private File pendingFile;
    private OnTakePictureCallback pendingCallback;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.rgb(30, 30, 30));
        markView = new MaskView(context);
        addView(markView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The mask drawn over the preview: a frame the plate is to be held in. */
    public View getMarkView() {
        return markView;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Takes the picture the camera sees, saves it to `file` and hands it to `callback`. */
    public void takePicture(File file, OnTakePictureCallback callback) {
        pendingFile = file;
        pendingCallback = callback;
        if (picture != null) {
            shoot();
        }
    }

    /** What the lens sees from now on; completes a takePicture that is waiting for a picture. */
    public void deliverPicture(Bitmap bitmap) {
        picture = bitmap;
        if (pendingCallback != null && bitmap != null) {
            shoot();
        }
    }

    /** As deliverPicture(Bitmap), from an image file. */
    public void deliverPicture(File imageFile) {
        deliverPicture(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
    }

    private void shoot() {
        final Bitmap shot = picture;
        final OnTakePictureCallback callback = pendingCallback;
        File file = pendingFile;
        pendingCallback = null;
        pendingFile = null;
        if (file != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                Log.w("CameraView", "picture not saved to " + file, e);
            }
        }
        main.post(() -> callback.onPictureTaken(shot));
    }

    private static class MaskView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth() * 0.8f;
            float h = w * 0.35f;
            float left = (getWidth() - w) / 2f;
            float top = (getHeight() - h) / 2f;
            canvas.drawRect(left, top, left + w, top + h, paint);
        }
    }
}
