// Stand-in for the DP image manager (com.dianping.imagemanager): the drawable a DPImageView shows before its image.
package com.dianping.imagemanager.image.drawable;

import android.graphics.drawable.ColorDrawable;

public class PlaceholderDrawable extends ColorDrawable {

    public PlaceholderDrawable(int color) {
        super(color);
    }
}
