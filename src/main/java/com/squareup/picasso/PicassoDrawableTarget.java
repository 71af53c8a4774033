/*
 * Subclass of com.bumptech.glide.request.target.h_2 for AnimatableDrawable, with no members of its
 * own.
 */
package com.squareup.picasso;

public class PicassoDrawableTarget extends com.bumptech.glide.request.target.h_2<AnimatableDrawable> {

}
