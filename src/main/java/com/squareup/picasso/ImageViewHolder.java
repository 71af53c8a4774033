/*
 * ViewHolder that keeps a reference to one ImageView in a public field.
 */
package com.squareup.picasso;

import android.widget.ImageView;

public class ImageViewHolder extends ViewHolder {

    public ImageView imageView;

    public ImageViewHolder(ImageView imageView) {
        this.imageView = imageView;
    }
}
