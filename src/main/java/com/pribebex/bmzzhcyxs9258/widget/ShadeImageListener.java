/*
 * Image-load callback for MXScratchView's shade: on success it puts the bitmap on the
 * ScratchCardView, marks the image as loaded and shows the view if the data is also loaded.
 * Failure and cancel leave imageLoaded false, so the scratch view stays hidden.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ShadeImageListener implements ImageLoadingListener {
    final MXScratchView view;

    ShadeImageListener(MXScratchView scratchView) {
        view = scratchView;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        this.view.shadeView.setShadeBitmap(loadedImage);
        this.view.imageLoaded = true;
        if (this.view.imageLoaded && this.view.dataLoaded)
            this.view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }
}
