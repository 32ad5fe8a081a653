/*
 * Shows one image in either a stretched ImageView or a centre-fitted ZoomImageView, chosen at
 * construction. The image comes from the data source, from a field clause on the view's JSON, or
 * from the base background when neither applies. setDrawable sizes the image when width or height
 * is wrap content, then re-runs layout so the nullhide rule follows the new drawable.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import a.a.a.a.ZoomImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.ImgAttr;

public class MXImageView extends MXView {
    private ImageView imageView;
    private boolean scaled;

    public MXImageView(Context context, MXView mxParent, boolean scaled) {
        super(context, mxParent);
        this.scaled = scaled;
        if (scaled) {
            // A scaled view uses ZoomImageView fitted to centre. Otherwise the image stretches to fill.
            imageView = new ZoomImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        addView(imageView);
    }

    @Override
    public void setTreeNode(TreeNode treeNode) {
        super.setTreeNode(treeNode);
        // Only "aspectfill" changes the scale type, to CENTER_CROP; any other value keeps the one
        // set in the constructor.
        String scale_type = getAttr().getScale_type();
        if (!TextUtils.isEmpty(scale_type)) {
            if ("aspectfill".equals(scale_type)) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    @Override
    public void invalidateBackground() {
        // The base background is applied only when no field is set and the data source is empty or
        // the literal EXEC_SQL_RETURN_NULL; otherwise loadDataSrc or invalidateField supplies the
        // image.
        if (TextUtils.isEmpty(getAttr().getField())) {
            if (TextUtils.isEmpty(getDataSrc()) || getDataSrc().equals("EXEC_SQL_RETURN_NULL")) {
                super.invalidateBackground();
            }
        }
    }

    @Override
    public void loadDataSrc() {
        // The data source string itself serves as the image source.
        if (!TextUtils.isEmpty(getDataSrc()) && !"EXEC_SQL_RETURN_NULL".equals(getDataSrc())) {
            setBackground(getDataSrc());
        }
    }

    @Override
    public void invalidateField() {
        if (!TextUtils.isEmpty(getAttr().getField())) {
            // parseClause resolves the field against this view's own JSON.
            setBackground(MXUtils.parseClause(this, getJson(), getAttr().getField()));
        }
    }

    @Override
    public void invalidateLayout() {
        super.invalidateLayout();
        // With nullhide set, the view is hidden while no drawable is present. This is re-checked
        // after every layout pass and whenever a drawable is set.
        if (((ImgAttr) getAttr()).isNullhide()) {
            if (imageView.getDrawable() == null) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public boolean setDrawable(Drawable drawable) {
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            int width = getAttr().getWidth();
            int height = getAttr().getHeight();
            // -2 means wrap content: derive the size from the bitmap
            if (width == -2 || height == -2) {
                if (width == -2 && height == -2) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                } else if (width == -2) {
                    // Width follows the bitmap's aspect ratio: height 100 with a 200x50 bitmap
                    // gives (100 / 50) * 200 = 400.
                    width = (int) (((float) height / bitmap.getHeight()) * bitmap.getWidth());
                } else if (height == -2) {
                    // Height follows the ratio: width 300 with a 200x50 bitmap gives (300 / 200) *
                    // 50 = 75.
                    height = (int) (((float) width / bitmap.getWidth()) * bitmap.getHeight());
                }
                // Only wrap-content sizes reach here; fixed sizes and non-bitmap drawables leave
                // the layout params unchanged.
                imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
            }
        }
        imageView.setImageDrawable(drawable);
        // Re-runs the nullhide check against the new drawable; the method always returns true.
        invalidateLayout();
        return true;
    }
}
