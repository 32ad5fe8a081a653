/*
 * Covers the widgets on the 组件 sample page, reached through openWidgets, and the app's services:
 * the map, push delivery and opening, and the crash handler. Widget tests read the built views
 * back with Views.first and Robolectric shadows. They drive callbacks by hand, such as the web
 * client's page-finished call and the scan's activity result. Service tests start activities or
 * receivers directly. The crash test restarts Device on the same server so its received logs carry
 * across starts. The @After guard covers the map test, which never assigns device.
 */
package com.pribebex.bmzzhcyxs9258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.amap.api.maps.MapView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.amap.api.maps.model.Marker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribebex.bmzzhcyxs9258.widget.MXView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import host.Device;

/** J6, J11, J13, J24, J74, J82, J84-J87: widgets of the 组件 page, map, push and crash log (J18 cannot show: NotificationUtil's string table is empty). */
@RunWith(RobolectricTestRunner.class)
public class WidgetsServicesTest {
	Device device;

	@After
	public void stop() {
		if (device != null) {
			device.server.stop();
		}
	}

	/**
	 * Starts the app, picks the first company and walks to the 组件 page; every widget test begins
	 * from here.
	 */
	private void openWidgets() {
		device = Device.start();
		device.tap("星河百货");
		device.tap("首页-动作示例");
		device.tap("动作示例-组件");
	}

	/**
	 * Decodes the QR code drawn as the view's background. The bitmap's ARGB pixels are copied row
	 * by row, turned into luminance, binarised and read by ZXing, which returns the encoded text.
	 */
	private String qr(String id) throws Exception {
		android.graphics.Bitmap image = ((BitmapDrawable) device.find(id).getBackground()).getBitmap();
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
				new com.google.zxing.RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
	}

	@Test
	public void imagesQrGifAndBackgroundsLoadWithTheirOptions() throws Exception {
		openWidgets();
		assertTrue(Views.first(device.find("动作-组件-缩放图"), ImageView.class) instanceof a.a.a.a.ZoomImageView);
		ImageView wrap = Views.first(device.find("动作-组件-自适应图"), ImageView.class);
		assertEquals(80, wrap.getLayoutParams().height); // 80 wide, a square placeholder
		assertEquals(null, device.find("动作-组件-空图")); // nullhide with no image
		assertTrue(device.find("动作-组件-二维码").getBackground() instanceof BitmapDrawable);
		// the codes hold their text exactly, reserved characters included
		assertEquals("http://app.example/?id=1&tag=A+B#top", qr("动作-组件-二维码"));
		assertEquals("会员卡 A+B #8888", qr("动作-组件-会员码"));
		assertNotNull(Views.first(device.find("动作-组件-动图"), com.pribebex.library.widget.GifMovieView.class));
		// the loader keeps the gif on disc, where MXGifView decodes its movie from
		assertTrue(ImageLoader.getInstance().getDiskCache().get("http://app.example/Public/Images/loading.gif").exists());
		// background_image_down "auto": a generated pressed look; a disabled view: a grey copy
		assertTrue(device.find("动作-组件-按下效果").getBackground() instanceof StateListDrawable);
		View disabled = device.find("动作-组件-禁用");
		assertTrue(!disabled.isEnabled());
		// The background is passed as the message, so a failure shows which drawable the disabled
		// view got.
		assertTrue(String.valueOf(disabled.getBackground()), disabled.getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void webLoadsItsUrlThenInjectsItsScriptOnce() {
		openWidgets();
		WebView web = Views.first(device.find("动作-组件-网页"), WebView.class);
		assertEquals("http://app.example/Public/Help/about.html", shadowOf(web).getLastLoadedUrl());
		// The page-finished callback is called by hand twice. After each call the last load is
		// still the script, so the script is loaded after the first finish and not loaded again
		// after the second.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://app.example/Public/Help/about.html");
		assertEquals("javascript:document.title='已注入'", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://app.example/Public/Help/about.html");
		assertEquals("javascript:document.title='已注入'", shadowOf(web).getLastLoadedUrl());
		// its onchange actions run on the UI thread, where a dialog page can open
		MXView view = (MXView) device.find("动作-组件-网页");
		// The onchange is replaced with a goto that opens a dialog page; settle lets it run before
		// the screen is read.
		view.getAttr().setOnchange("[{\"action\":\"goto\",\"page\":\"动作-对话框页\",\"page_type\":\"dialog\"}]");
		view.onChange();
		device.settle();
		assertTrue(device.screen().contains("-- dialog --"));
	}

	@Test
	public void appJumperOpensTheAppOrItsDownload() {
		openWidgets();
		// Before the package is installed the tap opens the download URL; after installing it
		// through the shadow package manager, the same tap opens the app's main activity
		// component.
		device.tap("动作-组件-打开应用");
		assertTrue(Views.opened(device, "http://app.example/download/reader.apk"));
		PackageInfo reader = new PackageInfo();
		reader.packageName = "com.example.reader";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(reader);
		device.tap("动作-组件-打开应用");
		assertTrue(Views.opened(device, "component=com.example.reader/.MainActivity"));
	}

	@Test
	public void qrScanResultRunsLingyunActionOrShowsUrlOrText() {
		openWidgets();
		String screen;

		device.tap("动作-组件-扫一扫");
		// The scan result is delivered by calling onActivityResult on the top activity with the
		// integrator's request code and a content extra.
		shadowOf(device.top()).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("content", "http://www.example.com/item/1"));
		device.settle();
		screen = device.screen();
		// A URL result shows a result page offering to open it in the browser.
		assertTrue(screen, screen.contains("扫描结果"));
		device.tap("浏览器打开");
		assertTrue(Views.opened(device, "http://www.example.com/item/1"));

		device.tap("动作-组件-扫一扫");
		shadowOf(device.top()).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("content", "会员卡 8888"));
		device.settle();
		screen = device.screen();
		// Plain text is shown with a copy option.
		assertTrue(screen, screen.contains("会员卡 8888") && screen.contains("复制"));
		device.back();
		device.tap("动作-组件-扫一扫");
		shadowOf(device.top()).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("content",
				"http://app.example/s?LINGYUNDATA=[{\"action\":\"goto\",\"page\":\"动作-目标页\",\"params\":{\"from\":\"扫码\"}}]"));
		device.settle();
		// A URL carrying LINGYUNDATA runs the actions in it, here a goto whose from parameter the
		// target page shows.
		assertTrue(device.screen().contains("来自：扫码"));
	}

