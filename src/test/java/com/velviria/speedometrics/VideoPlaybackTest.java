/*
 * Robolectric tests for the video gallery and the player that replays recorded telemetry. Each
 * test creates fake video files under the external Speedometrics/videos directory and registers
 * their metadata with Robolectric's shadows. Where a video needs a Data_video row, the tests add
 * one with a JSON telemetry file whose sample values follow its index. The gallery test checks
 * listing, duration text, thumbnails, and that only videos with a row start the player. The
 * playback test steps the clock and the main looper by hand. It checks that the sample shown
 * matches the video's position while playing, after a seek, and without a data file.
 */
package com.velviria.speedometrics;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.velviria.utils.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlaybackTest extends AppTest {

	/**
	 * The directory that video() writes into; it is the same path VideoTest expects the recorder
	 * to write to.
	 */
	private File videos;

	@Before
	public void storage() {
		// the gallery's AsyncTask runs its background on the main thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		videos = new File(Environment.getExternalStorageDirectory(), "Speedometrics/videos");
	}

	/** From the video choice to the gallery, loaded. */
	/** The bar of the controller that the player screen adds last to its surface's container. */
	private static ViewGroup controls(VideoPlayActivity play) {
		// Callers use the bar's children by index: 0 is the play/pause button, 2 the SeekBar and 3
		// the duration text.
		ViewGroup container = play.findViewById(R.id.videoSurfaceContainer);
		return (ViewGroup) ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
	}

	/**
	 * Idling the main looper after following lets the posted list loading finish, so the grid is
	 * filled when this returns.
	 */
	private VideoListActivity gallery(VideomodeSelectActivity choice) {
		choice.findViewById(R.id.selectionmode_gallery).performClick();
		VideoListActivity list = follow(VideoListActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** A video file with its duration, as MediaMetadataRetriever will report it. */
	private File video(String name, long durationMs, long modified) throws Exception {
		videos.mkdirs();
		File f = new File(videos, name);
		// The three bytes are not a playable video. Only the shadow metadata registered below
		// gives the file a duration.
		new FileWriter(f).append("mp4").close();
		f.setLastModified(modified);
		// Metadata values are strings, so the duration is joined onto an empty string.
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
		return f;
	}

	/** Its Data_video row, with a telemetry file in the recorder's format: sample k at k km/h, 0.k km. */
	private void entry(File video, int samples, String attitude) throws Exception {
		JSONArray data = new JSONArray();
		// Worked example for k = 15: speed 15/3.6 ≈ 4.167 m/s, shown as 15 km/h. Distance is
		// 1500/1609 ≈ 0.932, shown as 1.5. Average speed is 15.5/3.6, shown as 15.5, and latitude
		// is 52.015.
		for (int k = 0; k < samples; k++)
			data.put(new JSONObject().put("latitude", 52 + k / 1000.0).put("longitude", 13).put("speed", k / 3.6)
					.put("distance", k * 100 / 1609.0).put("avgspeed", (k + 0.5) / 3.6).put("pitch", k).put("roll", -k));
		// The data file is named after the video's file name plus .json, in Speedometrics/Data.
		File json = new File(Environment.getExternalStorageDirectory(), "Speedometrics/Data/" + video.getName() + ".json");
		json.getParentFile().mkdirs();
		new FileWriter(json).append(new JSONObject().put("data", data).toString()).close();
		// The attitude argument is passed through to the player as the "atitude" extra. The date
		// and "KPH" appear on the player's overlay.
		db().insertVideoEntry("01 JAN 2024", json.getPath(), video.getPath(), "visible", "visible", attitude, "visible", "KPH", 1);
	}

	@Test
	public void galleryListsVideosAndPlaysOnlyThoseWithAnEntry() throws Exception {
		home();
		// Sets the stored video purchase flag before the video mode screens are opened.
		db().updateVideoPurchaseinTable("true");
		VideoListActivity list = gallery(open(R.id.home_videomode, VideomodeSelectActivity.class));
		// No video files exist yet, so the gallery shows its warning.
		assertEquals(View.VISIBLE, list.findViewById(R.id.video_warn_text).getVisibility());
		list.findViewById(R.id.videolist_back).performClick();
		VideomodeSelectActivity choice = follow(VideomodeSelectActivity.class);

		// a lasts 3,725,000 ms = 1 h 2 min 5 s, shown " 01:02:05". b lasts 65,000 ms = " 00:01:05"
		// and is dated 40 days later.
		long day = 24 * 3600 * 1000L;
		File a = video("a.mp4", 3725000, 1_700_000_000_000L);
		File b = video("b.mp4", 65000, 1_700_000_000_000L + 40 * day);
		// Only a gets a data row, so only a may start the player.
		entry(a, 5, "invisible");
		Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		// The frame is keyed at half of a's duration in microseconds: 3,725,000 × 1000 / 2 =
		// 1,862,500,000.
		ShadowMediaMetadataRetriever.addFrame(a.getPath(), 3725000 * 1000L / 2, frame);
		list = gallery(choice);
		assertEquals(View.GONE, list.findViewById(R.id.video_warn_text).getVisibility());
		GridView grid = list.findViewById(R.id.PhoneVideoList);
		assertEquals(2, grid.getChildCount());
		// The grid's order is not fixed, so a's row is found by its duration text.
		int pa = text(grid.getChildAt(0), R.id.txtSize).equals(" 01:02:05") ? 0 : 1;
		View rowA = grid.getChildAt(pa), rowB = grid.getChildAt(1 - pa);
		assertEquals(" 00:01:05", text(rowB, R.id.txtSize));
		assertEquals(Date.getdateindateformatTwo(a.lastModified()), text(rowA, R.id.txtTitle));
		assertEquals(Date.getdateindateformatTwo(b.lastModified()), text(rowB, R.id.txtTitle));
		int size = (int) list.getResources().getDimension(R.dimen.gallery_view_height);
		Bitmap thumbA = ((BitmapDrawable) ((ImageView) rowA.findViewById(R.id.imgIcon)).getDrawable()).getBitmap();
		Bitmap thumbB = ((BitmapDrawable) ((ImageView) rowB.findViewById(R.id.imgIcon)).getDrawable()).getBitmap();
		// a's thumbnail is scaled from the 320-wide middle frame to the gallery_view_height
		// dimension. b has no frame, so its thumbnail comes from the no_image drawable.
		assertEquals(size, thumbA.getWidth());
		assertEquals(320, shadowOf(thumbA).getCreatedFromBitmap().getWidth());
		assertEquals(R.drawable.no_image, shadowOf(shadowOf(thumbB).getCreatedFromBitmap()).getCreatedFromResId());

		// Clicking b, which has no row, only shows a toast and starts no activity.
		grid.performItemClick(rowB, 1 - pa, 1 - pa);
		assertEquals("Can't play video", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		grid.performItemClick(rowA, pa, pa);
		// Clicking a starts the player with the video path, the row's JSON path and the row's
		// attitude value.
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(a.getPath(), play.getStringExtra("video_path"));
		assertEquals(db().getVideoEntry().get(0).getFilePath(), play.getStringExtra("file_path"));
		assertEquals("invisible", play.getStringExtra("atitude"));

		// a damaged file, such as a recording cut off, is listed without a duration
		new FileWriter(new File(videos, "c.mp4")).append("mp").close();
		grid = gallery(choice).findViewById(R.id.PhoneVideoList);
		assertEquals(3, grid.getChildCount());
		int blank = 0;
		for (int r = 0; r < 3; r++)
			blank += text(grid.getChildAt(r), R.id.txtSize).isEmpty() ? 1 : 0;
		assertEquals(1, blank);
	}

	@Test
	public void playbackReplaysTheTelemetryInStepWithTheVideo() throws Exception {
		home();
		db().updateVideoPurchaseinTable("true");
		// A 2000 ms video with 20 samples, at 0, 100, …, 1900 ms.
		File a = video("a.mp4", 2000, System.currentTimeMillis());
		entry(a, 20, "visible");
		// MediaInfo(2000, 1000): the shadow player reports a 2000 ms duration and takes 1000 ms to
		// prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 1000));
		VideoListActivity list = gallery(open(R.id.home_videomode, VideomodeSelectActivity.class));
		GridView grid = list.findViewById(R.id.PhoneVideoList);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		VideoPlayActivity play = follow(VideoPlayActivity.class);
		ViewGroup bar = controls(play);
		View button = bar.getChildAt(0);
		// the player knows the video's size once prepared, a second on
		ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(play, "player"));
		ReflectionHelpers.setField(player, "videoWidth", 640);
		ReflectionHelpers.setField(player, "videoHeight", 360);
		// play pressed while it prepares: a device's player refuses to prepare twice
		player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		button.performClick();
		// Playback must not start while preparing.
		assertFalse(play.isPlaying());
		// the timer now reposts itself at once: step the clock by hand
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// Runs four queued tasks one at a time. An idle() would keep running the self-reposting
		// timer.
		for (int n = 0; n < 4; n++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		ViewGroup.LayoutParams surface = play.findViewById(R.id.videoSurface).getLayoutParams();
		assertEquals("640x360", surface.width + "x" + surface.height);
		assertEquals("KPH", text(play.getWindow().getDecorView(), R.id.videomode_unit));
		assertEquals("01 JAN 2024", text(play.getWindow().getDecorView(), R.id.videomode_date));
		assertEquals(View.VISIBLE, play.findViewById(R.id.videomode_indicator).getVisibility());

		// The second press, after preparation, starts playback. The 2000 ms duration shows as
		// "0:02".
		button.performClick();
		assertTrue(play.isPlaying());
		assertEquals("0:02", ((TextView) bar.getChildAt(3)).getText().toString());
		// the timer reposts itself at once while playing: step the clock by hand
		while (play.getCurrentPosition() < 1000) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			for (int n = 0; n < 4; n++)
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
		View screen = play.getWindow().getDecorView();
		GoogleMap map = ((SupportMapFragment) play.getSupportFragmentManager().findFragmentById(R.id.videomode_map)).getMap();
		assertEquals(1, map.getMarkers().size());
		// Recovers the sample index from the marker latitude, since sample k sits at 52 + k/1000;
		// for example 52.009 gives k = 9.
		int k = (int) Math.round((map.getCameraPosition().target.latitude - 52) * 1000);
		// the replay, run every 390 ms, shows the sample at the video's position (one per 100 ms)
		assertTrue(k * 100 <= play.getCurrentPosition() && k * 100 > play.getCurrentPosition() - 500);
		// For sample k the overlay shows speed k, average k.5, distance k/10 and pitch k; k = 9
		// gives "9", "9.5", "0.9" and 9.
		assertEquals("" + k, text(screen, R.id.videomode_speed));
		assertEquals(k + ".5", text(screen, R.id.videomode_avg_dist_val));
		assertEquals("" + k / 10.0, text(screen, R.id.videomode_dist_val));
		assertEquals(k, (float) ReflectionHelpers.getField(play.findViewById(R.id.videomode_indicator), "pitch"), 1e-4);
		// Elapsed time after about a second must read 00:00:ss or 00:01:ss.
		assertTrue(text(screen, R.id.videomode_timeElapsed).matches("00:0[01]:\\d\\d"));

		button.performClick();
		assertFalse(play.isPlaying());
		shadowOf(Looper.getMainLooper()).idle();
		// a seek while paused shows the sample at the position sought
		SeekBar seek = (SeekBar) bar.getChildAt(2);
		// Position 1590 ms lies in sample 15's slot (1500 to 1599), so the expected values are
		// speed 15, distance 1.5 and latitude 52.015.
		player.setCurrentPosition(1590); // as a device's player reports the position sought at once
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 795, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("15 1.5 52.015", text(screen, R.id.videomode_speed) + " " + text(screen, R.id.videomode_dist_val) + " "
				+ map.getCameraPosition().target.latitude);

		// without its data file the video still plays, and seeks, with no telemetry shown
		new File(db().getVideoEntry().get(0).getFilePath()).delete();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		play = follow(VideoPlayActivity.class);
		// Idling one second lets the 1000 ms preparation complete before play is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		bar = controls(play);
		bar.getChildAt(0).performClick();
		assertTrue(play.isPlaying());
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		bar.getChildAt(0).performClick();
		seek = (SeekBar) bar.getChildAt(2);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 500, true);
		shadowOf(Looper.getMainLooper()).idle();
		// With no telemetry loaded, the speed stays "0" after playing and seeking.
		assertEquals("0", text(play.getWindow().getDecorView(), R.id.videomode_speed));
	}
}
