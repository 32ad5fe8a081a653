package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.pribebex.bmzzhcyxs9258.Global;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.widget.GifMovieView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Plays an animated GIF through GifMovieView. The source is a bundled asset when one exists,
 * otherwise the network.
 */
public class MXGifView extends MXView {
	private final static String TAG = MXGifView.class.getSimpleName();
	GifMovieView movieView;

	public MXGifView(Context context, MXView parent) {
		super(context, parent);
		movieView = new GifMovieView(context);
		addView(movieView);
	}
	
	@Override
	public void setBackground(String backgroundImage) {
		if(!TextUtils.isEmpty(backgroundImage)){
			try {
				// Unescapes "\/" to "/" before decoding unicode escapes.
				String url = MXUtils.parseUnicode(MXUtils
					.getHttpUrl(backgroundImage).replaceAll("\\\\/", "/"));
				// The asset name is the hashCode of the UTF-8 URL-encoded url; it may be negative,
				// e.g. "img/-12345". It must match the name used when the image was bundled.
				int assetsImgName = URLEncoder.encode(url,"UTF-8").hashCode();
				Log.d("TEST", "setBackground() url=" + url + " assetsImgName=" + assetsImgName);
				// Global.pendingSet lists the hashes that exist under assets/img.
				if(Global.pendingSet.contains(assetsImgName)){
					try (InputStream is = getContext().getAssets().open("img/"+assetsImgName)) {
						movieView.setMovie(Movie.decodeStream(is));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					// Failures and cancellations leave the current movie unchanged.
					ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// Decodes the raw cached file, because the loaded Bitmap holds a
							// single frame. This relies on the image loader caching to disc.
							movieView.setMovie(Movie.decodeFile(ImageLoader.getInstance().getDiscCache().get(imageUri).getAbsolutePath()));
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

}
