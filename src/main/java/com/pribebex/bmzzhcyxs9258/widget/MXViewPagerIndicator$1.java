package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * A plain ViewPager that holds a reference to its owning indicator.
 */
class MXViewPagerIndicator$1 extends ViewPager {
    final MXViewPagerIndicator indicator;

    MXViewPagerIndicator$1(MXViewPagerIndicator indicator, Context context) {
        super(context);
        this.indicator = indicator;
    }
}
