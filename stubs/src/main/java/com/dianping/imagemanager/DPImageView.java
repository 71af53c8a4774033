// Stand-in for the DP image manager (com.dianping.imagemanager): its image view.
package com.dianping.imagemanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DPImageView extends ImageView {

    public DPImageView(Context context) {
        super(context);
    }

    public DPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
