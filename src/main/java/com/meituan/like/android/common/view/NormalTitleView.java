/*
 * Title bar with a back image and title text. The title can come from the NormalTitleView
 * styleable attribute in layout XML or from setTitleContent. The host sets the back image's click
 * action and drawable.
 */
package com.meituan.like.android.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meituan.like.android.Attrs;
import com.meituan.like.android.R;

public class NormalTitleView extends LinearLayout {

    private TextView tvTitle;

    private ImageView ivBack;

    public NormalTitleView(Context context) {
        this(context, null);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(VERTICAL);
        // Reads index 0 of the styleable, which is the first attribute it declares. The array is
        // recycled only after the title has been applied.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Attrs.NormalTitleView, defStyleAttr,
                0);
        String title = typedArray.getString(0);
        LayoutInflater.from(context).inflate(R.layout.layout_normal_title, this, true);
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back_title);
        setTitleContent(title);
        typedArray.recycle();
    }

    /**
     * Empty or null titles are ignored, leaving whatever text the label already shows.
     */
    public void setTitleContent(String title) {
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    public NormalTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Needs construction to have finished, since ivBack is assigned in initView.
     */
    public void setBackClickListener(OnClickListener clickListener) {
        ivBack.setOnClickListener(clickListener);
    }

    public void setBackImage(int resId) {
        ivBack.setImageResource(resId);
    }
}
