// Stand-in for the maker's analytics SDK (com.yy.sdk): what a report agent offers.
package com.yy.sdk.report.interf;

import android.content.Context;
import android.webkit.WebView;

import com.yy.sdk.common.EssentialInfo;
import com.yy.sdk.report.entity.ExtraInfo;
import com.yy.sdk.report.entity.StrategyEnum;

public interface IAnalyseAgent {
	void setChannelDesc(String desc);

	void setExternalSourceDesc(String desc);

	void setHeatbeatInterval(int seconds);

	void setDefaultStrategy(StrategyEnum strategy);

	void setEssentialInfo(EssentialInfo info);

	void setPassport(String passport);

	void setGameServiceZone(String zone);

	void onEvent(Context context, String eventId, String desc, ExtraInfo... extras);

	void setWebView(Context context, WebView webView);

	void onPause(Context context);

	void onResume(Context context);

	void flush(FlushCallback callback);
}
