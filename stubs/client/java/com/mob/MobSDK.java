// Stand-in for the Mob SDK's entry point (com.mob.MobSDK), which the SMS sign-in service needs
// before it is used. The service itself is stood in by cn.smssdk.SMSSDK, so nothing is set up here.
package com.mob;

import android.content.Context;

public class MobSDK {

	public static void init(Context context, String appKey, String appSecret) {
	}
}
