/*
 * Exercises SpeechRecorder's static calls against a launched Core and reads the results as game
 * calls through Start.game. Recorder state is checked on the private media recorder, read by
 * reflection, and playback through the player shadow that Robolectric creates. The expected calls
 * give the result codes: start sends 1000 when recording begins, 1001 while already recording and
 * 1002 when the microphone fails. Finish sends the clip's length in seconds, or 0.
 */
package com.galrifen.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecorderTest {
	private Activity core;

	@Before
	public void setUp() throws Exception {
		// The recorder is a singleton that keeps its first context: each test's app makes its own.
		ReflectionHelpers.setStaticField(SpeechRecorder.class, "mInstance", null);
		core = Start.launch(80, 100);
		// The launch calls are drained here, so each test sees only its own.
		Start.game();
	}

	@Test
	public void voiceClipIsRecordedAsAmrAndItsLengthSent() throws Exception {
		AudioManager audio = (AudioManager) core.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at 1, so the test can see it raised to the maximum while recording and put
		// back afterwards.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0);
		SpeechRecorder.CallStartRecord();
		assertEquals(Collections.singletonList("PLAT_RECORD_START_EVENT(1000)"), Start.game());
		ShadowMediaRecorder recorder = shadowOf(
				(MediaRecorder) ReflectionHelpers.getField(SpeechRecorder.getInstance(), "mMediaRecorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
		// The clip goes to the files folder, which is the path Cocos2dxHelper keeps as writable.
		assertEquals(core.getFilesDir() + "/temp.amr", recorder.getOutputPath());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
				audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		// Some time must pass: the length is rounded up to whole seconds, so 100 ms gives 1.
		Thread.sleep(100);
		SpeechRecorder.CallStopRecord();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertEquals(Collections.singletonList("PLAT_RECORD_FINISH_EVENT(1)"), Start.game());
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
	}

	@Test
	@Config(shadows = FailingMediaRecorder.Busy.class)
	public void busyMicrophoneIsReportedAndNothingIsLeftToStop() {
		// A start that throws is reported as 1002 and leaves nothing to stop, so the stop that
		// follows sends 0.
		SpeechRecorder.CallStartRecord();
		assertEquals(Collections.singletonList("PLAT_RECORD_START_EVENT(1002)"), Start.game());
		SpeechRecorder.CallStopRecord();
		assertEquals(Collections.singletonList("PLAT_RECORD_FINISH_EVENT(0)"), Start.game());
	}

	@Test
	@Config(shadows = FailingMediaRecorder.Empty.class)
	public void stopWithNothingRecordedReleasesTheRecorder() {
		SpeechRecorder.CallStartRecord();
		Start.game();
		// Taken before the stop, so the same recorder's state can be checked after it.
		ShadowMediaRecorder recorder = shadowOf(
				(MediaRecorder) ReflectionHelpers.getField(SpeechRecorder.getInstance(), "mMediaRecorder"));
		SpeechRecorder.CallStopRecord();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertEquals(Collections.singletonList("PLAT_RECORD_FINISH_EVENT(0)"), Start.game());
	}

	@Test
	public void startWhileRecordingAndStopWithoutRecorderAreReported() {
		// A stop with no recording sends length 0, and a second start while recording sends 1001.
		SpeechRecorder.CallStopRecord();
		assertEquals(Collections.singletonList("PLAT_RECORD_FINISH_EVENT(0)"), Start.game());
		SpeechRecorder.CallStartRecord();
		SpeechRecorder.CallStartRecord();
		assertEquals(Arrays.asList("PLAT_RECORD_START_EVENT(1000)", "PLAT_RECORD_START_EVENT(1001)"), Start.game());
	}

	@Test
	public void clipsArePlayedOneAfterAnotherAndStopReleasesThem() {
		String path = core.getFilesDir() + "/clip.amr";
		// The clip is registered as 2000 ms long, so idling the looper for 3 seconds runs it to
		// its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
				// Holds the last player created, so the checks hold whether a second play reuses
				// the player or builds a new one.
				player[0] = shadow;
				// A device's player fails when called in the wrong state.
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			}
		});
		SpeechRecorder.CallPlayRecord(path);
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		assertEquals(DataSource.toDataSource(path), player[0].getDataSource());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player[0].getState());
		SpeechRecorder.CallPlayRecord(path);
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		SpeechRecorder.CallStopPlayRecord();
		// END means the player was released.
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
	}

	@Test
	public void clipThatCannotBePlayedIsOnlyLogged() {
		// No media info is registered for this path, so playing it fails and no call reaches the
		// game.
		SpeechRecorder.CallPlayRecord(core.getFilesDir() + "/missing.amr");
		assertEquals(Collections.emptyList(), Start.game());
	}
}
