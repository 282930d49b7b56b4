/*
 * Always builds a YYKyPlatform and binds it to the activity.
 */
package org.cocos2dx.lua;

public class KyPlatformCreator {
	
	public static KyPlatform createSDK(Cocos2dxActivity app) {
		KyPlatform k = new YYKyPlatform();
		k.setActivity(app);
		return k;
	}
}
