// Stand-in for the maker's analytics SDK (com.yy.sdk): told when a flush has written all pending events.
package com.yy.sdk.report.interf;

public interface FlushCallback {
	void onFlushEnd();
}
