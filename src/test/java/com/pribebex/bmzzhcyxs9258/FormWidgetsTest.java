/*
 * Exercises the form sample pages under the component samples entry. It checks validation prompts,
 * input types, byte-limited text, posting to the backend and to the form's own local table, reset,
 * offline storage with later resend, image upload and checkbox groups. Each test opens a fresh
 * Device and reads posted forms back from its server as JSON text. The offline test also starts a
 * second BackendServer on the first one's port and keeps it in restarted, so stop() closes both.
 */
package com.pribebex.bmzzhcyxs9258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.widget.MXCheckBox;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.widget.SwitchView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.List;

import host.Device;
import server.BackendServer;

/** J64, J36, J37, J76, J77, J12, J83, J78, J79: the form sample pages under 首页 -> 组件示例. */
@RunWith(RobolectricTestRunner.class)
public class FormWidgetsTest {
	Device device;
	/**
	 * Set only by the offline test and otherwise null, which is why stop() checks it before
	 * stopping.
	 */
	BackendServer restarted;

	@After
	public void stop() {
		device.server.stop();
		if (restarted != null) {
			restarted.stop();
		}
	}

	/**
	 * Boots a new device and walks from the shop entry through the samples list to the named
	 * sample page.
	 */
	private void open(String sample) {
		device = Device.start();
		device.tap("星河百货");
		device.tap("首页-组件示例");
		device.tap("组件示例-" + sample);
	}

