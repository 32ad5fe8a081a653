// Stand-in for the app's backend (app.example, sms.example, api.example): serves the JSON API of
// JOBS.md 2.3-2.4, the layout file Public/Layouts/<w>_<h>.bin built from the seed's pages, uploaded
// files, placeholder images and the QR image services, from one seed file and in-memory state.
// Command line: java -cp <classes+deps> server.BackendServer <port>   (0 = any free port; prints
// "listening on <port>"). In-process: BackendServer.start(port), port(), stop(). The app reaches it
// through http.proxyHost/http.proxyPort, so requests carry absolute URIs; it serves them by path,
// whatever host they name. The seed is stubs/server/seed.json (or -Dbackend.seed=<file>).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pribebex.library.JNI;
import com.pribebex.library.Rc4Cipher;
import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.AppJumperAttr;
import com.pribebex.library.attr.BaseAttr;
import com.pribebex.library.attr.CheckBoxAttr;
import com.pribebex.library.attr.CheckGroupAttr;
import com.pribebex.library.attr.DatePickerAttr;
import com.pribebex.library.attr.DivAttr;
import com.pribebex.library.attr.DynaListAttr;
import com.pribebex.library.attr.FormAttr;
import com.pribebex.library.attr.FwButtonAttr;
import com.pribebex.library.attr.FwTabButtonAttr;
import com.pribebex.library.attr.ImgAttr;
import com.pribebex.library.attr.InputAttr;
import com.pribebex.library.attr.ListAttr;
import com.pribebex.library.attr.QRImgAttr;
import com.pribebex.library.attr.ScratchAttr;
import com.pribebex.library.attr.SliderAttr;
import com.pribebex.library.attr.SortBarAttr;
import com.pribebex.library.attr.SortButtonAttr;
import com.pribebex.library.attr.SubitemAttr;
import com.pribebex.library.attr.TabButtonAttr;
import com.pribebex.library.attr.TextAttr;
import com.pribebex.library.attr.WaterfallAttr;
import com.pribebex.library.attr.WebAttr;
import com.pribebex.library.entity.PageConfigEntity;
import com.pribebex.library.entity.PageEntity;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public final class BackendServer {

	/** System property naming the seed file; default stubs/server/seed.json (working directory). */
	public static final String SEED_PROPERTY = "backend.seed";
	/** -Dbackend.verbose=true logs every API call; SMS codes are always printed. */
	private static final boolean VERBOSE = Boolean.getBoolean("backend.verbose");
	private static final String DEFAULT_SEED = "stubs/server/seed.json";
	/** Width the seed's pages are drawn for; other screens get them scaled by their short side. */
	private static final double DESIGN_WIDTH = 320.0;

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final Pattern TELEPHONE = Pattern
			.compile("^(0|86|17951)?(13[0-9]|15[012356789]|18[0-9]|14[57])[0-9]{8}$");
	private static final Pattern LAYOUT_PATH = Pattern.compile("(?i)^/Public/Layouts/(\\d+)_(\\d+)\\.bin$");
	private static final Pattern IMAGE_PATH = Pattern.compile("(?i).*\\.(png|jpe?g|gif)$");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern PART_FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");
	private static final long SMS_CODE_LIFETIME_MILLIS = 10 * 60 * 1000L;
	private static final int MAX_BODY = 20 * 1024 * 1024;
	private static final Set<String> RESERVED_MEMBER_KEYS = new HashSet<String>(java.util.Arrays.asList("op",
			"type", "password", "newpassword", "member_id", "username", "session_id", "group_id", "regdate",
			"source", "openid", "t", "version", "platform", "session", "token", "g", "m"));
	private static final Set<String> SCALED = new HashSet<String>(java.util.Arrays.asList("x", "y", "width",
			"height", "font_size", "line_height", "margin_left", "margin_right", "margin_top", "margin_bottom",
			"padding_left", "padding_right", "padding_top", "padding_bottom"));
	private static final Map<String, Class<? extends BaseAttr>> ATTR_BY_TAG = new HashMap<String, Class<? extends BaseAttr>>();

	static {
		for (String tag : new String[] { "div", "header", "content", "footer", "slidingmenu", "item", "item_header",
				"item_footer" }) {
			ATTR_BY_TAG.put(tag, DivAttr.class);
		}
		for (String tag : new String[] { "text", "button", "timepicker", "button_qr_scan", "richtext" }) {
			ATTR_BY_TAG.put(tag, TextAttr.class);
		}
		ATTR_BY_TAG.put("subitem", SubitemAttr.class);
		ATTR_BY_TAG.put("list", ListAttr.class);
		ATTR_BY_TAG.put("dynalist", DynaListAttr.class);
		ATTR_BY_TAG.put("waterfall", WaterfallAttr.class);
		ATTR_BY_TAG.put("slider", SliderAttr.class);
		ATTR_BY_TAG.put("album", SliderAttr.class);
		ATTR_BY_TAG.put("fw_button", FwButtonAttr.class);
		ATTR_BY_TAG.put("fw_tabbutton", FwTabButtonAttr.class);
		ATTR_BY_TAG.put("tabbutton", TabButtonAttr.class);
		ATTR_BY_TAG.put("checkbox", CheckBoxAttr.class);
		ATTR_BY_TAG.put("radiobox", CheckBoxAttr.class);
		ATTR_BY_TAG.put("input", InputAttr.class);
		ATTR_BY_TAG.put("sortbutton", SortButtonAttr.class);
		ATTR_BY_TAG.put("sortbar", SortBarAttr.class);
		ATTR_BY_TAG.put("appjumper", AppJumperAttr.class);
		ATTR_BY_TAG.put("datepicker", DatePickerAttr.class);
		ATTR_BY_TAG.put("scratch", ScratchAttr.class);
		ATTR_BY_TAG.put("checkgroup", CheckGroupAttr.class);
		ATTR_BY_TAG.put("form", FormAttr.class);
		ATTR_BY_TAG.put("img_qr", QRImgAttr.class);
		ATTR_BY_TAG.put("web", WebAttr.class);
		ATTR_BY_TAG.put("img", ImgAttr.class);
	}

	private final HttpServer http;
	private final ExecutorService workers;
	private final JSONObject seed;
	private final String dataTime;
	private final SecureRandom random = new SecureRandom();
	private final Object lock = new Object();
	private final Map<Integer, byte[]> layoutCache = new ConcurrentHashMap<Integer, byte[]>();

	// all state below is guarded by lock
	private final Map<String, Member> members = new LinkedHashMap<String, Member>();
	private int memberSeq;
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Set<String> kickedSessions = new HashSet<String>();
	private final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
	private final Map<String, String> lastSmsCodes = new HashMap<String, String>();
	private final Set<String> verifiedTelephones = new HashSet<String>();
	private final List<JSONObject> orderList = new ArrayList<JSONObject>();
	private int orderSeq;
	private final Map<String, Map<String, JSONObject>> collectsByOwner = new LinkedHashMap<String, Map<String, JSONObject>>();
	private final Map<String, Upload> uploads = new HashMap<String, Upload>();
	private int uploadSeq;
	private final List<String> logs = new ArrayList<String>();
	private final List<JSONObject> forms = new ArrayList<JSONObject>();
	private final Map<String, Set<String>> grouponSignups = new HashMap<String, Set<String>>();
	private final Map<String, Integer> lotteryDraws = new HashMap<String, Integer>();

	private volatile String newVersion = "1.0.0";
	private volatile boolean layoutFailure;
	private volatile boolean forcedUpdate;

	private BackendServer(int port) throws IOException {
		seed = loadSeed();
		dataTime = LocalDateTime.now().format(TIME);
		validateSeed();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		workers = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-worker");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(workers);
		http.createContext("/", this::handle);
	}

	// ------------------------------------------------------------------ public API

	/** Command line: {@code java server.BackendServer <port>} (0 = any free port). */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 0;
		final Object server;
		final java.lang.reflect.Method stop;
		if (BackendServer.class.getClassLoader().getResource("android/os/Build.class") != null) {
			// The app's class path holds android-all. Outside Robolectric, fastjson's lexer would then
			// initialise android.os.Build, whose static code needs the device's native library; so the
			// server runs in a class loader that does not see android.*.
			Class<?> isolated = androidFreeLoader().loadClass(BackendServer.class.getName());
			server = isolated.getMethod("start", int.class).invoke(null, port);
			stop = isolated.getMethod("stop");
		} else {
			server = start(port);
			stop = BackendServer.class.getMethod("stop");
		}
		final CountDownLatch done = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				stop.invoke(server);
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
			done.countDown();
		}));
		done.await();
	}

	/** A loader over java.class.path that hides android.* (see main). */
	private static ClassLoader androidFreeLoader() throws IOException {
		List<java.net.URL> urls = new ArrayList<java.net.URL>();
		for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
			if (!entry.isEmpty()) {
				urls.add(Paths.get(entry).toUri().toURL());
			}
		}
		return new java.net.URLClassLoader(urls.toArray(new java.net.URL[0]), ClassLoader.getPlatformClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (name.startsWith("android.")) {
					throw new ClassNotFoundException(name);
				}
				return super.loadClass(name, resolve);
			}

			@Override
			public java.net.URL getResource(String name) {
				return name.startsWith("android/") ? null : super.getResource(name);
			}
		};
	}

	/** Loads the seed, builds the layouts once to check them, and starts serving; prints the port. */
	public static BackendServer start(int port) throws IOException {
		BackendServer server = new BackendServer(port);
		server.http.start();
		System.out.println("listening on " + server.port());
		System.out.flush();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		workers.shutdownNow();
	}

	/** The last SMS code made for telephone (also after it was used or expired), or null. */
	public String lastSmsCode(String telephone) {
		synchronized (lock) {
			return lastSmsCodes.get(telephone);
		}
	}

	/** The version Category offers in detail's [new_version]; "1.0.0" (the app's own) by default. */
	public void setNewVersion(String version) {
		newVersion = version == null ? "1.0.0" : version;
	}

	/** While true, Category answers -7: the offered version must be installed before any sync. */
	public void setForcedUpdate(boolean forced) {
		forcedUpdate = forced;
	}

	/** While true, the layout file answers HTTP 500. */
	public void setLayoutFailure(boolean fail) {
		layoutFailure = fail;
	}

	/** Entries posted to AppLog, oldest first. */
	public List<String> appLogs() {
		synchronized (lock) {
			return new ArrayList<String>(logs);
		}
	}

	/** Forms posted so far (JSON text of each: fields without their form_ prefix), oldest first. */
	public List<String> forms() {
		synchronized (lock) {
			List<String> list = new ArrayList<String>();
			for (JSONObject f : forms) {
				list.add(f.toJSONString());
			}
			return list;
		}
	}

	/** Orders kept so far (JSON text of each), oldest first. */
	public List<String> orders() {
		synchronized (lock) {
			List<String> list = new ArrayList<String>();
			for (JSONObject o : orderList) {
				list.add(o.toJSONString());
			}
			return list;
		}
	}

	/** Collects kept so far, of every owner (JSON text of each), oldest first. */
	public List<String> collects() {
		synchronized (lock) {
			List<String> list = new ArrayList<String>();
			for (Map<String, JSONObject> mine : collectsByOwner.values()) {
				for (JSONObject c : mine.values()) {
					list.add(c.toJSONString());
				}
			}
			return list;
		}
	}

	// ------------------------------------------------------------------ seed

	private static JSONObject loadSeed() throws IOException {
		Path path = Paths.get(System.getProperty(SEED_PROPERTY, DEFAULT_SEED));
		if (!Files.isRegularFile(path)) {
			throw new IOException("seed file not found: " + path.toAbsolutePath()
					+ " (run from the project directory or set -D" + SEED_PROPERTY + "=<file>)");
		}
		String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
		JSONObject json = JSON.parseObject(text, Feature.OrderedField);
		if (json == null) {
			throw new IOException("empty seed " + path.toAbsolutePath());
		}
		return json;
	}

	private void validateSeed() throws IOException {
		for (String key : new String[] { "departments", "category_fields", "categories", "products", "pages" }) {
			if (!seed.containsKey(key)) {
				throw new IOException("seed: missing " + key);
			}
		}
		if (seed.getJSONArray("departments").size() < 2) {
			throw new IOException("seed: needs two or more departments");
		}
		for (Object o : seed.getJSONArray("products")) {
			JSONObject p = (JSONObject) o;
			if (category(p.getString("catid")) == null) {
				throw new IOException("seed: product " + p.getString("id") + " names unknown category " + p.getString("catid"));
			}
		}
		try {
			layoutFile(320, 480);
		} catch (Exception e) {
			throw new IOException("seed: pages do not build: " + e.getMessage(), e);
		}
	}

	private List<JSONObject> departments() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : seed.getJSONArray("departments")) {
			list.add((JSONObject) o);
		}
		return list;
	}

	/** The category with this id, in any department, or null. */
	private JSONObject category(String id) {
		if (id == null) {
			return null;
		}
		JSONObject byDept = seed.getJSONObject("categories");
		for (String dept : byDept.keySet()) {
			for (Object o : byDept.getJSONArray(dept)) {
				JSONObject c = (JSONObject) o;
				if (id.equals(c.getString("id"))) {
					return c;
				}
			}
		}
		return null;
	}

	private List<JSONObject> products() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : seed.getJSONArray("products")) {
			list.add((JSONObject) o);
		}
		return list;
	}

	private JSONObject product(String id) {
		for (JSONObject p : products()) {
			if (p.getString("id").equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** True when the product's category is catId or lies under it (its arrparentid names catId). */
	private boolean inCategoryPath(JSONObject product, String catId) {
		String own = product.getString("catid");
		if (catId.equals(own)) {
			return true;
		}
		JSONObject c = category(own);
		if (c == null) {
			return false;
		}
		for (String parent : String.valueOf(c.getString("arrparentid")).split(",")) {
			if (catId.equals(parent.trim())) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ layout file (DESIGN.md 3)

	private byte[] layoutFile(int w, int h) throws Exception {
		int shortSide = Math.min(w, h);
		byte[] cached = layoutCache.get(shortSide);
		if (cached != null) {
			return cached;
		}
		double scale = shortSide > 0 ? shortSide / DESIGN_WIDTH : 1.0;
		HashMap<String, PageEntity> pages = new HashMap<String, PageEntity>();
		JSONObject seedPages = seed.getJSONObject("pages");
		for (String name : seedPages.keySet()) {
			pages.put(name, page(name, seedPages.getJSONObject(name), scale));
		}
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		Output output = new Output(raw);
		new Kryo().writeObject(output, pages);
		output.close();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		gzip.write(raw.toByteArray());
		gzip.close();
		byte[] file = Rc4Cipher.encrypt(zipped.toByteArray(), JNI.getSecretKey());
		layoutCache.put(shortSide, file);
		return file;
	}

	private PageEntity page(String name, JSONObject spec, double scale) throws Exception {
		if (spec == null || spec.getJSONObject("layout") == null) {
			throw new IllegalArgumentException("page " + name + ": no layout");
		}
		PageConfigEntity config = new PageConfigEntity();
		JSONObject c = spec.getJSONObject("config");
		if (c != null) {
			for (String key : c.keySet()) {
				Field f = field(PageConfigEntity.class, key);
				if (f == null) {
					throw new IllegalArgumentException("page " + name + ": config has no " + key);
				}
				f.set(config, convert(f.getType(), c.get(key), 1.0, false, name + " config." + key));
			}
		}
		PageEntity page = new PageEntity();
		set(page, "config", config);
		set(page, "layout", node(name, "0", spec.getJSONObject("layout"), scale));
		if (spec.containsKey("left_slidingmenu")) {
			set(page, "left_slidingmenu", node(name, "L", spec.getJSONObject("left_slidingmenu"), scale));
		}
		if (spec.containsKey("right_slidingmenu")) {
			set(page, "right_slidingmenu", node(name, "R", spec.getJSONObject("right_slidingmenu"), scale));
		}
		return page;
	}

	private TreeNode node(String page, String path, JSONObject spec, double scale) throws Exception {
		String tag = spec.getString("tag");
		if (tag == null || tag.isEmpty()) {
			throw new IllegalArgumentException("page " + page + ": node " + path + " has no tag");
		}
		Class<? extends BaseAttr> type = ATTR_BY_TAG.containsKey(tag) ? ATTR_BY_TAG.get(tag) : BaseAttr.class;
		BaseAttr attr = type.getDeclaredConstructor().newInstance();
		set(attr, "tag", tag);
		for (String key : spec.keySet()) {
			if ("tag".equals(key) || "children".equals(key)) {
				continue;
			}
			Field f = field(type, key);
			if (f == null) {
				throw new IllegalArgumentException("page " + page + ": " + tag + " (" + type.getSimpleName()
						+ ") has no attribute " + key);
			}
			f.set(attr, convert(f.getType(), spec.get(key), scale, SCALED.contains(key), page + " " + tag + "." + key));
		}
		if (spec.getString("md5") == null) {
			set(attr, "md5", md5(page + "/" + path));
		}
		ArrayList<TreeNode> children = new ArrayList<TreeNode>();
		JSONArray kids = spec.getJSONArray("children");
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				children.add(node(page, path + "." + i, kids.getJSONObject(i), scale));
			}
		}
		TreeNode node = new TreeNode();
		set(node, "attr", attr);
		set(node, "children", children);
		return node;
	}

	private static Object convert(Class<?> type, Object value, double scale, boolean scaled, String where) {
		if (type == String.class) {
			if (value == null || value instanceof String) {
				return value;
			}
			if (value instanceof JSONObject || value instanceof JSONArray) {
				return JSON.toJSONString(value);
			}
			return String.valueOf(value);
		}
		if (type == int.class) {
			int v;
			if (value instanceof Number) {
				v = ((Number) value).intValue();
			} else if (value instanceof Boolean) {
				v = ((Boolean) value) ? 1 : 0;
			} else {
				try {
					v = Integer.parseInt(String.valueOf(value).trim());
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(where + ": not an int: " + value);
				}
			}
			// -1 / -2 are MATCH_PARENT / WRAP_CONTENT for sizes and stay as they are
			if (scaled && scale != 1.0 && v != 0 && !(v < 0 && (where.endsWith(".width") || where.endsWith(".height")))) {
				v = (int) Math.round(v * scale);
			}
			return v;
		}
		if (type == boolean.class) {
			if (value instanceof Boolean) {
				return value;
			}
			String s = String.valueOf(value).trim();
			return "true".equalsIgnoreCase(s) || "1".equals(s);
		}
		if (type == int[].class) {
			JSONArray array = value instanceof JSONArray ? (JSONArray) value : JSON.parseArray(String.valueOf(value));
			int[] ints = new int[array.size()];
			for (int i = 0; i < ints.length; i++) {
				ints[i] = array.getIntValue(i);
			}
			return ints;
		}
		throw new IllegalArgumentException(where + ": unsupported field type " + type.getName());
	}

	/** The field named name in type or its superclasses, made accessible; null if none. */
	private static Field field(Class<?> type, String name) {
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		return null;
	}

	private static void set(Object target, String name, Object value) throws IllegalAccessException {
		Field f = field(target.getClass(), name);
		if (f == null) {
			throw new IllegalArgumentException(target.getClass().getName() + " has no field " + name);
		}
		f.set(target, value);
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) {
		try {
			Request r = Request.read(ex);
			String path = r.path;
			Matcher layout = LAYOUT_PATH.matcher(path);
			Upload upload;
			synchronized (lock) {
				upload = uploads.get(path.startsWith("/") ? path.substring(1) : path);
			}
			if (path.endsWith("/index.php") || (path.equals("/") && r.query.containsKey("m"))) {
				api(ex, r);
			} else if (layout.matches()) {
				if (layoutFailure) {
					send(ex, 500, "text/plain; charset=utf-8", "layout build switched off".getBytes(StandardCharsets.UTF_8));
				} else {
					byte[] file = layoutFile(Integer.parseInt(layout.group(1)), Integer.parseInt(layout.group(2)));
					send(ex, 200, "application/octet-stream", file);
				}
			} else if (upload != null) {
				send(ex, 200, upload.contentType, upload.bytes);
			} else if (path.equals("/chart")) {
				googleChart(ex, r);
			} else if (path.equals("/api.php") && r.rawQuery != null && r.rawQuery.contains("text=")) {
				int size = intOr(r.query.get("w"), 150);
				send(ex, 200, "image/png", qrPng(tail(r.rawQuery, "text="), size));
			} else if (IMAGE_PATH.matcher(path).matches() || path.toLowerCase(Locale.ROOT).startsWith("/public/images/")) {
				placeholder(ex, path);
			} else {
				sendJson(ex, 404, envelope(-1, "not found: " + path, null));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				sendJson(ex, 500, envelope(-1, "server error: " + t, null));
			} catch (IOException ignored) {
				// the client has gone
			}
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, Request r) throws IOException {
		String m = r.query.get("m");
		JSONObject answer;
		if (m == null || !"API".equals(r.query.get("g"))) {
			sendJson(ex, 404, envelope(-1, "unknown module", null));
			return;
		}
		try {
			synchronized (lock) {
				switch (m) {
				case "Category": answer = category(r); break;
				case "UploadFile": answer = uploadFile(r); break;
				case "AppLog": answer = appLog(r); break;
				case "Collect": answer = collect(r); break;
				case "Order": answer = order(r); break;
				case "Member": answer = memberEdit(r); break;
				case "MemberRegisterLogin": answer = registerLogin(r); break;
				case "Sms": answer = sms(r); break;
				case "GetDuofuCode": answer = ok("no privilege code has been issued for this app", kv("value", "")); break;
				case "GetProductDetailByCateIDAndProID": answer = productDetail(r); break;
				case "GetProductListByCatePath": answer = productList(r); break;
				case "Form": answer = form(r); break;
				case "Groupon": answer = groupon(r); break;
				case "Lottery": answer = lottery(r); break;
				default:
					sendJson(ex, 404, envelope(-1, "unknown API " + m, null));
					return;
				}
			}
		} catch (ApiError e) {
			answer = envelope(e.code, e.getMessage(), null);
		}
		if (VERBOSE) {
			System.out.println("[backend] " + r.method + " " + r.host + " m=" + m + " -> " + answer.getIntValue("return"));
		}
		sendJson(ex, 200, answer);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void sendJson(HttpExchange ex, int status, JSONObject json) throws IOException {
		// data is always present, null included, as the envelope has it
		String text = JSON.toJSONString(json, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue);
		send(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject envelope(int code, String detail, Object data) {
		JSONObject json = new JSONObject(true);
		json.put("return", code);
		json.put("detail", detail == null ? "" : detail);
		json.put("data", data);
		return json;
	}

	private static JSONObject ok(String detail, Object data) {
		return envelope(0, detail, data);
	}

	private static JSONObject kv(Object... pairs) {
		JSONObject json = new JSONObject(true);
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			json.put(String.valueOf(pairs[i]), pairs[i + 1]);
		}
		return json;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	// ------------------------------------------------------------------ E1 Category

	private JSONObject category(Request r) {
		JSONObject data = new JSONObject(true);
		data.put("server_time", now());
		String last = r.param("last_update_time");
		boolean upToDate = last != null && last.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")
				&& last.compareTo(dataTime) >= 0;
		if (!upToDate) {
			data.put("department", seed.getJSONArray("departments"));
			data.put("page_property", seed.containsKey("page_property") ? seed.getJSONArray("page_property") : new JSONArray());
			JSONArray fields = seed.getJSONArray("category_fields");
			data.put("category_fields", fields);
			JSONObject byDept = seed.getJSONObject("categories");
			for (String dept : byDept.keySet()) {
				JSONArray rows = new JSONArray();
				for (Object o : byDept.getJSONArray(dept)) {
					JSONObject c = (JSONObject) o;
					JSONObject row = new JSONObject(true);
					for (int i = 0; i < fields.size(); i++) {
						String f = fields.getString(i);
						row.put(f, c.containsKey(f) ? c.getString(f) : "");
					}
					rows.add(row);
				}
				data.put("category" + dept, rows);
			}
		}
		String detail = "[new_version]" + newVersion + "[/new_version][new_version_url]http://app.example/Public/Download/shop-"
				+ newVersion + ".apk[/new_version_url]";
		return forcedUpdate ? envelope(-7, detail, data) : ok(detail, data);
	}

	// ------------------------------------------------------------------ E3 UploadFile, E4 AppLog

	private JSONObject uploadFile(Request r) {
		Part file = r.files.get("upload");
		if (file == null) {
			throw new ApiError(-1, "no file in field upload");
		}
		String ext = "bin";
		int dot = file.filename == null ? -1 : file.filename.lastIndexOf('.');
		if (dot >= 0) {
			String e = file.filename.substring(dot + 1).toLowerCase(Locale.ROOT);
			if (e.matches("[a-z0-9]{1,5}")) {
				ext = e;
			}
		}
		String uniqid = Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(++uploadSeq);
		String path = "Public/Uploads/" + LocalDate.now().format(DAY) + "/" + uniqid + "." + ext;
		String type = file.contentType;
		if (type == null || type.isEmpty() || type.startsWith("application/octet-stream")) {
			String guessed = java.net.URLConnection.guessContentTypeFromName(path);
			type = guessed != null ? guessed : "application/octet-stream";
		}
		Upload u = new Upload();
		u.bytes = file.bytes;
		u.contentType = type;
		uploads.put(path, u);
		return ok("", kv("filepath", path, "filename", file.filename, "size", file.bytes.length, "cat_id",
				r.param("cat_id"), "module_id", r.param("module_id")));
	}

	private JSONObject appLog(Request r) {
		String entry = "[" + now() + "] error_type=" + r.param("error_type") + " device_name=" + r.param("device_name")
				+ " os_version=" + r.param("os_version") + " device_resolution=" + r.param("device_resolution") + "\n"
				+ r.param("error_info");
		logs.add(entry);
		if (VERBOSE) {
			System.out.println("[backend] AppLog #" + logs.size() + " (" + r.param("error_type") + ")");
		}
		return ok("", kv("log_id", logs.size()));
	}

	// ------------------------------------------------------------------ sessions and members

	private static final class Member {
		String id;
		String password; // MD5 hex as the app sends it; null for a QQ-only account
		String qqOpenId;
		JSONObject info = new JSONObject(true);
	}

	private static final class ApiError extends RuntimeException {
		final int code;

		ApiError(int code, String detail) {
			super(detail);
			this.code = code;
		}
	}

	/** The member of the request's PHPSESSID: -110 when there is none or it is unknown, -189 when the
	 * member has since signed in elsewhere. */
	private Member requireMember(Request r) {
		String sid = r.cookies.get("PHPSESSID");
		if (sid == null || sid.isEmpty() || "null".equals(sid)) {
			throw new ApiError(-110, "please log in");
		}
		if (kickedSessions.contains(sid)) {
			throw new ApiError(-189, "signed in on another device");
		}
		String id = sessions.get(sid);
		if (id == null || !members.containsKey(id)) {
			throw new ApiError(-110, "session expired");
		}
		return members.get(id);
	}

	/** The member of a valid session, or null (no error). */
	private Member optionalMember(Request r) {
		try {
			return requireMember(r);
		} catch (ApiError e) {
			return null;
		}
	}

	private JSONObject startSession(Member m) {
		for (Map.Entry<String, String> e : new ArrayList<Map.Entry<String, String>>(sessions.entrySet())) {
			if (e.getValue().equals(m.id)) {
				sessions.remove(e.getKey());
				kickedSessions.add(e.getKey());
			}
		}
		byte[] b = new byte[16];
		random.nextBytes(b);
		String sid = HexFormat.of().formatHex(b);
		sessions.put(sid, m.id);
		JSONObject data = new JSONObject(true);
		data.put("session_id", sid);
		data.put("member_info", (JSONObject) m.info.clone());
		JSONObject groups = new JSONObject(true);
		// the seed's "group_info" may restrict a member (by username) per dept
		JSONObject own = seed.containsKey("group_info") ? seed.getJSONObject("group_info").getJSONObject(m.info.getString("username")) : null;
		for (JSONObject dept : departments()) {
			JSONObject restricted = own == null ? null : own.getJSONObject(dept.getString("dept_id"));
			groups.put(dept.getString("dept_id"), restricted != null ? restricted
					: kv("cat_mode", "0", "catids", "", "module_mode", "0", "modules", ""));
		}
		data.put("group_info", groups);
		return data;
	}

	private Member findBy(String key, String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		for (Member m : members.values()) {
			String v = m.info.getString(key);
			if (v != null && v.equalsIgnoreCase(value)) {
				return m;
			}
		}
		return null;
	}

	/** Refuses a telephone or email that a member other than self already has. */
	private void requireFree(String key, String value, Member self, int code) {
		Member other = findBy(key, value);
		if (other != null && other != self) {
			throw new ApiError(code, key + " taken");
		}
	}

	private Member newMember(String username) {
		Member m = new Member();
		m.id = String.valueOf(++memberSeq);
		m.info.put("member_id", m.id);
		m.info.put("username", username);
		m.info.put("nickname", username);
		m.info.put("telephone", "");
		m.info.put("email", "");
		m.info.put("group_id", "1");
		m.info.put("point", "0");
		m.info.put("regdate", now());
		return m;
	}

	// ------------------------------------------------------------------ E8 MemberRegisterLogin

	private JSONObject registerLogin(Request r) {
		String type = r.param("type");
		if ("1".equals(type)) {
			return register(r);
		}
		if ("2".equals(type)) {
			return login(r);
		}
		throw new ApiError(-1, "type must be 1 (register) or 2 (login)");
	}

	private JSONObject register(Request r) {
		String username = trim(r.param("username"));
		String password = trim(r.param("password"));
		String telephone = trim(r.param("telephone"));
		String email = trim(r.param("email"));
		int source = intOr(r.param("source"), 5);
		boolean needTelephone = source == 3 || source == 6;
		boolean needEmail = source == 4;
		if (username.isEmpty()) {
			username = needTelephone ? telephone : needEmail ? email : "";
		}
		if (username.isEmpty()) {
			throw new ApiError(-1, "username required");
		}
		if (password.isEmpty()) {
			throw new ApiError(-1, "password required");
		}
		if (needTelephone && !TELEPHONE.matcher(telephone).matches()) {
			throw new ApiError(-1, "a valid telephone is required");
		}
		if (needEmail && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new ApiError(-1, "a valid email is required");
		}
		if (findBy("username", username) != null) {
			throw new ApiError(-140, "username taken");
		}
		requireFree("telephone", telephone, null, -172);
		requireFree("email", email, null, -140);
		Member m = newMember(username);
		m.password = password;
		m.info.put("telephone", telephone);
		m.info.put("email", email);
		m.info.put("source", String.valueOf(source));
		m.info.put("telephone_verified", verifiedTelephones.contains(telephone) ? "1" : "0");
		for (String key : r.params.keySet()) {
			if (!RESERVED_MEMBER_KEYS.contains(key) && !m.info.containsKey(key) || "nickname".equals(key)) {
				String v = trim(r.param(key));
				if (!v.isEmpty()) {
					m.info.put(key, v);
				}
			}
		}
		members.put(m.id, m);
		return ok("registered", startSession(m));
	}

	private JSONObject login(Request r) {
		String openid = trim(r.param("openid"));
		String username = trim(r.param("username"));
		if (username.isEmpty() && !openid.isEmpty()) {
			// QQ sign-in: the account bound to this openid, made on first use
			Member m = null;
			for (Member x : members.values()) {
				if (openid.equals(x.qqOpenId)) {
					m = x;
				}
			}
			if (m == null) {
				String name = "qq_" + (openid.length() > 8 ? openid.substring(0, 8) : openid);
				while (findBy("username", name) != null) {
					name = name + random.nextInt(10);
				}
				m = newMember(name);
				m.qqOpenId = openid;
				m.info.put("nickname", "QQ用户");
				m.info.put("source", "qq");
				members.put(m.id, m);
			}
			return ok("", startSession(m));
		}
		Member m = findBy("username", username);
		if (m == null) {
			m = findBy("telephone", username);
		}
		if (m == null) {
			m = findBy("email", username);
		}
		if (m == null) {
			throw new ApiError(-160, "no such user");
		}
		if (m.password == null || !m.password.equalsIgnoreCase(trim(r.param("password")))) {
			throw new ApiError(-150, "wrong password");
		}
		return ok("", startSession(m));
	}

	// ------------------------------------------------------------------ E7 Member

	private JSONObject memberEdit(Request r) {
		Member m = requireMember(r);
		if (!"editInfo".equals(r.param("op"))) {
			throw new ApiError(-1, "unknown op " + r.param("op"));
		}
		boolean changesPassword = r.params.containsKey("password") || r.params.containsKey("newpassword");
		if (changesPassword && (m.password == null || !m.password.equalsIgnoreCase(trim(r.param("password"))))) {
			throw new ApiError(-150, "old password incorrect");
		}
		String telephone = r.params.containsKey("telephone") ? trim(r.param("telephone")) : null;
		requireFree("telephone", telephone, m, -172);
		String email = r.params.containsKey("email") ? trim(r.param("email")) : null;
		requireFree("email", email, m, -140);
		String newPassword = trim(r.param("newpassword"));
		if (!newPassword.isEmpty()) {
			m.password = newPassword;
		}
		for (String key : r.params.keySet()) {
			if (!RESERVED_MEMBER_KEYS.contains(key) && !"telephone_verified".equals(key)) {
				m.info.put(key, trim(r.param(key)));
			}
		}
		if (telephone != null) {
			m.info.put("telephone_verified", verifiedTelephones.contains(telephone) ? "1" : "0");
		}
		return ok("updated", kv("member_info", m.info.clone()));
	}

	// ------------------------------------------------------------------ E9 Sms

	private static final class SmsCode {
		String code;
		long expires;
	}

	private JSONObject sms(Request r) {
		String op = r.param("op");
		String telephone = trim(r.param("telephone"));
		if ("send".equals(op)) {
			if (!TELEPHONE.matcher(telephone).matches()) {
				throw new ApiError(-1, "invalid telephone");
			}
			if (findBy("telephone", telephone) != null) {
				throw new ApiError(-172, "telephone already registered");
			}
			SmsCode c = new SmsCode();
			c.code = String.format("%06d", random.nextInt(1000000));
			c.expires = System.currentTimeMillis() + SMS_CODE_LIFETIME_MILLIS;
			smsCodes.put(telephone, c);
			lastSmsCodes.put(telephone, c.code);
			System.out.println("[sms] verification code for " + telephone + ": " + c.code);
			System.out.flush();
			return ok("sent", kv("expires_in", SMS_CODE_LIFETIME_MILLIS / 1000));
		}
		if ("check".equals(op)) {
			SmsCode c = smsCodes.get(telephone);
			String given = trim(r.param("verification_code"));
			if (c == null || c.expires < System.currentTimeMillis() || !c.code.equals(given)) {
				throw new ApiError(-170, "verification code incorrect");
			}
			smsCodes.remove(telephone);
			verifiedTelephones.add(telephone);
			return ok("verified", kv("telephone", telephone));
		}
		throw new ApiError(-1, "op must be send or check");
	}

	// ------------------------------------------------------------------ E5 Collect

	private JSONObject collect(Request r) {
		Member m = optionalMember(r);
		String device = firstNonEmpty(r.param("deviceID"), r.param("device_id"));
		String owner = m != null ? "member:" + m.id : device != null ? "device:" + device : "device:" + r.remote;
		String itemId = trim(r.param("item_id"));
		if (itemId.isEmpty()) {
			throw new ApiError(-1, "item_id required");
		}
		String key = trim(r.param("dept_id")) + "|" + trim(r.param("cat_id")) + "|" + itemId;
		Map<String, JSONObject> mine = collectsByOwner.get(owner);
		if (mine == null) {
			mine = new LinkedHashMap<String, JSONObject>();
			collectsByOwner.put(owner, mine);
		}
		boolean add = "1".equals(trim(r.param("op")));
		if (add) {
			mine.put(key, kv("cat_id", r.param("cat_id"), "item_id", itemId, "module", r.param("module"), "data_module",
					r.param("data_module"), "dept_id", r.param("dept_id"), "time", now()));
		} else {
			mine.remove(key);
		}
		return ok(add ? "collected" : "removed", kv("collected", add, "total", mine.size()));
	}

	// ------------------------------------------------------------------ E6 Order

	private JSONObject order(Request r) {
		Member m = requireMember(r);
		String op = r.param("op");
		if ("addorder".equals(op)) {
			return addOrder(r, m);
		}
		if ("list".equals(op)) {
			JSONArray content = new JSONArray();
			for (int i = orderList.size() - 1; i >= 0; i--) {
				JSONObject o = orderList.get(i);
				if (m.id.equals(o.getString("member_id"))) {
					content.add(kv("order_no", o.getString("order_no"), "status", o.getString("status"), "total",
							o.getString("total"), "item_count", o.getJSONArray("items").size(), "create_time",
							o.getString("create_time")));
				}
			}
			return ok("", kv("content", content, "total", content.size()));
		}
		if ("detail".equals(op)) {
			String no = trim(r.param("order_no"));
			for (JSONObject o : orderList) {
				if (o.getString("order_no").equals(no) && m.id.equals(o.getString("member_id"))) {
					return ok("", kv("content", o.clone()));
				}
			}
			throw new ApiError(-1, "no such order");
		}
		throw new ApiError(-1, "unknown op " + op);
	}

	private JSONObject addOrder(Request r, Member m) {
		JSONObject info;
		try {
			info = JSON.parseObject(r.param("orderinfo"));
		} catch (RuntimeException e) {
			info = null;
		}
		if (info == null) {
			throw new ApiError(-1, "orderinfo must be a JSON object");
		}
		Object rawItems = info.get("items");
		JSONArray items;
		try {
			items = rawItems instanceof JSONArray ? (JSONArray) rawItems
					: rawItems == null ? null : JSON.parseArray(String.valueOf(rawItems));
		} catch (RuntimeException e) {
			items = null;
		}
		if (items == null || items.isEmpty()) {
			throw new ApiError(-1, "the order has no items");
		}
		for (String required : new String[] { "consignee", "telephone", "address" }) {
			if (trim(info.getString(required)).isEmpty()) {
				throw new ApiError(-1, required + " required");
			}
		}
		JSONArray lines = new JSONArray();
		double total = 0;
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject p = product(item.getString("pro_id"));
			if (p == null) {
				throw new ApiError(-1, "no such product " + item.getString("pro_id"));
			}
			double number = item.getDoubleValue("number");
			if (number <= 0) {
				throw new ApiError(-1, "quantity of " + p.getString("title") + " must be positive");
			}
			double price = Double.parseDouble(p.getString("price"));
			total += price * number;
			lines.add(kv("pro_id", p.getString("id"), "cat_id", p.getString("catid"), "title", p.getString("title"),
					"price", money(price), "number", trimNumber(number), "amount", money(price * number), "cart_id",
					item.getString("cart_id"), "module", item.getString("module")));
		}
		String orderNo = LocalDate.now().format(DAY) + String.format("%06d", ++orderSeq);
		JSONObject order = new JSONObject(true);
		order.put("order_no", orderNo);
		order.put("member_id", m.id);
		order.put("username", m.info.getString("username"));
		order.put("dept_id", trim(r.param("dept_id")));
		order.put("status", "待付款");
		order.put("create_time", now());
		order.put("consignee", info.getString("consignee"));
		order.put("telephone", info.getString("telephone"));
		order.put("address", info.getString("address"));
		order.put("remark", trim(info.getString("remark")));
		order.put("total", money(total));
		order.put("client_amount", info.getString("order_amount"));
		order.put("items", lines);
		orderList.add(order);
		return ok("order placed", orderNo);
	}

	// ------------------------------------------------------------------ E11 / E12 products

	private JSONObject productDetail(Request r) {
		JSONObject p = product(trim(r.param("pro_id")));
		String catId = trim(r.param("cat_id"));
		String dept = trim(r.param("dept_id"));
		if (p == null || (!catId.isEmpty() && !"0".equals(catId) && !inCategoryPath(p, catId))
				|| (!dept.isEmpty() && !"-1".equals(dept) && !dept.equals(p.getString("dept_id")))) {
			throw new ApiError(-1, "no such product");
		}
		return ok("", kv("content", p.clone()));
	}

	private JSONObject productList(Request r) {
		String catId = trim(r.param("cat_id"));
		String dept = trim(r.param("dept_id"));
		int page = Math.max(1, intOr(r.param("page"), 1));
		int pageSize = Math.min(100, Math.max(1, intOr(r.param("page_size"), 10)));
		Predicate<JSONObject> where;
		try {
			where = Where.parse(r.param("where"));
		} catch (IllegalArgumentException e) {
			throw new ApiError(-1, "bad where: " + e.getMessage());
		}
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject p : products()) {
			if (!dept.isEmpty() && !"-1".equals(dept) && !dept.equals(p.getString("dept_id"))) {
				continue;
			}
			if (!catId.isEmpty() && !"0".equals(catId) && !inCategoryPath(p, catId)) {
				continue;
			}
			if (where.test(p)) {
				hits.add(p);
			}
		}
		String order = trim(r.param("order"));
		Collections.sort(hits, orderBy(order.isEmpty() ? "listorder asc, id asc" : order));
		JSONArray content = new JSONArray();
		for (int i = (page - 1) * pageSize; i < hits.size() && i < page * pageSize; i++) {
			content.add(hits.get(i).clone());
		}
		return ok("", kv("content", content, "total", hits.size(), "page", page, "page_size", pageSize));
	}

	/** "price desc, id" style ordering over product fields; numbers compare as numbers. */
	private static Comparator<JSONObject> orderBy(String spec) {
		Comparator<JSONObject> result = null;
		for (String part : spec.split(",")) {
			String[] words = part.trim().split("\\s+");
			if (words.length == 0 || words[0].isEmpty()) {
				continue;
			}
			final String field = Where.column(words[0]);
			if (field == null) {
				throw new ApiError(-1, "bad order: " + spec);
			}
			boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
			Comparator<JSONObject> c = (a, b) -> Where.compare(a.getString(field), b.getString(field));
			if (desc) {
				c = c.reversed();
			}
			result = result == null ? c : result.thenComparing(c);
		}
		return result == null ? (a, b) -> 0 : result;
	}

	// ------------------------------------------------------------------ E13 form, E14 groupon, E16 lottery

	private JSONObject form(Request r) {
		JSONObject fields = new JSONObject(true);
		for (String key : r.params.keySet()) {
			if (key.startsWith("form_")) {
				fields.put(key.substring("form_".length()), r.param(key));
			}
		}
		if (fields.isEmpty()) {
			throw new ApiError(-1, "no form_ fields");
		}
		fields.put("received_time", now());
		forms.add(fields);
		return ok("", kv("result", 1, "id", forms.size()));
	}

	private JSONObject groupon(Request r) {
		String id = trim(r.param("id"));
		JSONObject activity = null;
		if (seed.containsKey("groupons")) {
			for (Object o : seed.getJSONArray("groupons")) {
				if (id.equals(((JSONObject) o).getString("id"))) {
					activity = (JSONObject) o;
				}
			}
		}
		if (activity == null) {
			throw new ApiError(-1, "no such activity");
		}
		if (now().compareTo(activity.getString("end_time")) > 0) {
			throw new ApiError(-187, "activity has expired");
		}
		Member m = optionalMember(r);
		String device = firstNonEmpty(r.param("deviceID"), m == null ? null : "member:" + m.id, r.remote);
		Set<String> joined = grouponSignups.get(id);
		if (joined == null) {
			joined = new HashSet<String>();
			grouponSignups.put(id, joined);
		}
		if (!joined.add(device)) {
			throw new ApiError(-186, "already signed up");
		}
		return ok("signed up", kv("id", id, "count", joined.size()));
	}

	private JSONObject lottery(Request r) {
		JSONObject conf = seed.getJSONObject("lottery");
		if (conf == null) {
			throw new ApiError(-1, "no lottery");
		}
		Member m = optionalMember(r);
		String who = firstNonEmpty(r.param("deviceID"), r.param("device_id"), m == null ? null : "member:" + m.id, r.remote);
		String key = LocalDate.now().format(DAY) + "|" + trim(r.param("id")) + "|" + who;
		int used = lotteryDraws.containsKey(key) ? lotteryDraws.get(key) : 0;
		int limit = conf.getIntValue("daily_limit");
		if (used >= limit) {
			throw new ApiError(-179, "daily limit reached");
		}
		lotteryDraws.put(key, used + 1);
		JSONArray prizes = conf.getJSONArray("prizes");
		int sum = 0;
		for (int i = 0; i < prizes.size(); i++) {
			sum += prizes.getJSONObject(i).getIntValue("weight");
		}
		int pick = random.nextInt(Math.max(1, sum));
		String result = "";
		for (int i = 0; i < prizes.size(); i++) {
			pick -= prizes.getJSONObject(i).getIntValue("weight");
			if (pick < 0) {
				result = prizes.getJSONObject(i).getString("name");
				break;
			}
		}
		return ok("", kv("content", kv("result", result, "remaining", limit - used - 1)));
	}

	// ------------------------------------------------------------------ images

	private void placeholder(HttpExchange ex, String path) throws IOException {
		int hash = path.hashCode();
		float hue = ((hash & 0x7fffffff) % 360) / 360f;
		Color color = Color.getHSBColor(hue, 0.45f, 0.85f);
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 200, 200);
		g.dispose();
		String lower = path.toLowerCase(Locale.ROOT);
		String format = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "jpeg" : lower.endsWith(".gif") ? "gif" : "png";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!ImageIO.write(img, format, out)) {
			out.reset();
			format = "png";
			ImageIO.write(img, format, out);
		}
		send(ex, 200, "image/" + format, out.toByteArray());
	}

	private void googleChart(HttpExchange ex, Request r) throws IOException {
		if (!"qr".equals(r.query.get("cht")) || r.rawQuery == null || !r.rawQuery.contains("chl=")) {
			sendJson(ex, 400, envelope(-1, "only cht=qr with chl is served", null));
			return;
		}
		int size = 150;
		String chs = r.query.get("chs");
		if (chs != null && chs.matches("\\d+x\\d+")) {
			size = Integer.parseInt(chs.substring(0, chs.indexOf('x')));
		}
		send(ex, 200, "image/png", qrPng(tail(r.rawQuery, "chl="), size));
	}

	private static byte[] qrPng(String text, int size) throws IOException {
		size = Math.max(21, Math.min(1000, size));
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(text.isEmpty() ? " " : text, BarcodeFormat.QR_CODE, size, size, hints);
			BufferedImage img = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < matrix.getHeight(); y++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					img.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (com.google.zxing.WriterException e) {
			throw new IOException("cannot encode QR: " + e.getMessage(), e);
		}
	}

	/** The rest of the raw query after the first key=, decoded (the QR services put their text last). */
	private static String tail(String rawQuery, String key) {
		int at = rawQuery.startsWith(key) ? 0 : rawQuery.indexOf("&" + key) + 1;
		return decode(rawQuery.substring(at + key.length()));
	}

	// ------------------------------------------------------------------ helpers

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private static int intOr(String s, int fallback) {
		try {
			return Integer.parseInt(trim(s));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String firstNonEmpty(String... values) {
		for (String v : values) {
			if (v != null && !v.trim().isEmpty()) {
				return v.trim();
			}
		}
		return null;
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static String trimNumber(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	private static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
			return s;
		}
	}

	private static final class Upload {
		byte[] bytes;
		String contentType;
	}

	private static final class Part {
		String filename;
		String contentType;
		byte[] bytes;
	}

	/** One request: path, query, form or multipart parameters, files and cookies. */
	private static final class Request {
		String method;
		String host;
		String path;
		String rawQuery;
		String remote;
		final Map<String, String> query = new LinkedHashMap<String, String>();
		/** query and body parameters; the body wins */
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, Part> files = new LinkedHashMap<String, Part>();
		final Map<String, String> cookies = new HashMap<String, String>();

		String param(String key) {
			return params.get(key);
		}

		static Request read(HttpExchange ex) throws IOException {
			Request r = new Request();
			r.method = ex.getRequestMethod();
			java.net.URI uri = ex.getRequestURI();
			r.path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
			r.rawQuery = uri.getRawQuery();
			Headers h = ex.getRequestHeaders();
			r.host = uri.getHost() != null ? uri.getHost() : h.getFirst("Host");
			r.remote = ex.getRemoteAddress() == null ? "" : ex.getRemoteAddress().getAddress().getHostAddress();
			parseForm(r.rawQuery, r.query);
			r.params.putAll(r.query);
			List<String> cookieHeaders = h.get("Cookie");
			if (cookieHeaders != null) {
				for (String line : cookieHeaders) {
					for (String c : line.split(";")) {
						int eq = c.indexOf('=');
						if (eq > 0) {
							r.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
						}
					}
				}
			}
			byte[] body = readBody(ex.getRequestBody());
			String type = h.getFirst("Content-Type");
			String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
			if (lower.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8), r.params);
			} else if (lower.startsWith("multipart/form-data")) {
				Matcher b = BOUNDARY.matcher(type);
				if (b.find()) {
					parseMultipart(body, b.group(1), r);
				}
			}
			return r;
		}

		private static byte[] readBody(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				if (out.size() > MAX_BODY) {
					throw new IOException("request body too large");
				}
			}
			return out.toByteArray();
		}

		private static void parseForm(String text, Map<String, String> into) {
			if (text == null || text.isEmpty()) {
				return;
			}
			for (String pair : text.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq));
				String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
				into.put(k, v);
			}
		}

		private static void parseMultipart(byte[] body, String boundary, Request r) {
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delimiter, 0);
			while (pos >= 0) {
				int start = pos + delimiter.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break; // closing delimiter
				}
				start += 2; // CRLF after the delimiter
				int next = indexOf(body, delimiter, start);
				if (next < 0) {
					break;
				}
				int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headerEnd < 0 || headerEnd > next) {
					break;
				}
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				int contentStart = headerEnd + 4;
				int contentEnd = Math.max(contentStart, next - 2); // CRLF before the next delimiter
				byte[] content = java.util.Arrays.copyOfRange(body, contentStart, contentEnd);
				String name = null;
				String filename = null;
				String contentType = null;
				for (String line : headers.split("\r\n")) {
					String l = line.toLowerCase(Locale.ROOT);
					if (l.startsWith("content-disposition:")) {
						Matcher n = PART_NAME.matcher(line);
						if (n.find()) {
							name = n.group(1);
						}
						Matcher f = PART_FILENAME.matcher(line);
						if (f.find()) {
							filename = f.group(1);
						}
					} else if (l.startsWith("content-type:")) {
						contentType = line.substring("content-type:".length()).trim();
					}
				}
				if (name != null) {
					if (filename != null) {
						Part p = new Part();
						p.filename = filename;
						p.contentType = contentType;
						p.bytes = content;
						r.files.put(name, p);
					} else {
						r.params.put(name, new String(content, StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	/**
	 * The "where" condition GetProductListByCatePath takes (as the app's offline fallback puts it
	 * into SQL): comparisons of product fields joined by and/or/not with parentheses; =, ==, !=,
	 * <>, <, <=, >, >=, [not] like (with % and _), [not] in (...).
	 */
	private static final class Where {
		private final List<String> tokens;
		private int at;

		private Where(List<String> tokens) {
			this.tokens = tokens;
		}

		static Predicate<JSONObject> parse(String text) {
			if (text == null || text.trim().isEmpty()) {
				return p -> true;
			}
			Where w = new Where(tokenize(text.replace("\\\"", "\"")));
			Predicate<JSONObject> p = w.or();
			if (w.at != w.tokens.size()) {
				throw new IllegalArgumentException("unexpected " + w.tokens.get(w.at));
			}
			return p;
		}

		/** A plain column name (an optional "product." prefix dropped), or null. */
		static String column(String word) {
			String w = word.trim();
			if (w.regionMatches(true, 0, "product.", 0, 8)) {
				w = w.substring(8);
			}
			w = w.replace("`", "");
			return w.matches("[A-Za-z_][A-Za-z0-9_]*") ? w : null;
		}

		static int compare(String a, String b) {
			if (a == null) {
				a = "";
			}
			if (b == null) {
				b = "";
			}
			try {
				return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
			} catch (NumberFormatException e) {
				return a.compareTo(b);
			}
		}

		private static List<String> tokenize(String s) {
			List<String> list = new ArrayList<String>();
			int i = 0;
			while (i < s.length()) {
				char c = s.charAt(i);
				if (Character.isWhitespace(c)) {
					i++;
				} else if (c == '\'' || c == '"') {
					StringBuilder sb = new StringBuilder();
					int j = i + 1;
					while (true) {
						if (j >= s.length()) {
							throw new IllegalArgumentException("unterminated string");
						}
						char d = s.charAt(j);
						if (d == c) {
							if (j + 1 < s.length() && s.charAt(j + 1) == c) {
								sb.append(c);
								j += 2;
								continue;
							}
							break;
						}
						sb.append(d);
						j++;
					}
					list.add("\u0000" + sb); // a literal
					i = j + 1;
				} else if ("()," .indexOf(c) >= 0) {
					list.add(String.valueOf(c));
					i++;
				} else if ("=!<>".indexOf(c) >= 0) {
					int j = i + 1;
					while (j < s.length() && "=<>".indexOf(s.charAt(j)) >= 0 && j - i < 2) {
						j++;
					}
					list.add(s.substring(i, j));
					i = j;
				} else {
					int j = i;
					while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && "()=!<>,'\"".indexOf(s.charAt(j)) < 0) {
						j++;
					}
					list.add(s.substring(i, j));
					i = j;
				}
			}
			return list;
		}

		private String peek() {
			return at < tokens.size() ? tokens.get(at) : null;
		}

		private boolean word(String w) {
			String t = peek();
			if (t != null && t.equalsIgnoreCase(w)) {
				at++;
				return true;
			}
			return false;
		}

		private String next() {
			if (at >= tokens.size()) {
				throw new IllegalArgumentException("unexpected end");
			}
			return tokens.get(at++);
		}

		private Predicate<JSONObject> or() {
			Predicate<JSONObject> p = and();
			while (word("or")) {
				p = p.or(and());
			}
			return p;
		}

		private Predicate<JSONObject> and() {
			Predicate<JSONObject> p = not();
			while (word("and")) {
				p = p.and(not());
			}
			return p;
		}

		private Predicate<JSONObject> not() {
			if (word("not")) {
				return not().negate();
			}
			if (word("(")) {
				Predicate<JSONObject> p = or();
				if (!word(")")) {
					throw new IllegalArgumentException("missing )");
				}
				return p;
			}
			return comparison();
		}

		private String value() {
			String t = next();
			return t.startsWith("\u0000") ? t.substring(1) : t;
		}

		private Predicate<JSONObject> comparison() {
			final String field = column(next());
			if (field == null) {
				throw new IllegalArgumentException("bad column");
			}
			boolean negated = word("not");
			if (word("like")) {
				String pattern = value();
				StringBuilder regex = new StringBuilder();
				for (char c : pattern.toCharArray()) {
					regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
				}
				final Pattern re = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
				Predicate<JSONObject> p = o -> re.matcher(String.valueOf(o.getString(field))).matches();
				return negated ? p.negate() : p;
			}
			if (word("in")) {
				if (!word("(")) {
					throw new IllegalArgumentException("in needs (");
				}
				final List<String> values = new ArrayList<String>();
				do {
					values.add(value());
				} while (word(","));
				if (!word(")")) {
					throw new IllegalArgumentException("missing )");
				}
				Predicate<JSONObject> p = o -> {
					for (String v : values) {
						if (compare(o.getString(field), v) == 0) {
							return true;
						}
					}
					return false;
				};
				return negated ? p.negate() : p;
			}
			if (negated) {
				throw new IllegalArgumentException("not must precede like or in");
			}
			final String op = next();
			final String v = value();
			switch (op) {
			case "=": case "==": return o -> compare(o.getString(field), v) == 0;
			case "!=": case "<>": return o -> compare(o.getString(field), v) != 0;
			case "<": return o -> compare(o.getString(field), v) < 0;
			case "<=": return o -> compare(o.getString(field), v) <= 0;
			case ">": return o -> compare(o.getString(field), v) > 0;
			case ">=": return o -> compare(o.getString(field), v) >= 0;
			default: throw new IllegalArgumentException("bad operator " + op);
			}
		}
	}
}
