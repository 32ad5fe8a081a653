// The host: Robolectric stands in for the device. It starts the backend stand-in, points the
// app's hosts at it, launches activities the app starts, hands results back, and reads and
// taps the screen as a person would. No app logic lives here.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pribebex.bmzzhcyxs9258.SplashActivity;
import com.pribebex.bmzzhcyxs9258.User;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.PreferenceUtils;
import com.pribebex.bmzzhcyxs9258.widget.MXView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

public class Device {
	public final BackendServer server;
	/**
	 * Launch order, with the top at the end; entries leave only in pump().
	 */
	private final List<Screen> stack = new ArrayList<Screen>();
	/**
	 * URIs of intents for other packages; the caller reads this list and clears it.
	 */
	private final List<String> opened = new ArrayList<String>();
	/**
	 * Toasts already reported, so screen() prints the latest toast only when the count has grown.
	 */
	private int toastsSeen;
	/**
	 * The most recently launched activity; pump() reads started intents from its shadow.
	 */
	private Activity last;

	static class Screen {
		ActivityController<? extends Activity> controller;
		Intent intent;
		/**
		 * A negative code means no result is handed to the screen below.
		 */
		int requestCode;
	}

	private Device(BackendServer server) {
		this.server = server;
	}

	/** Starts the backend on a free port, points the app's hosts at it, and launches the app. */
	public static Device start() {
		return start(startServer());
	}

