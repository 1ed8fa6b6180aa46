/*
 * One lazily created instance is shared by all callers; the three-argument getInstance ignores its
 * appId and channel.
 */
package cn.waps;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad SDK: shows no ads, fetches no remote config and checks for no updates.
 * Only the members the app calls.
 */
public class AppConnect {

	private static AppConnect instance;

	public static AppConnect getInstance(String appId, String channel, Context context) {
		return getInstance(context);
	}

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	/** No remote config: every key gives its default. */
	public String getConfig(String key, String defaultValue) {
		return defaultValue;
	}

	/** Shows no banner; the container stays as it is. */
	public void showBannerAd(Context context, LinearLayout container) {
	}

	public void checkUpdate(Context context) {
	}

	public void close() {
	}
}
