/*
 * Builds pager pages from template tree nodes and serves them through ViewPagerAdapter, one page
 * per data row, or one per template when no data source is set. loadDataSrc clears itemViews and
 * then fills it in one of three ways: from inline JSON at once, from an HTTP response (or its
 * cached copy on failure) when the callback arrives, or from the templates alone. Each fill
 * installs a fresh adapter and returns to page 0. createItemView turns a template and an index
 * into a view and binds its text and image fields from the shared jsonData, so jsonData must be
 * set before pages are built from data. slideLeft, slideRight and page instantiation all call
 * onChange.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.MXAbsListAdapter;
import com.pribebex.bmzzhcyxs9258.MXHttpClient;
import com.pribebex.bmzzhcyxs9258.MXHttpHandler;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.TreeNode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of item views. items holds the template tree nodes; itemViews holds the built pages that
 * the adapter serves.
 */
public class MXHorizontalListView extends MXAbsListView implements ViewPager.OnPageChangeListener {

    private static final String TAG = MXHorizontalListView.class.getSimpleName();

    /**
     * pager is added as a child here; indicator is only configured, and its visibility is set to
     * visible for two or more pages and gone otherwise.
     */
    ViewPager pager;
    LinearLayout indicator;
    /**
     * Pages in index order; the adapter reads this list directly, so its size is the page count.
     */
    List<MXView> itemViews = new ArrayList<>();

    public MXHorizontalListView(Context context, MXView mxParent) {
        super(context, mxParent);
        pager = new ViewPager(context);
        pager.setAdapter(new ViewPagerAdapter(this));
        pager.setOnPageChangeListener(this);
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setBackgroundColor(Color.TRANSPARENT);
        addView(pager);
    }

    @Override
    public void setCurrentItem(int pos) {
        pager.setCurrentItem(pos);
    }

