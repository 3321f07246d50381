/*
 * Records microphone audio to an AMR-NB file in the Cocos2d-x writable directory, plays clips back
 * with a MediaPlayer, and reports start and finish results through Core.CallRadio. A single shared
 * instance holds the recorder, the player and the AudioManager. The AudioManager is set only when
 * the instance was created by getInstance with a non-null context, and startRecord and stopRecord
 * depend on it. While recording, the voice-call stream volume is raised to its maximum, and the
 * earlier volume is set back when recording stops or fails to start. CallStartRecord queues its
 * work on the GL thread, while the other static entry points run on the calling thread.
 */
package com.galrifen.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class SpeechRecorder 
{
	private MediaRecorder mMediaRecorder;
	private MediaPlayer mMediaPlayer;
	private boolean mIsRecording = false;
	private boolean mIsBGPlaying = true;
	private long mRecordStartTime = 0;
	private int mRecordTime = 0;
	private Context mContext = null;
	private AudioManager mAudioManager = null;
	/**
	 * Read once in init from the voice-call stream; stays 1 if init never ran.
	 */
	private int mMaxAudioVolume = 1;
	private int mCurrentVolume = 1;

	/**
	 * Result codes sent as the decimal payload of the start event.
	 */
	public static final int M_SUCCESS = 1000;
	public static final int M_STATE_RECODING = 1001;
	public static final int M_UNKOWN = 1002;
	public static final String RECORDER_FILENAME = "temp.amr";

	/**
	 * Ten minutes in milliseconds, passed to setMaxDuration.
	 */
	private static final int MAX_LENGTH = 1000 * 60 * 10;

	private static SpeechRecorder mInstance;

	private SpeechRecorder()
	{
	}

	/**
	 * Only the call that creates the instance can store a context and run init; a context passed
	 * later is ignored, and an instance created without a context never runs init.
	 */
	public static SpeechRecorder getInstance(Context c)
	{
		if (mInstance == null)
		{
			mInstance = new SpeechRecorder();
			if (c != null)
			{
				mInstance.mContext = c;
				mInstance.init();
			}
		}

		return mInstance;
	}

	public static SpeechRecorder getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new SpeechRecorder();
		}
		return mInstance;
	}

	private void init()
	{
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mMaxAudioVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}

	/**
	 * MediaRecorder needs source, format and encoder set before the output file; any old file at
	 * the path is deleted first.
	 */
	private void initMediaRecord()
	{
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		removeAudioFile();
		mMediaRecorder.setOutputFile(getSaveFilePath());
		mMediaRecorder.setMaxDuration(MAX_LENGTH);
		System.out.println("##record inited");
	}

	private void removeAudioFile()
	{
		File file = new File(getSaveFilePath());
		if (file.exists())
		{
			file.delete();
		}
	}

	public void startRecord()
	{
		int ret = M_UNKOWN;
		// A start while already recording changes nothing but still sends the start event with
		// M_STATE_RECODING.
		if (mIsRecording)
		{
			ret = M_STATE_RECODING;
		} else
		{
			// The voice call volume is kept here and set back in stopRecord or after a failed start.
			mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			Log.d("record", "当前录音音量:"+mCurrentVolume);
			// The recorder is built lazily and released in stopRecord or after a failed start, so
			// each recording after a stop gets a fresh instance.
			if (null == mMediaRecorder)
			{
				initMediaRecord();
			}
			try
			{
				removeAudioFile();
				// 录音时将通话音量调到最大
				Log.d("record", "录音音量:"+mMaxAudioVolume);
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mMaxAudioVolume, 0);
				
				mMediaRecorder.prepare();
				mMediaRecorder.start();
				
				mIsRecording = true;
				mRecordStartTime = System.currentTimeMillis();

				ret = M_SUCCESS;
			} catch (Exception e)
			{
				e.printStackTrace();
				mMediaRecorder.release();
				mMediaRecorder = null;
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mCurrentVolume, 0);
				ret = M_UNKOWN;
			}
		}
		
		Core.CallRadio("PLAT_RECORD_START_EVENT", String.format("%d", ret));
	}

	public void stopRecord()
	{
		int recordDuration = 0;
		if (mMediaRecorder != null)
		{
			System.out.println("##record java stopRecord");
			mIsRecording = false;
			try
			{
				mMediaRecorder.stop();
				// Duration is wall-clock seconds since start, rounded up: 2300 ms gives 3.
				mRecordTime = (int) (Math
						.ceil((System.currentTimeMillis() - mRecordStartTime) / 1000.0));
				recordDuration = mRecordTime;
			} catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			// Runs even when stop threw, so the recorder is released and the next start builds a
			// new one.
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mCurrentVolume, 0);
		}

		// With no recorder, or when stop fails because nothing was recorded, the finish event
		// still fires with duration 0.
		Core.CallRadio("PLAT_RECORD_FINISH_EVENT", String.format("%d", recordDuration));
	}

	public void playRecord(String path)
	{
		System.out.println(path);

		// The player is kept between clips and dropped only by stopPlayRecord.
		if (mMediaPlayer == null)
		{
			mMediaPlayer = new MediaPlayer();
		}
		try
		{
			// A player used for an earlier clip goes back to idle before it takes the next one.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e)
		{
			System.out.println("##record java playRecord fail");
		}
	}

	public void stopPlayRecord()
	{
		if (mMediaPlayer != null)
		{
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public String getSaveFilePath()
	{

		// For a writable path W this yields W/temp.amr; every recording reuses this one fixed
		// name.
		return Cocos2dxHelper.getCocos2dxWritablePath() + "/"
				+ RECORDER_FILENAME;
	}

	public static void CallStartRecord()
	{
		// Runs startRecord on the GL thread instead of the caller's thread.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				System.out.println("##record java startRecord");
				SpeechRecorder.getInstance().startRecord();
			}
		});
	}

	public static void CallStopRecord()
	{
		System.out.println("##record java stopRecord");
		SpeechRecorder.getInstance().stopRecord();
	}

	public static void CallPlayRecord(String path)
	{
		System.out.println("##record java playRecord");
		SpeechRecorder.getInstance().playRecord(path);
	}

	public static void CallStopPlayRecord()
	{
		System.out.println("##record java stopPlayRecord");
		SpeechRecorder.getInstance().stopPlayRecord();
	}
}
