/*
 * Stand-in for Luban (image compression), which Maven Central does not serve. Written from the
 * app's caller (utils/ImageFileCompressEngine): Luban.with(context).load(list).ignoreBy(kb)
 * .setRenameListener(..).setCompressListener(..).launch(). Each source is read, and if it is larger
 * than ignoreBy KB it is decoded, scaled down to at most MAX_SIDE pixels on its longer side and
 * re-encoded (JPEG, or PNG when it has transparency) into the app's cache; a small source is handed
 * back as it is (copied to the cache when it is not a plain file). Work runs on a background thread;
 * the listener is called on the main thread.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<Object> sources = new ArrayList<>();
        private int ignoreKb = 100;
        private OnRenameListener renameListener;
        private OnNewCompressListener compressListener;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** Sources: Uri (file:// or content://), String paths or Files. */
        public <T> Builder load(List<T> list) {
            if (list != null) {
                sources.addAll(list);
            }
            return this;
        }

        /** Sources of at most this many KB are not compressed. */
        public Builder ignoreBy(int kb) {
            ignoreKb = kb;
            return this;
        }

        public Builder setRenameListener(OnRenameListener listener) {
            renameListener = listener;
            return this;
        }

        public Builder setCompressListener(OnNewCompressListener listener) {
            compressListener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final List<Object> todo = new ArrayList<>(sources);
            final OnNewCompressListener listener = compressListener;
            if (listener != null) {
                main.post(listener::onStart);
            }
            EXECUTOR.execute(() -> {
                for (Object source : todo) {
                    final String key = key(source);
                    try {
                        final File out = compress(source, key);
                        if (listener != null) {
                            main.post(() -> listener.onSuccess(key, out));
                        }
                    } catch (final Exception e) {
                        if (listener != null) {
                            main.post(() -> listener.onError(key, e));
                        }
                    }
                }
            });
        }

        private static String key(Object source) {
            if (source instanceof Uri) {
                Uri uri = (Uri) source;
                return "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            }
            if (source instanceof File) {
                return ((File) source).getAbsolutePath();
            }
            return String.valueOf(source);
        }

        private File plainFile(Object source) {
            if (source instanceof File) {
                return (File) source;
            }
            if (source instanceof String) {
                return new File((String) source);
            }
            Uri uri = (Uri) source;
            return "file".equals(uri.getScheme()) || uri.getScheme() == null ? new File(uri.getPath()) : null;
        }

        private byte[] read(Object source) throws IOException {
            File file = plainFile(source);
            InputStream in = file != null ? new FileInputStream(file)
                    : context.getContentResolver().openInputStream((Uri) source);
            if (in == null) {
                throw new IOException("cannot open " + source);
            }
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toByteArray();
            } finally {
                in.close();
            }
        }

        private File target(String key) {
            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            dir = new File(dir, "luban_disk_cache");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                dir = context.getCacheDir();
            }
            String name = renameListener != null ? renameListener.rename(key) : null;
            if (name == null || name.isEmpty()) {
                name = "luban_" + System.nanoTime() + ".jpg";
            }
            return new File(dir, name);
        }

        private File compress(Object source, String key) throws IOException {
            byte[] bytes = read(source);
            File plain = plainFile(source);
            if (bytes.length <= ignoreKb * 1024L) {
                if (plain != null) {
                    return plain;
                }
                File out = target(key);
                write(out, bytes);
                return out;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("not an image: " + key);
            }
            int sample = 1;
            // Luban subsamples by its own size and aspect-ratio rules and does not cap the longer
            // side at a fixed size. This stub halves the sample while the halved longer side would
            // stay at or above MAX_SIDE, then scales the result down to MAX_SIDE. For example, a
            // 5000 px side gives sample 2 (2500 px), which is then scaled to 1280.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            // Luban rotates JPEG sources by their EXIF orientation. This stub decodes the pixels
            // as stored, so a rotated photo keeps its stored orientation.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + key);
            }
            int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longer > MAX_SIDE) {
                float scale = (float) MAX_SIDE / longer;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
            ByteArrayOutputStream encoded = new ByteArrayOutputStream();
            // Luban writes JPEG unless focusAlpha is turned on. This stub picks PNG whenever the
            // decoded bitmap has transparency.
            if (bitmap.hasAlpha()) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, encoded);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, encoded);
            }
            bitmap.recycle();
            File out = target(key);
            write(out, encoded.toByteArray());
            return out;
        }

        private static void write(File out, byte[] bytes) throws IOException {
            try (FileOutputStream os = new FileOutputStream(out)) {
                os.write(bytes);
            }
        }
    }
}
