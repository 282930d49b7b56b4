// Stand-in for the maker's analytics SDK (com.yy.sdk): hands out the game (gas) and platform (pas) report agents.
package com.yy.sdk;

import android.content.Context;

import com.yy.sdk.report.AnalyseAgent;

public class YYAnalyseProxy {
	private static AnalyseAgent sGas;
	private static AnalyseAgent sPas;

	private YYAnalyseProxy() {
	}

	/** The one game-statistics agent (the type and context of later calls are ignored). */
	public static synchronized AnalyseAgent getGasInstance(int type, Context context) {
		if (sGas == null) sGas = new AnalyseAgent("gas");
		return sGas;
	}

	/** The one platform-statistics agent (the type and context of later calls are ignored). */
	public static synchronized AnalyseAgent getPasInstance(int type, Context context) {
		if (sPas == null) sPas = new AnalyseAgent("pas");
		return sPas;
	}
}