    private MXView createItemView(int i) {
        // Templates are reused in turn: with 2 templates and 5 rows, pages 0 to 4 use templates 0,
        // 1, 0, 1, 0. items must not be empty, or the modulo divides by zero.
        TreeNode item_tn = (TreeNode) items.get(i % items.size());
        MXView item_view;
        if (item_tn.getAttr().isRel()) {
            item_view = new MXRelativeView(getContext(), this);
        } else {
            item_view = new MXView(getContext(), this);
        }
        item_view.setTreeNode(item_tn);
        // The page index is stored on the item view under "position".
        item_view.put("position", i);
        // The item's actions read their row from the data, as list rows do.
        item_view.setJson(jsonData);
        // The page's children are built from the template's child nodes.
        for (TreeNode child : (ArrayList<TreeNode>) item_tn.getChildren()) {
            item_view.addView(child);
        }
        // Each text child that has a field gets its text from jsonData. A bare field such as
        // "title" is wrapped as "[field]title[/field]" before parseClause; a value that already
        // holds the marker passes unchanged.
        for (MXView v : (List<MXView>) item_view.findChildListByMXTag("text")) {
            MXTextView c = (MXTextView) v;
            String field = c.getAttr().getField();
            if (!TextUtils.isEmpty(field)) {
                if (!field.contains("[field]")) {
                    field = "[field]" + field + "[/field]";
                }
                c.setText(MXUtils.parseClause(c, jsonData, field));
            }
        }
        // Image children follow the same wrapping rule, but the parsed clause becomes the
        // background image source.
        for (MXView v : (List<MXView>) item_view.findChildListByMXTag("img")) {
            MXImageView c = (MXImageView) v;
            String field = c.getAttr().getField();
            if (!TextUtils.isEmpty(field)) {
                if (!field.contains("[field]")) {
                    field = "[field]" + field + "[/field]";
                }
                c.setBackground(MXUtils.parseClause(c, jsonData, field));
            }
        }
        // A tap on the page runs that item view's MX click action.
        item_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MXView) v).performMXClick();
            }
        });
        return item_view;
    }

    public int getCurrentIndex() {
        return pager.getCurrentItem();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Same count the adapter reports.
     */
    public int getCount() {
        return itemViews.size();
    }

    /**
     * Reads itemViews live. Each rebuild installs a new adapter; clearing itemViews notifies this one.
     */
    static class ViewPagerAdapter extends PagerAdapter {
        final MXHorizontalListView listView;

        ViewPagerAdapter(MXHorizontalListView listView) {
            super();
            this.listView = listView;
        }

        @Override
        public int getCount() {
            // Read on every call, so a cleared itemViews shows as zero pages once
            // notifyDataSetChanged runs.
            return listView.itemViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are keyed by the view object itself, so an identity check is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is taken from itemViews by position, not built here, so it must already be
            // in the list.
            View view = listView.itemViews.get(position);
            container.addView(view);
            // onChange runs for every page the pager instantiates, including neighbouring pages it
            // prepares off screen.
            listView.onChange();
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed views stay in itemViews and can be added to the container again later.
            container.removeView((View) object);
        }
    }

    public void slideLeft() {
        // Stops at the first page; onChange still runs when no move happens.
        int currentItem = pager.getCurrentItem();
        if (currentItem > 0) {
            pager.setCurrentItem(currentItem - 1);
        }
        onChange();
    }

    public void slideRight() {
        int currentItem = pager.getCurrentItem();
        // With no pages the bound is -1, so the pager never moves.
        if (currentItem < itemViews.size() - 1) {
            pager.setCurrentItem(currentItem + 1);
        }
        onChange();
    }

    @Override
    public void loadDataSrc() {
        // Cleared first, and the installed adapter told so. For the HTTP source, pages are
        // appended only when the callback arrives.
        itemViews.clear();
        pager.getAdapter().notifyDataSetChanged();
        // Without a data source, one page is built per template and jsonData is bound as it
        // already stands.
        if (TextUtils.isEmpty(getDataSrc())) {
            for (int i = 0; i < items.size(); i++) {
                itemViews.add(createItemView(i));
            }

            // The indicator shows only when there are two or more templates.
            if (items.size() > 1) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }
            // Installing a new adapter makes the pager drop its old pages and re-read the rebuilt
            // list.
            pager.setAdapter(new ViewPagerAdapter(this));
            pager.setCurrentItem(0);
        } else if (MXUtils.isHttpJson(getDataSrc())) {
            // The data source wraps a JSON spec with url, method and optional params; every param
            // value is sent as a string.
            JSONObject http = JSON.parseObject(MXUtils.getHttpJson(getDataSrc()));
            String url = http.getString("url");
            final String method = http.getString("method");
            JSONObject params_json = http.getJSONObject("params");

            final RequestParams params = new RequestParams();
            if (params_json != null) {
                for (String key : params_json.keySet()) {
                    params.put(key, params_json.getString(key));
                }
            }

            // Held final so both callbacks can read the absolute URL, which serves as the cache
            // key.
            final MXHttpClient client = new MXHttpClient();
            MXHttpHandler handler = new MXHttpHandler(getContext()) {
                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    // fall back to the cached response of the same url
                    String cache = MXDBHelper.getString("mx_cache",
                            "key", client.getAbsoluteUrl(), "value");
                    // The cached value is the mx_cache row keyed by the absolute URL; an empty or
                    // missing value leaves the pager with no pages.
                    if (!TextUtils.isEmpty(cache)) {
                        jsonData = JSON.parseObject(cache);
                        if (jsonData != null) {
                            String count_jsonpath = getAttr().getCount_path();
                            if (TextUtils.isEmpty(count_jsonpath)) {
                                // With no count path set, rows are read from data/content, and the
                                // page count is that array's length, so 3 rows give 3 pages. If
                                // the path does not lead to an array, no pages are built.
                                count_jsonpath = "data/content";
                            }
                            Object obj = MXUtils.getObjectFromJson(jsonData, count_jsonpath);
                            if (obj != null && obj instanceof JSONArray) {
                                JSONArray arr = (JSONArray) obj;
                                for (int i = 0; i < arr.size(); i++) {
                                    itemViews.add(createItemView(i));
                                }

                                if (arr.size() > 1) {
                                    indicator.setVisibility(View.VISIBLE);
                                } else {
                                    indicator.setVisibility(View.GONE);
                                }
                                pager.setAdapter(new ViewPagerAdapter(MXHorizontalListView.this));
                                pager.setCurrentItem(0);
                            }
                        }
                    }
                }

                @Override
                public int onSuccess(String response) {
                    int rlt = super.onSuccess(response);
                    // A negative result from the base handler skips parsing, page building and
                    // caching.
                    if (rlt >= 0) {
                        jsonData = JSON.parseObject(response);
                        if (jsonData != null) {
                            String count_jsonpath = getAttr().getCount_path();
                            if (TextUtils.isEmpty(count_jsonpath)) {
                                count_jsonpath = "data/content";
                            }
                            Object obj = MXUtils.getObjectFromJson(jsonData, count_jsonpath);
                            if (obj != null && obj instanceof JSONArray) {
                                JSONArray arr = (JSONArray) obj;
                                for (int i = 0; i < arr.size(); i++) {
                                    itemViews.add(createItemView(i));
                                }

                                if (arr.size() > 1) {
                                    indicator.setVisibility(View.VISIBLE);
                                } else {
                                    indicator.setVisibility(View.GONE);
                                }
                                pager.setAdapter(new ViewPagerAdapter(MXHorizontalListView.this));
                                pager.setCurrentItem(0);
                            }
                        }
                        // The raw response is cached whenever rlt is non-negative, even if it held
                        // no row array.
                        MXUtils.updateCache(client.getAbsoluteUrl(), response);
                    }
                    return rlt;
                }
            };
            // Only the exact string "get" sends GET; any other value, null included, sends POST.
            if ("get".equals(method)) {
                client.get(MXUtils.getHttpUrl(url), params, handler);
            } else {
                client.post(MXUtils.getHttpUrl(url), params, handler);
            }
        } else if (MXUtils.isJson(getDataSrc())) {
            String response = MXUtils.getJson(getDataSrc());
            try {
                JSONObject json = JSON.parseObject(response);
                // An object with "data" is used as is. One with "json" has that string parsed as
                // the real data. Anything else yields an empty object, and so no pages.
                if (json.containsKey("data")) {
                    jsonData = json;
                } else if (json.containsKey("json")) {
                    jsonData = JSON.parseObject(json.getString("json"));
                } else {
                    jsonData = new JSONObject();
                }
            } catch (ClassCastException e) {
                // the source is a bare array: wrap it as data/content
                JSONArray arr = JSON.parseArray(response);
                // For example [a, b] becomes {"return":"0","detail":"","data":{"content":[a,b]}},
                // which the default count path finds.
                jsonData = new JSONObject();
                jsonData.put("return", "0");
                jsonData.put("detail", "");
                JSONObject content = new JSONObject();
                content.put("content", arr);
                jsonData.put("data", content);
            }

            // Same page building as the HTTP callbacks, but run right away.
            if (jsonData != null) {
                String count_jsonpath = getAttr().getCount_path();
                if (TextUtils.isEmpty(count_jsonpath)) {
                    count_jsonpath = "data/content";
                }
                Object obj = MXUtils.getObjectFromJson(jsonData, count_jsonpath);
                if (obj != null && obj instanceof JSONArray) {
                    JSONArray arr = (JSONArray) obj;
                    for (int i = 0; i < arr.size(); i++) {
                        itemViews.add(createItemView(i));
                    }

                    if (arr.size() > 1) {
                        indicator.setVisibility(View.VISIBLE);
                    } else {
                        indicator.setVisibility(View.GONE);
                    }
                    pager.setAdapter(new ViewPagerAdapter(this));
                    pager.setCurrentItem(0);
                }
            }
        }

    }

    @Override
    public void refresh() {

    }

    @Override
    public String getFieldString(String jsonpath) {
        // The path is resolved against the whole jsonData object, not a single row.
        return MXUtils.getStringFromJson(jsonData, jsonpath);
    }

    @Override
    public MXAbsListAdapter getAdapter() {
        // Returns null because pages are served by ViewPagerAdapter, not by an MXAbsListAdapter.
        return null;
    }
}
