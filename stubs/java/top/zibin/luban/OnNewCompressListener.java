/*
 * Stand-in for Luban's OnNewCompressListener (image compression), which Maven Central does not
 * serve. Called on the main thread: onStart once, then onSuccess or onError once per source.
 */
package top.zibin.luban;

import java.io.File;

public interface OnNewCompressListener {
    void onStart();

    /** source is the source as the caller named it: a path, or a content:// Uri's text. */
    void onSuccess(String source, File compressFile);

    void onError(String source, Throwable e);
}
