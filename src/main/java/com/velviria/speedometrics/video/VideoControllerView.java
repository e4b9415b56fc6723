/*
 * Builds its control bar in code and drives a player through the MediaPlayerControl set with
 * setMediaPlayer. show makes the bar visible, refreshes the position, duration and play/pause icon
 * once, and schedules the hide runnable, which keeps postponing itself while the seek bar is being
 * dragged. The seek bar runs from 0 to 1000 over the cached duration. User drags seek the player
 * and report the new position to the VideoCallback. The bar appears only after setAnchorView adds
 * it to a parent.
 */
package com.velviria.speedometrics.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

// Playback controls laid over the video: play/pause, a seek bar, the current time and the
// duration, read when show() is called. They hide a few seconds later.
public class VideoControllerView extends FrameLayout {
	/**
	 * Milliseconds before the bar hides after the last show.
	 */
	private static final int TIMEOUT = 3000;
	/**
	 * Until it is set, clicks and progress updates do nothing.
	 */
	private MediaPlayerControl player;
	private VideoCallback callback;
	private final ImageButton pauseButton;
	private final SeekBar seekBar;
	private final TextView currentTime, endTime;
	// The duration is read only while playing: MediaPlayer refuses it before it is prepared.
	private int duration;
	/**
	 * True from the start of a seek-bar touch to its end; while true, updateProgress skips and
	 * hide waits.
	 */
	private boolean dragging;

	public interface MediaPlayerControl {
		void start();
		void pause();
		int getDuration();
		int getCurrentPosition();
		void seekTo(int pos);
		boolean isPlaying();
		int getBufferPercentage();
		boolean canPause();
		boolean canSeekBackward();
		boolean canSeekForward();
		boolean isFullScreen();
		void toggleFullScreen();
	}

	// path is the video being played; the controls need nothing from it.
	public VideoControllerView(Context context, String path) {
		super(context);
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.argb(160, 0, 0, 0));
		pauseButton = new ImageButton(context);
		pauseButton.setImageResource(android.R.drawable.ic_media_play);
		pauseButton.setBackgroundColor(Color.TRANSPARENT);
		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player == null)
					return;
				if (player.isPlaying())
					player.pause();
				else
					player.start();
				// Calling show after the toggle updates the icon and restarts the hide timer.
				show();
			}
		});
		currentTime = timeText(context);
		endTime = timeText(context);
		seekBar = new SeekBar(context);
		// 1000 steps, so one step is a thousandth of the duration.
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(seekListener);
		bar.addView(pauseButton);
		bar.addView(currentTime);
		// Zero width with weight 1 lets the seek bar fill the space the button and times leave.
		bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		bar.addView(endTime);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	private TextView timeText(Context context) {
		TextView t = new TextView(context);
		t.setTextColor(Color.WHITE);
		t.setPadding(8, 0, 8, 0);
		t.setText(stringForTime(0));
		return t;
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		this.player = player;
	}

	public void setVideoCallback(VideoCallback callback) {
		this.callback = callback;
	}

	public void setAnchorView(ViewGroup anchor) {
		// Filling the anchor lets the bar's bottom gravity place it along the anchor's bottom
		// edge.
		anchor.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void show() {
		setVisibility(VISIBLE);
		updateProgress();
		// Any pending hide is cancelled first, so repeated calls extend the timeout instead of
		// stacking timers.
		removeCallbacks(hide);
		postDelayed(hide, TIMEOUT);
	}

	private final Runnable hide = new Runnable() {
		public void run() {
			// During a drag the hide is tried again one full timeout later.
			if (dragging) {
				postDelayed(this, TIMEOUT);
				return;
			}
			setVisibility(GONE);
		}
	};

	private void updateProgress() {
		if (player == null || dragging)
			return;
		boolean playing = player.isPlaying();
		int pos = player.getCurrentPosition();
		// Until show is called while playing, duration stays 0, so the seek bar does not move and
		// the end time shows 0:00.
		if (playing)
			duration = player.getDuration();
		if (duration > 0)
			seekBar.setProgress((int) (1000L * pos / duration));
		// The buffer percentage of 0 to 100 is scaled by 10 onto the same 0 to 1000 range.
		seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
		currentTime.setText(stringForTime(pos));
		endTime.setText(stringForTime(duration));
		pauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			dragging = true;
		}

		@Override
		public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
			// Progress set by updateProgress arrives with fromUser false, so it never seeks; no
			// seek happens before a duration is known.
			if (!fromUser || player == null || duration <= 0)
				return;
			// For example, a duration of 120000 and a value of 250 seek to 30000 ms.
			int pos = (int) ((long) duration * value / 1000);
			player.seekTo(pos);
			currentTime.setText(stringForTime(pos));
			if (callback != null)
				callback.onProgressUpdate(pos);
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			dragging = false;
			// dragging is cleared first so show can refresh the position and restart the hide
			// timer.
			show();
		}
	};

	// "m:ss", or "h:mm:ss" from one hour on.
	public String stringForTime(long timeMs) {
		// For example, 3725000 ms gives h 1, m 2, s 5, shown as "1:02:05"; 65000 ms gives "1:05".
		long total = timeMs / 1000;
		long s = total % 60, m = total / 60 % 60, h = total / 3600;
		if (h > 0)
			return String.format("%d:%02d:%02d", h, m, s);
		return String.format("%d:%02d", m, s);
	}
}
