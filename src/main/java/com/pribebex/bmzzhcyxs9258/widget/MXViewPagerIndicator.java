/*
 * Shows a horizontally paged slider of views built from tree-node templates, with a row of small
 * indicator points laid over its bottom edge. loadDataSrc picks the data source. With none, it
 * builds one page per template. An HTTP source is fetched asynchronously through PagesHttpHandler,
 * and inline JSON is parsed straight into jsonData; both then call showDataPages, which takes the
 * page count from an array in jsonData. showPages adds pages and points in the same loop, and
 * ViewPagerAdapter hands pageViews to the pager. onPageSelected repaints the points so the one at
 * the selected index looks selected, then fires onChange.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.MXAbsListAdapter;
import com.pribebex.bmzzhcyxs9258.MXHttpClient;
import com.pribebex.bmzzhcyxs9258.MXHttpHandler;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.SliderAttr;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Extends MXAbsListView for its items, jsonData, attributes and onChange. getAdapter returns null
 * here, and pages are served by ViewPagerAdapter instead.
 */
public class MXViewPagerIndicator extends MXAbsListView implements OnPageChangeListener {

    private static final String TAG = MXViewPagerIndicator.class.getSimpleName();

    ViewPager pager;

    LinearLayout pointContainer;

    /**
     * Page shown once showPages runs. It is read from the start_position attribute, and showPages
     * resets it to 0 when it is not below the page count, so 5 with 3 pages becomes 0.
     */
    int startPosition = 0;

    /**
     * When this URL or the next one is empty, points are painted with the matching color below
     * instead of an image.
     */
    private String selectedImageUrl;

    private String unselectedImageUrl;

    /**
     * ARGB opaque red for the selected point.
     */
    private int selectedColor = 0xFFFF0000;

    /**
     * ARGB opaque grey for every other point.
     */
    private int unselectedColor = 0xFF888888;

    /**
     * Shared size and margins for every point. It is set in createViewPagerPointIndicator, which
     * the constructor calls before any point can be created.
     */
    private LinearLayout.LayoutParams pointParams;

    /**
     * Built MXView pages indexed by pager position; the adapter's getCount and instantiateItem
     * read this list directly.
     */
    List pageViews = new ArrayList();

    public MXViewPagerIndicator(Context context, MXView parentView) {
        super(context, parentView);

        this.pager = new IndicatorPager(this, context);
        // This adapter sees an empty pageViews; showPages installs a fresh adapter after filling
        // the list.
        this.pager.setAdapter(new ViewPagerAdapter(this));
        // Registers onPageSelected, which keeps the points in step with the visible page.
        this.pager.setOnPageChangeListener(this);

        this.pointContainer = new LinearLayout(context);
        this.pointContainer.setGravity(Gravity.CENTER);
        this.pointContainer.setBackgroundColor(Color.TRANSPARENT);

        // Sets pointParams and wraps the pager and points in a RelativeLayout that is added to
        // this view.
        View pointView = createViewPagerPointIndicator();
        this.addView(pointView);
    }

    // The first point created is shown as selected, all later ones as unselected.
    final View createPointView() {
        ImageView pointView = new ImageView(getContext());
        pointView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pointView.setLayoutParams(pointParams);
        if (pointContainer.getChildCount() == 0) {
            if (TextUtils.isEmpty(selectedImageUrl)) {
                pointView.setBackgroundColor(selectedColor);
            } else {
                ImageLoader.getInstance().displayImage(MXUtils.getHttpUrl(selectedImageUrl), pointView);
            }
        } else {
            if (TextUtils.isEmpty(unselectedImageUrl)) {
                pointView.setBackgroundColor(unselectedColor);
            } else {
                ImageLoader.getInstance().displayImage(MXUtils.getHttpUrl(unselectedImageUrl), pointView);
            }
        }
        return pointView;
    }

