/*
 * Keeps a static list of EventHandler callbacks and calls each one on a connectivity broadcast;
 * other intents are ignored.
 */
package com.gallalix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * 网络变化时通知所有登记的监听者（MyApplication 注册本接收者）
 */
public class MainBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Static and shared across the app, so anything added must be removed again or it stays
	 * reachable for the life of the process.
	 */
	public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();

	public interface EventHandler {
		void onNetChange();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// Iterates over a copy, so a handler can add or remove listeners inside onNetChange
			// without a ConcurrentModificationException.
			for (EventHandler handler : new ArrayList<EventHandler>(mListeners)) {
				handler.onNetChange();
			}
		}
	}
}
