/*
 * One shared ImageLoader hands out a Request that holds only the URL. Its into(view) then calls
 * Glide, which ties the load to the view's lifecycle and puts the image in that same view.
 */
package cn.solsarex.android.common.util.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads images through Glide: ImageLoader.getInstance().load(url).into(imageView).
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public Request load(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        public void into(ImageView view) {
            Glide.with(view).load(url).into(view);
        }
    }
}