	/** Launches the app against a backend that a test has set up. */
	public static Device start(BackendServer server) {
		// Static state is reset before the first activity is built, so it starts as it would in a
		// fresh process.
		newProcess();
		Device device = new Device(server);
		// Request code -1: the first screen has no one to return a result to.
		device.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), -1);
		device.settle();
		return device;
	}

	/**
	 * Robolectric keeps classes, and so the app's static state, from one test to the next, while
	 * each run on a device is a new process: what the app keeps statically starts empty again.
	 */
	private static void newProcess() {
		ReflectionHelpers.setStaticField(User.class, "cachedUser", null);
		for (Class<?> registry : new Class<?>[] { User.class, MXDBHelper.class }) {
			for (String name : new String[] { "activities", "tabActivities" }) {
				((java.util.Set<?>) ReflectionHelpers.getStaticField(registry, name)).clear();
			}
		}
		ReflectionHelpers.setStaticField(PreferenceUtils.class, "preferences", null);
		ReflectionHelpers.setStaticField(PreferenceUtils.class, "editor", null);
		PreferenceUtils.init(RuntimeEnvironment.getApplication());
	}

	public static BackendServer startServer() {
		BackendServer server;
		try {
			server = BackendServer.start(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("http.nonProxyHosts", "");
		return server;
	}

	public Activity top() {
		// Null when nothing is on the stack.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The page in front: the top activity itself, or the page an ActivityGroup shows. */
	public Activity page() {
		Activity top = top();
		Activity shown = top == null ? null : pageOf(top.getWindow().getDecorView(), top);
		return shown != null ? shown : top;
	}

	/**
	 * Depth-first search: the first shown view whose context is an activity other than the top one
	 * names the embedded page, and hidden subtrees are never searched.
	 */
	private static Activity pageOf(View view, Activity top) {
		if (!view.isShown()) {
			return null;
		}
		if (view.getContext() instanceof Activity && view.getContext() != top) {
			return (Activity) view.getContext();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				Activity found = pageOf(group.getChildAt(i), top);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Intents the app handed to other apps (browser, dialer, share). */
	public List<String> opened() {
		return opened;
	}

	private void launch(Intent intent, int requestCode) {
		Screen screen = new Screen();
		screen.intent = intent;
		screen.requestCode = requestCode;
		try {
			// asSubclass fails for a component that is not an Activity.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen.controller = Robolectric.buildActivity(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The screen is on the stack and set as last before setup() runs its lifecycle; a
		// ClassNotFoundException above leaves the stack unchanged.
		stack.add(screen);
		last = screen.controller.get();
		screen.controller.setup();
	}

	private boolean pump() {
		boolean changed = false;
		// Walks from the top down, so removing index i never shifts an entry that has not been
		// visited yet.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			Activity activity = screen.controller.get();
			if (activity.isFinishing() || activity.isDestroyed()) {
				stack.remove(i);
				if (!activity.isDestroyed()) {
					// An activity that only called finish() is driven through the rest of its
					// lifecycle here, because nothing else does it.
					screen.controller.pause().stop().destroy();
				}
				// Only a for-result screen with a screen below it delivers a result: the screen
				// just below receives the launch intent plus the code and data the finished
				// activity set.
				if (screen.requestCode >= 0 && i > 0) {
					Activity requester = stack.get(i - 1).controller.get();
					shadowOf(requester).receiveResult(screen.intent, shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent());
				}
				changed = true;
			}
		}
		// Every activity's shadow reads the one list of started activities.
		ShadowActivity shadow = shadowOf(last);
		ShadowActivity.IntentForResult started;
		while ((started = shadow.getNextStartedActivityForResult()) != null) {
			Intent intent = started.intent;
			String pkg = RuntimeEnvironment.getApplication().getPackageName();
			// Intents for this app's own package become new screens; any other intent is only
			// recorded as its URI.
			if (intent.getComponent() != null && pkg.equals(intent.getComponent().getPackageName())) {
				launch(intent, started.requestCode);
			} else {
				opened.add(intent.toUri(0));
			}
			changed = true;
		}
		// True when a screen left or a start was handled, which keeps settle() waiting.
		return changed;
	}

	/** Runs the main looper, with the clock, until the app and its requests are quiet. */
	public void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Gives up after 20 seconds of real time even if the app never goes quiet.
		long end = System.nanoTime() + 20_000_000_000L;
		int quiet = 0;
		// Quiet means 25 rounds in a row with no change: at 20 ms of looper time each, that is 500
		// ms of app time with nothing to do.
		while (quiet < 25 && System.nanoTime() < end) {
			boolean busy = pump();
			// Advances the main looper's clock by 20 ms and runs whatever falls due; the pumps
			// before and after catch starts and finishes on either side of it.
			looper.idleFor(Duration.ofMillis(20));
			busy |= pump();
			// A task due within a second (a delayed start, a load) is still work to wait for.
			Duration next = looper.getNextScheduledTaskTime();
			// A zero time is taken as nothing scheduled. For example, with the clock at 10000 ms a
			// task at 10800 gives 800 < 1000, so the round is busy; a task at 11500 is left alone,
			// so long timers do not hold settle().
			busy |= next.toMillis() > 0 && next.toMillis() - android.os.SystemClock.uptimeMillis() < 1000;
			try {
				// Real time for background threads, such as HTTP requests, to make progress.
				Thread.sleep(8);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// Any busy sign resets the count to zero.
			quiet = busy || appThreadsBusy() ? 0 : quiet + 1;
		}
	}

	/** Whether a request or background task of the app is still running on another thread. */
	private static boolean appThreadsBusy() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			// A thread that sleeps or waits (a countdown, an idle pool) is not work to wait for.
			if (entry.getKey() == Thread.currentThread() || entry.getKey().getState() != Thread.State.RUNNABLE) {
				continue;
			}
			boolean app = false;
			// A thread counts when it runs app or com.loopj code and has no server. frame anywhere
			// in its stack; a server frame ends the scan and rules the thread out, so the
			// backend's own threads never hold settle().
			for (StackTraceElement frame : entry.getValue()) {
				String name = frame.getClassName();
				if (name.startsWith("server.")) {
					app = false;
					break;
				}
				app |= name.startsWith("com.pribebex.") || name.startsWith("com.loopj.");
			}
			if (app) {
				return true;
			}
		}
		return false;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		if (top() != null) {
			// The top activity's window comes first, so screen() marks every later root as a
			// dialog and find() searches the activity before any dialog.
			roots.add(top().getWindow().getDecorView());
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A finished activity's windows are gone with it.
			Context context = dialog.getContext();
			// Unwraps wrappers until it reaches an activity or a plain context.
			while (context instanceof ContextWrapper && !(context instanceof Activity)) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			if (dialog.isShowing() && !(context instanceof Activity && ((Activity) context).isFinishing())) {
				roots.add(dialog.getWindow().getDecorView());
			}
		}
		return roots;
	}

	/** The shown views: "mx id | text" for app views with an id, "text" for other texts. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		List<View> roots = roots();
		for (int i = 0; i < roots.size(); i++) {
			if (i > 0) {
				out.append("-- dialog --\n");
			}
			describe(roots.get(i), out);
		}
		int toasts = ShadowToast.shownToastCount();
		if (toasts > toastsSeen) {
			toastsSeen = toasts;
			out.append("-- message -- ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return out.toString();
	}

	/**
	 * Prints in tree order; a hidden view hides its whole subtree.
	 */
	private static void describe(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof MXView && hasName((MXView) view)) {
			TextView text = text(view);
			out.append(((MXView) view).getMXId()).append(" | ").append(text == null ? "" : text.getText()).append('\n');
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0 && !named(view)) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}

	private static boolean hasName(MXView view) {
		// An id that is just an integer, such as "12" or "-3", counts as unnamed, so the view's
		// texts are printed as plain text instead.
		return view.getMXId() != null && !view.getMXId().matches("-?\\d+");
	}

	/** A text shown as a named app view's own text is printed with that view. */
	private static boolean named(View view) {
		// Only the nearest MXView ancestor decides; views further out are never consulted.
		for (View parent = (View) view.getParent(); parent != null; parent = parent.getParent() instanceof View ? (View) parent.getParent() : null) {
			if (parent instanceof MXView) {
				return hasName((MXView) parent) && text(parent) == view;
			}
		}
		return false;
	}

	/** An app view's own shown text: the first one inside it that no inner app view holds. */
	private static TextView text(View view) {
		if (view instanceof TextView) {
			return view.isShown() ? (TextView) view : null;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// Texts inside a nested MXView belong to that view, so they are skipped.
				TextView found = child instanceof MXView ? null : text(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown view with this mx id, or else showing this text. */
	public View find(String target) {
		for (View root : roots()) {
			View found = find(root, target);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View find(View view, String target) {
		if (!view.isShown()) {
			return null;
		}
		// An id match is checked before the children and a text match after them, so a matching
		// descendant wins over its container's own text.
		if (view instanceof MXView && target.equals(((MXView) view).getMXId())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), target);
				if (found != null) {
					return found;
				}
			}
		}
		if (view instanceof TextView && target.contentEquals(((TextView) view).getText())) {
			return view;
		}
		return null;
	}

	public void tap(String target) {
		View view = find(target);
		if (view == null) {
			throw new IllegalArgumentException("not on screen: " + target);
		}
		tap(view);
	}

	/** Taps the view, or the nearest clickable view around it, and waits for the app. */
	public void tap(View view) {
		// A view with no clickable ancestor is tapped at the outermost view of its chain.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		// A finger's down and up at the view's centre.
		long now = android.os.SystemClock.uptimeMillis();
		// Coordinates are local to the view, so half its size is its centre; the up event follows
		// the down event by 50 ms.
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	public void type(String id, String text) {
		View view = find(id);
		EditText edit = view == null ? null : editText(view);
		if (edit == null) {
			throw new IllegalArgumentException("no input: " + id);
		}
		// Focus is given first, as a person's tap would give it; then the whole text is replaced
		// and the app is settled.
		edit.requestFocus();
		edit.setText(text);
		settle();
	}

	private static EditText editText(View view) {
		// Hidden views are searched too; the first EditText at or below the found view is used.
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = editText(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void back() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A shown dialog takes the back press before any activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.onBackPressed();
		} else if (top() != null) {
			Activity top = top();
			// Only the key-down event is sent; an ActivityGroup that handles it is not also given
			// onBackPressed(), while every other activity is.
			boolean handled = top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			if (!handled || !(top instanceof android.app.ActivityGroup)) {
				top.onBackPressed();
			}
		}
		// Settling lets pump() take off a screen that the back press finished and hand back its
		// result.
		settle();
	}
}
