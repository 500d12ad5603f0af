/*
 * Opens a fixed web page in an in-app WebView with zoom, wide viewport and JavaScript enabled,
 * keeping followed links in the same view. The back arrow closes the activity, while the hardware
 * back key first steps back through the WebView's history and falls through to default handling
 * only when there is no earlier page.
 */
package com.gallalix.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.utils.CommUtil;

public class LearnNetActivity extends BaseActivity implements GlobalConstant,View.OnClickListener {

	private ImageView back_img;
	private TextView title_tv;
	private WebView webView;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_learn_net);
	}

	@Override
	protected void findViewById() {
		back_img = ((ImageView) findViewById(R.id.back_img));
		title_tv = ((TextView) findViewById(R.id.title_tv));
		webView = ((WebView) findViewById(R.id.webview));
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("学信网");

		webviewGo();
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Hides the soft keyboard before handling any click.
		CommUtil.hideSoftKeybord(this);
		switch (view.getId()) {
			case R.id.back_img:
				finish();
				break;
			default:
				break;
		}
	}

	private void webviewGo() {
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Wide viewport together with overview mode lays pages out at their own width and then
		// zooms out to fit the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);

		// 加载网页地址
		webView.loadUrl("https://www.chsi.com.cn");

		// 链接在本WebView中打开
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the followed URL in this same view rather than handing it to another app.
				view.loadUrl(url);
				return false;
			}
		});
	}

	// 设置回退
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { // 表示按返回键时的操作
			webView.goBack(); // 后退
			isBack = true; // 已处理
		} else {
			isBack = super.onKeyDown(keyCode, event);
		}

		return isBack;
	}
}
