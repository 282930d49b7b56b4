/*
 * Stand-in for the Android system's activity stack under Robolectric: Robolectric records the
 * activities that the program starts but does not open them, so the host opens them, hands a
 * finished screen's result back to the screen below it and destroys it, as Android would. It also
 * starts the server stand-in behind the JDK's HTTP proxy setting and lets the main looper, the
 * network and the GL thread settle. Used by the start command and the tests.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.RequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.cocos2dx.lua.Cocos2dxActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class Host {
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private static final Map<Activity, Activity> parents = new HashMap<>();
	private static final Map<Activity, Intent> startIntents = new HashMap<>();

	public static SdkServer server;

	/** Starts the server stand-in, points the code's http:// and https:// hosts at it and trusts its certificate. */
	public static SdkServer startServer() {
		server = new SdkServer(0);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(server.tls().getSocketFactory());
		return server;
	}

	public static Cocos2dxActivity launch(Intent intent) {
		screens.clear();
		parents.clear();
		startIntents.clear();
		ActivityController<Cocos2dxActivity> controller = Robolectric.buildActivity(Cocos2dxActivity.class, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/** Runs the main looper until the network and the looper have been quiet for a while. */
	public static void settle() {
		long end = System.currentTimeMillis() + 10000;
		int quiet = 0;
		while (quiet < 5 && System.currentTimeMillis() < end) {
			shadowMainLooper().idle();
			reap();
			quiet = RequestQueue.inFlight() > 0 || !shadowMainLooper().isIdle() ? 0 : quiet + 1;
			pause(20);
		}
	}

	/** Settles until the condition holds, ten seconds at most; returns the condition. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowMainLooper().idle();
			reap();
			pause(10);
		}
		return condition.getAsBoolean();
	}

	/** Opens the next activity that the program started, above the current top screen. */
	public static Activity openNext() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Activity parent = top();
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			screens.add(controller);
			parents.put(controller.get(), parent);
			startIntents.put(controller.get(), intent);
			settle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens started activities until one of the given type is on top. */
	public static <T extends Activity> T open(Class<T> type) {
		waitFor(() -> type.isInstance(top()) || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		while (!type.isInstance(top()) && openNext() != null) {
		}
		return type.isInstance(top()) ? type.cast(top()) : null;
	}

	public static Activity top() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity activity = screens.get(i).get();
			if (!activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}

	/** Hands each finished screen's result to the screen that opened it, then destroys it. */
	private static void reap() {
		for (ActivityController<? extends Activity> controller : new ArrayList<>(screens)) {
			Activity activity = controller.get();
			if (!activity.isFinishing()) {
				continue;
			}
			screens.remove(controller);
			Activity parent = parents.remove(activity);
			Intent start = startIntents.remove(activity);
			if (parent != null && !parent.isFinishing()) {
				try {
					shadowOf(parent).receiveResult(start, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				} catch (RuntimeException notForResult) {
					// started without startActivityForResult: nothing to hand back
				}
			}
			controller.pause().stop().destroy();
		}
	}

	/** The toasts shown so far, the top screen and the text it shows. */
	public static String describe() {
		StringBuilder out = new StringBuilder();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			out.append("toast: ").append((String) ReflectionHelpers.getField(shadowOf(toast), "text")).append('\n');
		}
		Activity top = top();
		out.append("screen: ").append(top == null ? "none" : top.getClass().getName()).append('\n');
		if (top != null && top.getWindow() != null) {
			texts(top.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  [").append(view.getClass().getSimpleName()).append("] ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
