package com.pribebex.bmzzhcyxs9258.widget;

import android.view.View;

class MXViewPagerIndicator$3 implements View.OnClickListener {
    final MXViewPagerIndicator indicator;

    MXViewPagerIndicator$3(MXViewPagerIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onClick(View v) {
        // This listener is set only on views from createPageView, so the cast to MXView holds.
        MXView pageView = (MXView)v;
        pageView.performMXClick();
    }
}