    MXView createPageView(int pos) {
        // The modulo cycles through the templates, so with 2 templates page 3 uses template 1. It
        // needs items to be non-empty whenever a page is built.
        TreeNode treeNode = (TreeNode) items.get(pos % items.size());
        MXView pageView = null;
        // The template's rel flag chooses a relative layout page over a plain one.
        if (treeNode.getBaseAttr().isRel()) {
            pageView = new MXRelativeView(getContext(), this);
        } else {
            pageView = new MXView(getContext(), this);
        }

        pageView.setTreeNode(treeNode);
        // Stores the page index so the page's clause and action evaluation can look it up as
        // "position".
        pageView.put("position", pos);
        // The page's actions read their row from the data, as list rows do.
        pageView.setJson(jsonData);

        Iterator iterator = treeNode.getChildren().iterator();
        while(iterator.hasNext()) {
            pageView.addView((TreeNode) iterator.next());
        }

        // Each text child with a field is filled from jsonData. A bare field name is wrapped
        // first, so "title" becomes "[field]title[/field]" before parseClause resolves it.
        List textViewList = pageView.findChildListByMXTag("text");
        for (int i = 0; i < textViewList.size(); i++) {
            MXTextView textView = (MXTextView) textViewList.get(i);
            String nodeField = textView.getAttr().getField();
            if (!TextUtils.isEmpty(nodeField)) {
                if (!nodeField.contains("[field]")) {
                    nodeField = "[field]" + nodeField + "[/field]";
                }
                String text = MXUtils.parseClause(textView, jsonData, nodeField);
                textView.setText(text);
            }
        }

        // Image children take the same wrapping, and the resolved string is set as the view's
        // background.
        List imageViewList = pageView.findChildListByMXTag("img");
        for (int i = 0; i < imageViewList.size(); i++) {
            MXImageView imageView = (MXImageView) imageViewList.get(i);
            String nodeField = imageView.getAttr().getField();
            if (!TextUtils.isEmpty(nodeField)) {
                if (!nodeField.contains("[field]")) {
                    nodeField = "[field]" + nodeField + "[/field]";
                }
                String imageUrl = MXUtils.parseClause(imageView, jsonData, nodeField);
                imageView.setBackground(imageUrl);
            }
        }
        // A tap runs the page's own MX click handling.
        pageView.setOnClickListener(new PageClickListener(this));
        return pageView;
    }

    /**
     * Adds count pages and a point for each, the first point shown as selected, then shows the
     * start page.
     */
    final void showPages(int count) {
        for (int i = 0; i < count; i++) {
            pageViews.add(createPageView(i));
            pointContainer.addView(createPointView());
        }

        // Points are hidden for one page or none, since there is nothing to page between.
        if (count > 1) {
            pointContainer.setVisibility(View.VISIBLE);
        } else {
            pointContainer.setVisibility(View.GONE);
        }

        // A new adapter makes the pager pick up the new page count.
        pager.setAdapter(new ViewPagerAdapter(this));
        startPosition = startPosition < pageViews.size() ? startPosition : 0;
        pager.setCurrentItem(startPosition);
    }

    public View createViewPagerPointIndicator() {

        // Points are 10 by 10 pixels with 5 on each side, so neighbouring points sit 10 pixels
        // apart.
        pointParams = new LinearLayout.LayoutParams(10, 10);
        pointParams.leftMargin = 5;
        pointParams.rightMargin = 5;

        // The point row spans the full width and is pinned 10 pixels above the bottom of the root.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = 10;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pointContainer.setLayoutParams(layoutParams);

        pager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

        RelativeLayout root = new RelativeLayout(getContext());
        // The pager is added first, so the point row draws on top of the pages.
        root.addView(pager);
        root.addView(pointContainer);

        return root;
    }

    @Override
    public MXAbsListAdapter getAdapter() {
        return null;
    }

    public int getCount() {
        return pageViews.size();
    }

    public int getCurrentIndex() {
        // Pager position of the visible page; it maps to a template by the same modulo as
        // createPageView.
        return pager.getCurrentItem();
    }

