/*
 * An ImageView whose measured size is always 15dp by 20dp, whatever the layout params or drawable
 * say; the stored context exists only for the dp-to-pixel conversion in onMeasure.
 */
package com.dordadex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dordadex.utils.DensityUtil;

public class BackImageView extends ImageView {

    private Context context;

    public BackImageView(Context context) {
        super(context);
        this.context = context;
    }

    public BackImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BackImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass pass must run so measurement completes, but its result is overwritten at
        // once, so the incoming width and height specs have no effect on the final size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 固定尺寸 15dp x 20dp
        setMeasuredDimension(DensityUtil.dip2px(context, 15),DensityUtil.dip2px(context, 20));

    }
}
