// Stand-in for the maker's analytics SDK (com.yy.sdk): the report agent. It records every event with the
// essential info, passport and game zone, writes it to the log at once or on flush, and sends nothing.
package com.yy.sdk.report;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.yy.sdk.common.EssentialInfo;
import com.yy.sdk.report.entity.ExtraInfo;
import com.yy.sdk.report.entity.StrategyEnum;
import com.yy.sdk.report.interf.FlushCallback;
import com.yy.sdk.report.interf.IAnalyseAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AnalyseAgent implements IAnalyseAgent {
	private static final String TAG = "YYAnalyse";

	private final String mKind;
	private String mChannelDesc;
	private String mExternalSourceDesc;
	private int mHeartbeatInterval;
	private StrategyEnum mStrategy;
	private EssentialInfo mEssential = new EssentialInfo();
	private String mPassport;
	private String mZone;
	private final List<String> mEvents = new ArrayList<String>();
	private final List<String> mPending = new ArrayList<String>();

	public AnalyseAgent(String kind) {
		mKind = kind;
	}

	@Override
	public synchronized void setChannelDesc(String desc) {
		mChannelDesc = desc;
	}

	@Override
	public synchronized void setExternalSourceDesc(String desc) {
		mExternalSourceDesc = desc;
	}

	@Override
	public synchronized void setHeatbeatInterval(int seconds) {
		mHeartbeatInterval = seconds;
	}

	@Override
	public synchronized void setDefaultStrategy(StrategyEnum strategy) {
		mStrategy = strategy;
	}

	@Override
	public synchronized void setEssentialInfo(EssentialInfo info) {
		mEssential = info == null ? new EssentialInfo() : info;
	}

	@Override
	public synchronized void setPassport(String passport) {
		mPassport = passport;
	}

	@Override
	public synchronized void setGameServiceZone(String zone) {
		mZone = zone;
	}

	/** Records the event as one JSON line; written at once under STRATEGY_OF_IMMEDITALY, else on flush. */
	@Override
	public void onEvent(Context context, String eventId, String desc, ExtraInfo... extras) {
		String line;
		synchronized (this) {
			JSONObject o = new JSONObject();
			try {
				o.put("agent", mKind).put("event", eventId).put("desc", desc)
						.put("gamecode", mEssential.gamecode).put("channel", mEssential.channel)
						.put("product", mEssential.product).put("rso", mEssential.rso)
						.put("channelDesc", mChannelDesc).put("sourceDesc", mExternalSourceDesc)
						.put("passport", mPassport).put("zone", mZone)
						.put("time", System.currentTimeMillis() / 1000);
				if (extras != null) {
					JSONObject extra = new JSONObject();
					for (ExtraInfo e : extras) {
						if (e != null) extra.put(e.getKey(), e.getValue());
					}
					o.put("extra", extra);
				}
			} catch (JSONException e) {
				Log.w(TAG, "event " + eventId + ": " + e);
			}
			line = o.toString();
			mEvents.add(line);
			if (mStrategy != StrategyEnum.STRATEGY_OF_IMMEDITALY) {
				mPending.add(line);
				return;
			}
		}
		Log.i(TAG, "report " + line);
	}

	@Override
	public void setWebView(Context context, WebView webView) {
		Log.i(TAG, mKind + " watches web view " + webView);
	}

	@Override
	public void onPause(Context context) {
		Log.i(TAG, mKind + " pause " + context);
	}

	@Override
	public void onResume(Context context) {
		Log.i(TAG, mKind + " resume " + context);
	}

	/** Writes the pending events, then calls onFlushEnd, on a worker thread. */
	@Override
	public void flush(final FlushCallback callback) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> lines;
				synchronized (AnalyseAgent.this) {
					lines = new ArrayList<String>(mPending);
					mPending.clear();
				}
				for (String line : lines) {
					Log.i(TAG, "report " + line);
				}
				Log.i(TAG, mKind + " flushed " + lines.size() + " events");
				if (callback != null) callback.onFlushEnd();
			}
		}, "yyanalyse-flush");
		t.setDaemon(true);
		t.start();
	}

	/** Every event recorded so far (JSON lines: agent, event, desc, gamecode, channel, product, rso, passport, zone ...). */
	public synchronized List<String> events() {
		return new ArrayList<String>(mEvents);
	}

	/** The game zone last set. */
	public synchronized String zone() {
		return mZone;
	}
}