	private static int count(String table) {
		// Counts every row of the table and closes the cursor before returning.
		Cursor cursor = MXDBHelper.query(table, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	@Test
	public void formValidatesLimitsSubmitsStoresAndResets() {
		open("表单");
		// J76: a regex mismatch shows its prompt and posts nothing.
		device.type("组件示例-表单-姓名", "abc");
		device.tap("组件示例-表单-提交");
		assertEquals("姓名须为2到4个汉字", ShadowToast.getTextOfLatestToast());
		assertTrue(device.server.forms().isEmpty());

		// The age field must bring up a numeric keyboard, and the password field a text keyboard
		// with the password variation.
		assertEquals(InputType.TYPE_CLASS_NUMBER, Views.first(device.find("组件示例-表单-年龄"), EditText.class).getInputType());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				Views.first(device.find("组件示例-表单-密码"), EditText.class).getInputType());
		device.type("组件示例-表单-姓名", "张三");
		device.type("组件示例-表单-密码", "secret");
		// max_length counts GBK bytes: 6 bytes hold three Chinese characters.
		device.type("组件示例-表单-昵称", "小明同学你好");
		// The screen line ends after 小明同, so the rest of the typed nickname was cut off.
		assertTrue(device.screen().contains("小明同\n"));
		device.tap("组件示例-表单-提交");
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		List<String> forms = device.server.forms();
		assertEquals(1, forms.size());
		JSONObject posted = JSON.parseObject(forms.get(0));
		assertEquals("张三", posted.getString("name"));
		// Age 18 and dept_id 1 were never typed; they are the fields' preset values.
		assertEquals("18", posted.getString("age"));
		assertEquals("secret", posted.getString("password"));
		assertEquals("小明同", posted.getString("nick"));
		assertEquals("1", posted.getString("dept_id"));
		// The submitted fields are kept in the form's own table.
		Cursor cursor = MXDBHelper.query("select name, nick from \"组件示例表单\"");
		assertTrue(cursor.moveToNext());
		assertEquals("张三", cursor.getString(0));
		assertEquals("小明同", cursor.getString(1));
		cursor.close();

		// J37/J77: reset brings back the inputs' text and the checkbox's check.
		MXCheckBox box = (MXCheckBox) device.find("组件示例-表单-订阅");
		assertTrue(box.isChecked());
		device.tap("订阅通知");
		// Tapping the box's label clears it, and the box then reports checked as "0".
		assertEquals("0", box.getString("checked"));
		device.tap("组件示例-表单-重置");
		assertTrue(box.isChecked());
		String screen = device.screen();
		// After reset the name field no longer holds 张三, and the age is back at 18.
		assertTrue(screen, screen.contains("组件示例-表单-姓名 | \n姓名"));
		assertTrue(screen, screen.contains("18\n"));
		// the default nickname comes back capped to 6 bytes
		assertTrue(screen, screen.contains("游客昵\n"));
	}

	@Test
	public void failedSubmitIsKeptOfflineAndResentWhenConnected() throws Exception {
		open("表单");
		device.type("组件示例-表单-姓名", "李四");
		// The port is read before stopping, so the replacement server can bind the same address
		// the app posts to.
		int port = device.server.port();
		device.server.stop();
		device.tap("组件示例-表单-提交");
		// The failed post leaves exactly one row in mx_form_offline.
		assertEquals(1, count("mx_form_offline"));

		// J12: back online, the system's connectivity broadcast resends the stored form, once
		// even when a second broadcast comes before the answer.
		restarted = BackendServer.start(port);
		Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// EXTRA_NO_CONNECTIVITY false marks the broadcast as a "connected" change. Sending it
		// twice checks that the stored form is posted only once.
		connected.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		RuntimeEnvironment.getApplication().sendBroadcast(connected);
		RuntimeEnvironment.getApplication().sendBroadcast(connected);
		device.settle();
		assertEquals(1, restarted.forms().size());
		assertEquals("李四", JSON.parseObject(restarted.forms().get(0)).getString("name"));
		// After the resend the offline table is empty and the form table holds exactly one row for
		// 李四.
		assertEquals(0, count("mx_form_offline"));
		Cursor cursor = MXDBHelper.query("select name from \"组件示例表单\"");
		assertTrue(cursor.moveToNext());
		assertEquals("李四", cursor.getString(0));
		assertFalse(cursor.moveToNext());
		cursor.close();
	}

	@Test
	public void pickedImageIsShownAndUploadedOnSubmit() {
		open("上传");
		device.type("组件示例-上传-标题", "新品");
		// With no image, the other fields are posted.
		device.tap("组件示例-上传-提交");
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The first submit has no image, so only the title is posted.
		assertEquals("新品", JSON.parseObject(device.server.forms().get(0)).getString("title"));
		device.tap("组件示例-上传-图片");
		device.tap("从相册选择");
		// The last intent the device opened must be the gallery PICK action.
		assertTrue(device.opened().get(device.opened().size() - 1).contains("action=android.intent.action.PICK"));

		// The gallery answers with a content:// image.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		// The content resolver hands out these few PNG-headed bytes as the picked image.
		resolver.registerInputStream(picked, new ByteArrayInputStream(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 }));
		// Hands the pick result straight to the top activity, as if the gallery had returned it.
		shadowOf(device.top()).callOnActivityResult(291, Activity.RESULT_OK, new Intent().setData(picked));
		device.settle();
		MXView uploader = (MXView) device.find("组件示例-上传-图片");
		// A background on the uploader shows that the picked image is displayed.
		assertTrue(uploader.getBackground() != null);
		// a second uploader: the form waits for both uploads
		device.tap("组件示例-上传-背面");
		device.tap("从相册选择");
		Uri back = Uri.parse("content://media/external/images/media/8");
		resolver.registerInputStream(back, new ByteArrayInputStream(new byte[] { (byte) 0x89, 'P', 'N', 'G', 4, 5, 6 }));
		shadowOf(device.top()).callOnActivityResult(291, Activity.RESULT_OK, new Intent().setData(back));
		device.settle();

		device.tap("组件示例-上传-提交");
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The second post waits for both uploads; both image fields hold paths under the server's
		// Public/Uploads/.
		assertEquals(2, device.server.forms().size());
		JSONObject posted = JSON.parseObject(device.server.forms().get(1));
		assertEquals("新品", posted.getString("title"));
		assertTrue(posted.getString("photo"), posted.getString("photo").startsWith("Public/Uploads/"));
		assertTrue(posted.getString("photo_back"), posted.getString("photo_back").startsWith("Public/Uploads/"));
	}

	@Test
	public void checkGroupsKeepTheirMinAndMaxAndPostCheckedValues() {
		open("选择");
		// min 1: the only checked box cannot be cleared.
		device.tap("甜");
		// The box stays checked because the group's minimum of 1 forbids clearing it.
		assertTrue(((MXCheckBox) device.find("组件示例-选择-甜")).isChecked());
		// max 2: a third box is refused.
		device.tap("咸");
		device.tap("辣");
		assertTrue(!((MXCheckBox) device.find("组件示例-选择-辣")).isChecked());
		// max 1 acts as a radio group.
		device.tap("小");
		device.tap("大");
		assertTrue(!((MXCheckBox) device.find("组件示例-选择-小")).isChecked());
		// J79: the switch toggles on a tap.
		SwitchView toggle = Views.first(device.find("组件示例-选择-开关"), SwitchView.class);
		assertTrue(!toggle.isChecked());
		toggle.performClick();
		assertTrue(toggle.isChecked());

		device.tap("组件示例-选择-提交");
		JSONObject posted = JSON.parseObject(device.server.forms().get(0));
		// taste joins the values of the two checked boxes, 甜 and 咸, with no separator; size is the
		// value of 大.
		assertEquals("ab", posted.getString("taste"));
		assertEquals("L", posted.getString("size"));
	}
}
