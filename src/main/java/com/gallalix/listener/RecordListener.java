/*
 * One listener is attached per voice message view. The static player and playing fields are shared
 * by all instances, so at most one clip plays at a time. A click first stops whatever is playing.
 * If that was this message, the click only stops it. Otherwise a new MediaPlayer streams the sound
 * URL, starts once prepared, and calls stop on completion or when setup throws.
 */
package com.gallalix.listener;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.gallalix.model.MessageModel;
import com.gallalix.utils.CommUtil;

/**
 * 点击播放语音消息，再点停止；同一时间只播一条。播放时语音图标为选中状态。
 */
public class RecordListener implements View.OnClickListener {

	/**
	 * These are static, shared by every instance, and cleared together by stop.
	 */
	private static MediaPlayer player;
	private static RecordListener playing;

	private final Context context;
	private final MessageModel message;
	private final ImageView ivSound;

	public RecordListener(Context context, MessageModel message, ImageView ivSound) {
		this.context = context;
		this.message = message;
		this.ivSound = ivSound;
	}

	@Override
	public void onClick(View v) {
		// The current listener is saved before stop clears it, so a second click on the same
		// message can be recognised as a request to stop.
		RecordListener last = playing;
		stop();
		if (last == this) {
			return;
		}
		player = new MediaPlayer();
		playing = this;
		ivSound.setSelected(true);
		try {
			player.setDataSource(message.getSoundUrl());
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			// Preparation runs asynchronously, and playback starts only in onPrepared.
			player.prepareAsync();
		} catch (Exception e) {
			stop();
			CommUtil.showToastMessage(context, "语音播放失败");
		}
	}

	/**
	 * Releases the player and clears the selected icon of the message that was playing. It does
	 * nothing when neither is set.
	 */
	private static void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (playing != null) {
			playing.ivSound.setSelected(false);
			playing = null;
		}
	}
}
