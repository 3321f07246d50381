package com.galrifen.game;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Recorders that fail as a device's do; Robolectric's own never throws. */
public class FailingMediaRecorder {
	/** The microphone is held by another app, so start fails. */
	@Implements(MediaRecorder.class)
	public static class Busy extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			throw new IllegalStateException("microphone busy");
		}
	}

	/** Stop came before any sound was taken, so there is nothing to save. */
	@Implements(MediaRecorder.class)
	public static class Empty extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			throw new RuntimeException("stop failed");
		}
	}
}
