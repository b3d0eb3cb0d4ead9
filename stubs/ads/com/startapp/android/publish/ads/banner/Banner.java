/* Stand-in for the StartApp SDK's Banner: a plain orange view of a banner's height. */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class Banner extends View {
    public Banner(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 152, 0));
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As tall as its ad, however much room the container offers.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
