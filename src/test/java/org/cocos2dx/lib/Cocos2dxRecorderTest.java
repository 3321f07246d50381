/*
 * Tests Cocos2dxRecorder on its own, built on a launched activity, checking the media recorder it
 * configures and the audio focus it takes and gives back. The second argument of startRecorder
 * picks the band: 0 gives narrow band at 5900 bit/s and 1 gives wide band at 12650 bit/s.
 * Recording ends on stop, on a loss of focus, on going to the background and on end.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.galrifen.game.FailingMediaRecorder;
import com.galrifen.game.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxRecorderTest {
	private Cocos2dxRecorder recorder;
	private ShadowAudioManager audio;
	private String file;

	@Before
	public void setUp() throws Exception {
		Activity core = Start.launch(80, 100);
		recorder = new Cocos2dxRecorder(core);
		audio = shadowOf((AudioManager) core.getSystemService(Context.AUDIO_SERVICE));
		file = core.getFilesDir() + "/voice.amr";
	}

	/**
	 * Reads the private field afresh on each call, so it shows the recorder in use at that moment.
	 */
	private ShadowMediaRecorder mediaRecorder() {
		return shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "mMediaRecorder"));
	}

	@Test
	public void recordsUnderTransientFocusAndStopGivesSecondsRoundedUp() throws Exception {
		assertTrue(recorder.startRecorder(file, 0, 2));
		assertTrue(recorder.isRecording());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mediaRecorder().getState());
		assertEquals(file, mediaRecorder().getOutputPath());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, mediaRecorder().getOutputFormat());
		assertEquals(5900, mediaRecorder().getAudioEncodingBitRate());
		ShadowAudioManager.AudioFocusRequest focus = audio.getLastAudioFocusRequest();
		// Focus is asked for only for a while, as a transient gain.
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, focus.durationHint);

		Thread.sleep(100);
		// Stop returns whole seconds rounded up, so 100 ms gives 1.
		assertEquals(1, recorder.stopRecorder());
		assertFalse(recorder.isRecording());
		assertEquals(0, recorder.getPowerForRecord());
		// The listener given up on stop is the same one the start registered.
		assertSame(focus.listener, audio.getLastAbandonedAudioFocusListener());
	}

	@Test
	public void wideBandRequestRecordsWideBand() {
		assertTrue(recorder.startRecorder(file, 1, 2));
		assertEquals(MediaRecorder.OutputFormat.AMR_WB, mediaRecorder().getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_WB, mediaRecorder().getAudioEncoder());
		assertEquals(12650, mediaRecorder().getAudioEncodingBitRate());
	}

	@Test
	@Config(shadows = FailingMediaRecorder.Empty.class)
	public void failedStopCountsNothingAndStillReleasesTheRecorder() {
		assertTrue(recorder.startRecorder(file, 0, 0));
		ShadowMediaRecorder stopped = mediaRecorder();
		// A stop that throws counts 0 seconds, yet the recorder is still released.
		assertEquals(0, recorder.stopRecorder());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, stopped.getState());
	}

	@Test
	public void nameNotEndingInAmrIsRefused() {
		// Only a name ending in .amr is accepted; a .wav name makes start return false without
		// recording.
		assertFalse(recorder.startRecorder(file.replace(".amr", ".wav"), 0, 0));
		assertFalse(recorder.isRecording());
	}

	@Test
	public void focusLossBackgroundAndEndEachEndTheRecording() {
		recorder.startRecorder(file, 0, 0);
		// Calling the registered listener with a transient loss stops the recording.
		audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(recorder.isRecording());

		recorder.startRecorder(file, 0, 0);
		recorder.onEnterBackground();
		assertFalse(recorder.isRecording());

		recorder.startRecorder(file, 0, 0);
		recorder.end();
		assertFalse(recorder.isRecording());
	}
}
