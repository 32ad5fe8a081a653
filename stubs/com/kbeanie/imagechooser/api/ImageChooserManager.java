// Stand-in for the kbeanie image-chooser library's ImageChooserManager. choose() starts the gallery
// pick (request 291) or the camera (request 294) on the activity; submit(int, Intent) turns the
// result into a local file (a content:// image is copied into the app's cache folder), makes a
// thumbnail when asked, and tells the listener.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class ImageChooserManager {

	public static final int PICK_PICTURE = 291;
	public static final int CAPTURE_PICTURE = 294;
	private static final int THUMBNAIL_SIZE = 300;

	private final Activity activity;
	private final int type;
	private final String folderName;
	private final boolean createThumbnails;
	private ImageChooserListener listener;
	// where the camera was asked to write: a content:// Uri or a file path
	private String capturePath;

	/**
	 * type is 291 (pick from the gallery) or 294 (take a picture); folderName names the folder
	 * the files go to.
	 */
	public ImageChooserManager(Activity activity, int type, String folderName, boolean createThumbnails) {
		this.activity = activity;
		this.type = type;
		this.folderName = TextUtils.isEmpty(folderName) ? "images" : folderName;
		this.createThumbnails = createThumbnails;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/**
	 * Gives back the capture target choose() returned, for a manager made again (after the
	 * activity was recreated).
	 */
	public void reinitialize(String path) {
		capturePath = path;
	}

	/**
	 * Starts the chooser. Returns the capture target for 294 (keep it for reinitialize(String)), null for
	 * 291.
	 */
	public String choose() throws Exception {
		Intent intent;
		if (type == PICK_PICTURE) {
			intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			capturePath = null;
		} else if (type == CAPTURE_PICTURE) {
			Uri target = newCaptureTarget();
			capturePath = "file".equals(target.getScheme()) ? target.getPath() : target.toString();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			throw new IllegalArgumentException("unknown chooser type " + type);
		}
		activity.startActivityForResult(intent, type);
		return capturePath;
	}

	/**
	 * Handles the result of the chooser's activity (call it for RESULT_OK). The listener is told
	 * here, on the calling thread.
	 */
	public void submit(int requestCode, Intent data) {
		// The library processes the result on its own worker thread and calls the listener off the
		// main thread. Here all copying and decoding runs synchronously on the caller.
		Uri uri = data == null ? null : data.getData();
		if (uri == null && requestCode == CAPTURE_PICTURE && !TextUtils.isEmpty(capturePath))
			uri = capturePath.startsWith("content:") ? Uri.parse(capturePath)
					: Uri.fromFile(new File(capturePath));
		String original = null;
		String error = null;
		try {
			if (uri != null)
				original = toFile(uri);
			if (original == null && requestCode == CAPTURE_PICTURE && data != null
					&& data.getParcelableExtra("data") instanceof Bitmap)
				// a camera that only answers a small bitmap
				original = save((Bitmap) data.getParcelableExtra("data"), newFile(cacheFolder(), "IMG_", "jpg"));
			if (original == null)
				error = "没有取得图片";
		} catch (IOException | RuntimeException ex) {
			// a RuntimeException e.g. SecurityException: no permission to read what was picked
			error = "图片读取失败: " + ex.getMessage();
		}
		if (listener == null)
			return;
		if (error != null) {
			listener.onError(error);
			return;
		}
		// Only one thumbnail size is made here, whereas the library's ChosenImage also carries a
		// second, smaller thumbnail.
		String thumbnail = createThumbnails ? thumbnail(original) : original;
		listener.onImageChosen(new ChosenImage(original, thumbnail));
	}

	/**
	 * A new image in the pictures collection when the media store takes one, else a file in the
	 * app's own pictures folder.
	 */
	private Uri newCaptureTarget() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		if (Build.VERSION.SDK_INT >= 29)
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folderName);
		Uri uri = null;
		try {
			uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (RuntimeException ex) {
			uri = null;
		}
		if (uri != null)
			return uri;
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null)
			dir = activity.getFilesDir();
		dir = new File(dir, folderName);
		dir.mkdirs();
		return Uri.fromFile(newFile(dir, "IMG_", "jpg"));
	}

	/**
	 * The local file of the image: its path for a file, a copy in the cache folder for content.
	 * null when there is no image there.
	 */
	private String toFile(Uri uri) throws IOException {
		String scheme = uri.getScheme();
		if (scheme == null || "file".equals(scheme)) {
			File file = new File(uri.getPath());
			return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : null;
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme))
			return null;
		ContentResolver resolver = activity.getContentResolver();
		String mimeType;
		try {
			mimeType = resolver.getType(uri);
		} catch (RuntimeException ex) {
			// the type only names the copy; without it the copy is a .jpg
			mimeType = null;
		}
		String extension = TextUtils.isEmpty(mimeType) ? null
				: MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
		File file = newFile(cacheFolder(), "IMG_", TextUtils.isEmpty(extension) ? "jpg" : extension);
		InputStream in = resolver.openInputStream(uri);
		if (in == null)
			return null;
		try (in) {
			Files.copy(in, file.toPath());
		}
		if (file.length() == 0) {
			file.delete();
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * A copy no larger than THUMBNAIL_SIZE on its long side; the original when it cannot be
	 * decoded or is small already.
	 */
	private String thumbnail(String original) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(original, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		if (longSide <= THUMBNAIL_SIZE)
			return original;
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (longSide / (options.inSampleSize * 2) >= THUMBNAIL_SIZE)
			options.inSampleSize *= 2;
		Bitmap bitmap = BitmapFactory.decodeFile(original, options);
		if (bitmap == null)
			return original;
		float scale = (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		try {
			return save(bitmap, newFile(cacheFolder(), "THUMB_", "jpg"));
		} catch (IOException ex) {
			return original;
		} finally {
			bitmap.recycle();
		}
	}

	private static String save(Bitmap bitmap, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	private File cacheFolder() {
		File dir = new File(activity.getCacheDir(), folderName);
		dir.mkdirs();
		return dir;
	}

	private static File newFile(File dir, String prefix, String extension) {
		String name = prefix + System.currentTimeMillis();
		File file = new File(dir, name + "." + extension);
		for (int i = 1; file.exists(); i++)
			file = new File(dir, name + "_" + i + "." + extension);
		return file;
	}
}
