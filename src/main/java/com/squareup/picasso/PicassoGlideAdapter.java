/*
 * Final class implementing com.bumptech.glide.n.a_2 without adding any members.
 */
package com.squareup.picasso;

public final class PicassoGlideAdapter implements com.bumptech.glide.n.a_2 {
}