	@Test
	public void mapShowsTheExtrasPointWithMarker() {
		// The map takes its point and title from intent extras; idling the main looper lets queued
		// work run before the marker and camera are read.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
				.putExtra("latitude", 31.2304).putExtra("longitude", 121.4737).putExtra("title", "星河百货");
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MapView view = Views.first(map.getWindow().getDecorView(), MapView.class);
		List<Marker> markers = view.getMap().getMapScreenMarkers();
		assertEquals(1, markers.size());
		assertEquals("星河百货", markers.get(0).getTitle());
		// Only the latitude of the camera target is checked, within 1e-6.
		assertEquals(31.2304, view.getMap().getCameraPosition().target.latitude, 1e-6);
		assertTrue(markers.get(0).isInfoWindowShown());
	}

	@Test
	public void pushIsStoredAndOpeningItStartsTheSplash() {
		device = Device.start();
		Context app = RuntimeEnvironment.getApplication();
		// deliver must report the push as taken; the row stored in mx_push is then found by its
		// title and its content read back.
		assertTrue(JPushInterface.deliver(app, "新品上架", "星辰X1到货", "{\"id\":1}"));
		device.settle();
		assertEquals("星辰X1到货", com.pribebex.bmzzhcyxs9258.db.MXDBHelper.getString("mx_push", "title", "新品上架", "content"));

		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// The opened-notification intent goes straight to JPushReceiver, which must start
		// SplashActivity as the next activity.
		new JPushReceiver().onReceive(app, opened);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void crashIsWrittenToCrashLogAndSentOnTheNextStart() {
		device = Device.start();
		// The handler is called on the test thread; it must kill the process, which the shadow
		// only records, so the test goes on.
		CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("试验崩溃"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Restarting on the same server is what sends the stored crash log, so the last log
		// received must carry the crash type and the exception.
		device = Device.start(device.server);
		String log = device.server.appLogs().get(device.server.appLogs().size() - 1);
		assertTrue(log, log.contains("error_type=crash") && log.contains("IllegalStateException: 试验崩溃"));
		// Once sent, it is not sent again.
		int sent = device.server.appLogs().size();
		device = Device.start(device.server);
		assertEquals(sent, device.server.appLogs().size());
	}
}
