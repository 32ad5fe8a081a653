package com.pribebex.bmzzhcyxs9258.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class MXViewPagerIndicator$ViewPagerAdapter extends PagerAdapter {
    final MXViewPagerIndicator indicator;

    MXViewPagerIndicator$ViewPagerAdapter(MXViewPagerIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page view is removed so the same prebuilt instance can be added again when the pager
        // returns to it.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return this.indicator.pageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are prebuilt, so this reuses the stored view instead of creating one.
        View view = (View)this.indicator.pageViews.get(position);
        container.addView(view);
        // Listeners are notified each time a page is attached, not only on selection.
        this.indicator.onChange();
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the page view itself.
        return view == object;
    }
}