    @Override
    public String getFieldString(String field) {
        // Field lookups come from the slider's jsonData, not from a single page.
        return MXUtils.getStringFromJson(jsonData, field);
    }

    @Override
    public void loadDataSrc() {
        // Drops previously built pages before any source is read again.
        pageViews.clear();

        // The attribute may be a clause. A non-numeric result is logged, and the previous
        // startPosition is kept.
        String start_position = MXUtils.parseClause(this, ((SliderAttr) getAttr()).getStart_position());
        if (!TextUtils.isEmpty(start_position)) {
            try {
                this.startPosition = Integer.parseInt(start_position);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        String dataSrc = getDataSrc();
        if (TextUtils.isEmpty(dataSrc)) {
            // With no data source, one page is built per template, filled from whatever jsonData
            // already holds.
            showPages(items.size());
        } else if (MXUtils.isHttpJson(dataSrc)) {
            // The HTTP descriptor supplies url, method and optional params, and each param value
            // is sent as a string.
            String httpJsonContent = MXUtils.getHttpJson(dataSrc);
            JSONObject jsonObject = JSON.parseObject(httpJsonContent);
            String url = jsonObject.getString("url");
            String method = jsonObject.getString("method");
            JSONObject paramsJSON = jsonObject.getJSONObject("params");
            RequestParams params = new RequestParams();
            if (paramsJSON != null) {
                Set<String> keySet = paramsJSON.keySet();
                for (String key : keySet) {
                    params.put(key, paramsJSON.getString(key));
                }
            }
            MXHttpClient httpClient = new MXHttpClient();
            MXHttpHandler responseHandler = new PagesHttpHandler(this, getContext(), httpClient);

            // Only the exact string "get" sends a GET; any other method, including a missing one,
            // sends a POST. Pages are built later in the handler callbacks.
            if ("get".equals(method)) {
                httpClient.get(MXUtils.getHttpUrl(url), params, responseHandler);
            } else {
                httpClient.post(MXUtils.getHttpUrl(url), params, responseHandler);
            }
        } else if (MXUtils.isJson(dataSrc)) {
            String json = MXUtils.getJson(dataSrc);
            try {
                JSONObject jsonObject = JSON.parseObject(json);
                if (jsonObject.containsKey("data")) {
                    this.jsonData = jsonObject;
                } else if (jsonObject.containsKey("json")) {
                    this.jsonData = JSON.parseObject(jsonObject.getString("json"));
                } else {
                    this.jsonData = new JSONObject();
                }
            } catch (ClassCastException e) {
                // A top-level array is wrapped as data/content
                JSONArray array = JSON.parseArray(json);
                this.jsonData = new JSONObject();
                // The wrapper also carries a return of "0" and an empty detail beside data.
                this.jsonData.put("return", "0");
                this.jsonData.put("detail", "");
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("content", array);
                this.jsonData.put("data", dataJSON);
            }
            // Runs for every inline branch; the empty-object case finds no array and builds no
            // pages.
            showDataPages();
        }
    }

    /**
     * Builds one page per row of the array at the count path (data/content by default) of
     * jsonData, not one per template: createPageView cycles the templates. A null jsonData, or
     * any value other than an array at the path, leaves pageViews empty.
     */
    final void showDataPages() {
        if (jsonData != null) {
            String countPath = getAttr().getCount_path();
            String path = TextUtils.isEmpty(countPath) ? "data/content" : countPath;
            Object object = MXUtils.getObjectFromJson(jsonData, path);
            if (object instanceof JSONArray) {
                showPages(((JSONArray) object).size());
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Point index i matches page i because showPages adds one point per page, so every point
        // is repainted and only the one at position is marked selected.
        for (int i = 0; i < pointContainer.getChildCount(); i++) {
            ImageView imageView = (ImageView) pointContainer.getChildAt(i);
            if (i == position ) {
                if (TextUtils.isEmpty(selectedImageUrl)) {
                    imageView.setBackgroundColor(selectedColor);
                } else {
                    ImageLoader.getInstance().displayImage(selectedImageUrl, imageView);
                }
            } else {
                if (TextUtils.isEmpty(unselectedImageUrl)) {
                    imageView.setBackgroundColor(unselectedColor);
                } else {
                    ImageLoader.getInstance().displayImage(unselectedImageUrl, imageView);
                }
            }
        }

        // Listeners are told after the points are updated.
        onChange();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void setCurrentItem(int pos) {
        // Passed straight to the pager; if the page changes, onPageSelected repaints the points
        // and fires onChange.
        pager.setCurrentItem(pos);
    }

    public void slideLeft() {
        int currentItem = pager.getCurrentItem();
        // This stops at the first page, but onChange still fires when nothing moves. A move fires
        // it through onPageSelected.
        if (currentItem > 0) {
            pager.setCurrentItem(currentItem - 1);
        } else {
            onChange();
        }
    }

    public void slideRight() {
        int currentItem = pager.getCurrentItem();
        // Stops at the last page: with 3 pages it moves only from 0 or 1. At the end it fires
        // onChange without moving.
        if (currentItem < pageViews.size() - 1) {
            pager.setCurrentItem(currentItem + 1);
        } else {
            onChange();
        }
    }

    /**
     * A plain ViewPager that keeps a reference to its indicator.
     */
    static class IndicatorPager extends ViewPager {
        final MXViewPagerIndicator indicator;

        IndicatorPager(MXViewPagerIndicator indicator, Context context) {
            super(context);
            this.indicator = indicator;
        }
    }

    static class PagesHttpHandler extends MXHttpHandler {
        final MXViewPagerIndicator indicator;
        final MXHttpClient client;

        PagesHttpHandler(MXViewPagerIndicator indicator, Context context, MXHttpClient client) {
            super(context);
            this.indicator = indicator;
            this.client = client;
        }

        // Falls back to the cached response for this URL.
        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            // Looks up the last stored response for this absolute URL in the mx_cache store; an
            // empty result leaves the pages unchanged.
            String value = MXDBHelper.getString("mx_cache", "key", this.client.getAbsoluteUrl(), "value");
            if(!TextUtils.isEmpty(value)) {
                this.indicator.jsonData = JSON.parseObject(value);
                this.indicator.showDataPages();
            }

        }

        @Override
        public int onSuccess(String content) {
            // A negative status from the base handler skips parsing and caching.
            int status = super.onSuccess(content);
            if(status >= 0) {
                // Replaces jsonData and rebuilds the pages before caching. The raw content is
                // stored under the absolute URL, which onFailure reads back.
                this.indicator.jsonData = JSON.parseObject(content);
                this.indicator.showDataPages();

                MXUtils.updateCache(this.client.getAbsoluteUrl(), content);
            }

            return status;
        }
    }

    static class PageClickListener implements View.OnClickListener {
        final MXViewPagerIndicator indicator;

        PageClickListener(MXViewPagerIndicator indicator) {
            this.indicator = indicator;
        }

        @Override
        public void onClick(View v) {
            // The listener is only attached to MXView pages, so the cast holds.
            MXView pageView = (MXView)v;
            pageView.performMXClick();
        }
    }

    static class ViewPagerAdapter extends PagerAdapter {
        final MXViewPagerIndicator indicator;

        ViewPagerAdapter(MXViewPagerIndicator indicator) {
            this.indicator = indicator;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view only from the pager; it stays in pageViews and is added back by
            // instantiateItem.
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return this.indicator.pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the prebuilt page for this position rather than creating a new one.
            View view = (View)this.indicator.pageViews.get(position);
            container.addView(view);
            // Fires onChange on each instantiation, including neighbouring pages the pager builds
            // ahead of time.
            this.indicator.onChange();
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because each page object handed to the pager is the view itself.
            return view == object;
        }
    }
}
