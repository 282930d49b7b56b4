// Stand-in for the maker's analytics SDK (com.yy.sdk): when events are written out.
package com.yy.sdk.report.entity;

public enum StrategyEnum {
	/** Each event is written at once. */
	STRATEGY_OF_IMMEDITALY
}
