/*
 * Supplies banner images: createImageView returns a Fresco SimpleDraweeView stretched to fill its
 * bounds, and displayImage loads a String path into it as a URI, or sets pic_normal1 as its
 * background when the path is null or empty.
 */
package com.ixtato.paike.view;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.ixtato.paike.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        if (path == null || "".equals(path)) {
            imageView.setBackgroundResource(R.drawable.pic_normal1);
        } else {
            // The path must be a String; any other type fails this cast.
            Uri uri = Uri.parse((String) path);
            imageView.setImageURI(uri);
        }
    }

    @Override
    public ImageView createImageView(Context context) {
        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        return simpleDraweeView;
    }
}
