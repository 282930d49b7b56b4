/*
 * The start command: runs the game's Android side under Robolectric, the host that stands in for
 * a device and the engine. It starts the server stand-in, launches Cocos2dxActivity, registers a
 * Lua handle, makes the given luaCall strings in order (split on white space), opens each screen
 * that the SDK starts, and prints what Lua heard, the toasts and the screen that is showing.
 *   mvn -q test-compile exec:exec -Dlua='6 2'
 */
package standin;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

public class Start {

	public static void main(String[] args) {
		System.setProperty("lua.calls", String.join(" ", args));
		Result result = new JUnitCore().run(Run.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void run() {
			Host.startServer();
			Host.launch(new Intent(Intent.ACTION_MAIN));
			Cocos2dxActivity.setCallbackF(1);
			for (String call : System.getProperty("lua.calls", "").trim().split("\\s+")) {
				if (call.isEmpty()) {
					continue;
				}
				System.out.println("luaCall(" + call + ") -> \"" + Cocos2dxActivity.luaCall(call) + "\"");
				Host.settle();
				while (Host.openNext() != null) {
				}
			}
			Host.settle();
			System.out.println("Lua heard:");
			Cocos2dxLuaJavaBridge.heard().forEach(heard -> System.out.println("  " + heard));
			System.out.print(Host.describe());
			Host.server.stop();
		}
	}
}
