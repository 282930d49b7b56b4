// Stand-in for the cocos2d-x engine's Lua bridge (org.cocos2dx.lib): there is no Lua; each call is printed and kept.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	private static final List<String> sHeard = Collections.synchronizedList(new ArrayList<String>());

	private Cocos2dxLuaJavaBridge() {
	}

	/** Prints and keeps "lua(handle) <- value"; answers 0. */
	public static int callLuaFunctionWithString(int handle, String value) {
		String line = "lua(" + handle + ") <- " + value;
		System.out.println(line);
		sHeard.add(line);
		return 0;
	}

	/** A copy of the calls heard so far, oldest first, each as "lua(handle) <- value". */
	public static List<String> heard() {
		synchronized (sHeard) {
			return new ArrayList<String>(sHeard);
		}
	}

	public static void clear() {
		sHeard.clear();
	}
}
