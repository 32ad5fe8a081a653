/*
 * Calls the app's HTTP client and Lua clause parser directly, with no Device. The first test
 * points the JVM HTTP proxy at a local server, so a request addressed to the app's host lands
 * there. That server records the first request's URI, cookie and body, and answers every request
 * with return code -140. The second test evaluates [lua] clauses through MXUtils.parseClause
 * against the app database.
 */
package com.pribebex.bmzzhcyxs9258;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The HTTP client and Lua clauses through the app's own code, over their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HttpAndScriptTest {

	@Test
	public void postCarriesParamsAndSessionAndNegativeCodeShowsItsMessage() throws Exception {
		// Holds the first request's URI, Cookie header and body; a later request overwrites
		// nothing.
		final String[] seen = new String[3];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (seen[0] == null) {
				seen[0] = exchange.getRequestURI().toString();
				seen[1] = exchange.getRequestHeaders().getFirst("Cookie");
				seen[2] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			}
			byte[] body = "{\"return\":-140,\"detail\":\"\",\"data\":\"\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// With this proxy every plain HTTP request goes to the local server, which then sees the
		// full absolute URL as its request URI.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			// The saved session_id is what the client sends as the PHPSESSID cookie.
			User.save(JSON.parseObject("{\"session_id\":\"abc123\",\"member_info\":{\"member_id\":\"7\"}}"));
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			RequestParams params = new RequestParams();
			params.put("username", "li lei");
			// 1 marks "no answer yet". The loop below runs the main looper in 10 ms steps, up to
			// 500 rounds, until onSuccess replaces it.
			final int[] code = { 1 };
			new MXHttpClient().post("/index.php?g=API&m=MemberRegisterLogin", params, new MXHttpHandler(activity) {
				@Override
				public int onSuccess(String content) {
					code[0] = super.onSuccess(content);
					return code[0];
				}
			});
			for (int i = 0; i < 500 && code[0] == 1; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertEquals("http://app.example/index.php?g=API&m=MemberRegisterLogin", seen[0]);
			assertEquals("PHPSESSID=abc123;", seen[1]);
			// The space in "li lei" is form-encoded as "+".
			assertEquals("username=li+lei", seen[2]);
			assertEquals(-140, code[0]);
			// The handler turns -140 into its own message toast.
			assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void luaClauseGivesTheScriptsValueWithTheDatabase() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare MXView gives parseClause the view context it evaluates against.
		MXView view = new MXView(activity, null);
		// MXApplication filled mx_number with 0..999 at the start.
		assertEquals("共1000个", MXUtils.parseClause(view,
				"共[lua]return db:query(\"select count(*) as n from mx_number\", 0, \"n\")[/lua]个"));
		assertEquals("3", MXUtils.parseClause(view, "[lua]local a = 1 + 2 return a[/lua]"));
		// A script that does not load gives nothing, not the value of the script before it.
		assertEquals("", MXUtils.parseClause(view, "[lua]return 1 +[/lua]"));
	}
}
