// Stand-in for ShareSDK's Platform (a sharing and sign-in service that can't be had here):
// every client counts as installed, and share() reports completion to the listener at once.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public boolean isClientValid() {
		return true;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void share(ShareParams params) {
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public void removeAccount() {
	}

	public static class ShareParams {
		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setUrl(String url) {
		}

		public void setSiteUrl(String siteUrl) {
		}

		public void setImagePath(String imagePath) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setShareType(int shareType) {
		}
	}
}
