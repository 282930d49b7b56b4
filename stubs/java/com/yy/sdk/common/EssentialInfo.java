// Stand-in for the maker's analytics SDK (com.yy.sdk): the basic facts sent with every event.
package com.yy.sdk.common;

public class EssentialInfo {
	public String channel;
	public String product;
	public String rso;
	public String gamecode;
}
