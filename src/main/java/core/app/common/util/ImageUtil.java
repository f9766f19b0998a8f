package core.app.common.util;

import android.widget.ImageView;

import com.nortera.www.util.AppUtil;

/** Image loading on the app's Universal-Image-Loader. */
public class ImageUtil {

    public static void load(ImageView imageView, String url) {
        AppUtil.getImageLoader().displayImage(url, imageView);
    }
}
