/*
 * Records microphone audio to an .amr file in AMR-NB or AMR-WB format, with a bitrate picked from
 * fixed tables, while holding transient audio focus. startRecorder calls createRecorder to reset
 * or build, configure and prepare a MediaRecorder, then requests focus and starts it. stopRecorder
 * stops and releases the recorder through doStopRecorder, returns the elapsed seconds and abandons
 * focus. The mMediaRecorder reference and the isRecording flag are shared by these methods and by
 * the focus, error and info listeners, and any of those listeners can end a recording early. A
 * null recorder after createRecorder signals that setup failed.
 */
package org.cocos2dx.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class Cocos2dxRecorder {
	private Context mContext;
	private AudioManager am;
	private AudioManager.OnAudioFocusChangeListener afChangeListener;

	private static final String TAG = Cocos2dxRecorder.class.getSimpleName();

	private int mVolume = 1;
	private long recordStartTime;

	private MediaRecorder mMediaRecorder;
	private boolean isRecording;

	public Cocos2dxRecorder(Context context) {
		mContext = context;
		mMediaRecorder = null;
		isRecording = false;
		
		am =  (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
				@Override
				public void onAudioFocusChange(int focusChange) {
				// Either kind of focus loss stops an active recording without computing its
				// length, then gives focus up.
				if ( focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS ) {
					// Stop recording
					if(isRecording && mMediaRecorder != null) {
						doStopRecorder();
					}
					am.abandonAudioFocus(afChangeListener);
				}
			}
		};
	}

	private static final int AMR_TYPE_UKOWN = -1;
	private static final int AMR_TYPE_NB = 0;
	private static final int AMR_TYPE_WB = 1;
	
	/**
	 * Bitrates indexed by refType, one table per AMR type.
	 */
	private static int[] AMR_NB_REF  =  { 4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200 };
	private static int AMR_NB_REF_NUM = 8;
	private static int[] AMR_WB_REF  =  { 6600,  8850, 12650, 14250, 15850, 18250, 19850, 23050, 23850 };
	private static int AMR_WB_REF_NUM = 9;
	
	/**
	 * An index past the table falls back to its first entry, and an unknown type returns 4750: NB
	 * with refType 7 gives 12200, and NB with refType 9 gives 4750.
	 */
	private static int getBitRate(int amrType,int refType) {
		
		if ( amrType == AMR_TYPE_NB ) {
			return refType < AMR_NB_REF_NUM ? AMR_NB_REF[refType] : AMR_NB_REF[0];
		} else if ( amrType == AMR_TYPE_WB ) {
			return refType < AMR_WB_REF_NUM ? AMR_WB_REF[refType] : AMR_WB_REF[0];
		}
		
		return 4750;
	}

	@SuppressLint("InlinedApi")
	public void createRecorder(String saveFileName,int amrType,int refType) {
		int outputFormatArg = MediaRecorder.OutputFormat.AMR_NB;
		int encoderArg = MediaRecorder.AudioEncoder.AMR_NB;
		int bitrateArg = 4750;

		// The flag is cleared first, and an existing recorder is reset to idle so it can be
		// reconfigured.
		isRecording = false;
		if(mMediaRecorder != null) {
            mMediaRecorder.reset();
		}

		String suffix = "";
		// The check is case-sensitive, and names under four characters get an empty suffix and are
		// rejected; on rejection the recorder is released so callers see null.
		if ( saveFileName.length() >= 4 ) {
			suffix = saveFileName.substring(saveFileName.length()- 4);
		}
		
		if ( !suffix.equals(".amr") ) {
			Log.e(TAG, "createRecorder: only support .amr file");
			if(mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			
			return;
		}
		
		try {
			// Listeners are attached only to a new recorder; a reused one keeps them.
			if (mMediaRecorder == null) {
				mMediaRecorder = new MediaRecorder();
				
	            mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
					
					@Override
					public void onError(MediaRecorder mr, int what, int extra) {
						Log.e(TAG, "MediaRecorder onError: "+what);
						// Any error or info event during a recording stops it through
						// stopRecorder.
						if ( isRecording ) {
							stopRecorder();
						}
					}
				});
	            
	            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
					@Override
					public void onInfo(MediaRecorder mr, int what, int extra) {
						Log.e(TAG, "MediaRecorder onInfo: "+what);
						if ( isRecording ) {
							stopRecorder();
						}
					}
				});
	            
			}
		} catch (Exception ex) {
			Log.e(TAG, "createRecorder failed, ErrorMsg = "+ex.getMessage());
			if ( mMediaRecorder != null ) {
				mMediaRecorder.release();
			}
			mMediaRecorder = null;
			return;
		}

		File file = new File(saveFileName);
		
		if (file.exists()) {
			try {
				file.delete();
			} catch (Exception e) {
				Log.e(TAG, "createRecorder: error in deleting existing file "+e.getMessage() + "-->"+saveFileName);
				mMediaRecorder.release();
				mMediaRecorder = null;
				return;
			}
		}
		
		try {
			bitrateArg = getBitRate(amrType, refType);
			// Any type other than WB keeps the NB format and encoder, even when getBitRate fell
			// back to 4750.
			if (amrType == AMR_TYPE_WB) {
				outputFormatArg = MediaRecorder.OutputFormat.AMR_WB;
				encoderArg = MediaRecorder.AudioEncoder.AMR_WB;
			}
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(outputFormatArg);
			mMediaRecorder.setAudioEncoder(encoderArg);
			mMediaRecorder.setAudioEncodingBitRate(bitrateArg);
			mMediaRecorder.setOutputFile(saveFileName);
			
			mMediaRecorder.prepare();
			
            Log.i(TAG, "createRecorder: create new file for recorder "+ saveFileName);
		} catch (Exception e) {
			Log.e(TAG, "createRecorder: error in preparing recorder " + e.getMessage());
			mMediaRecorder.release();
			mMediaRecorder = null;
			return;
		}
	}

	/**
	 * Returns true only if stop succeeded; either way the recorder is released and the flag
	 * cleared, but audio focus is left to the caller.
	 */
	public boolean doStopRecorder() {
        boolean ret = false;
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
				isRecording = false;
				ret = true ;
			} catch (Exception e) {
				Log.e(TAG, "recorder stop error" + e.getMessage());
				mMediaRecorder.release();
				mMediaRecorder = null;
				isRecording = false;
			}
		}
		return ret ;
	}

	/**
	 * release the recorder and abandon the audio focus
	 * notice 		The caller is responsible for create a new recorder after calling this.
	 */
	public void end() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
			isRecording = false;
			am.abandonAudioFocus(afChangeListener);
		}
	}

	/**
	 * Reads getMaxAmplitude from the live recorder, or returns 0 when none is recording.
	 */
	public int getPowerForRecord() {
		if (isRecording()) {
			return mMediaRecorder.getMaxAmplitude();
		}
		return 0;
	}
	

    public boolean isRecording() {
        return (mMediaRecorder != null) && (isRecording);
    }
	public void onEnterBackground() {
		stopRecorder();
	}

	/**
	 *
	 * @param context
	 *            the Cocos2dxActivity's Context will be used to do some other
	 *            operations,
	 */
	public void setContext(Context context) {
		mContext = context;
		am =  (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public boolean startRecorder(String saveFileName,int amrType,int refType) {
    	boolean ret = false ;
		createRecorder(saveFileName,amrType,refType);
		if (mMediaRecorder == null) {
			Log.e(TAG,"startRecorder: cannot create media recorder");
		} else {
			// A refused focus request is only logged; recording still starts.
			int result =am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				Log.e(TAG,"startReorderFailed requestAudioFocus failed, ret = "+result);
			}

			try {
	            mMediaRecorder.start();
				recordStartTime = System.currentTimeMillis();
	            isRecording = true ;
	            ret = true ;
	        } catch (Exception e) {
	            Log.e(TAG,"recorder start error" + e.getMessage());
	            // A failed start releases the recorder and abandons focus, and false is returned.
	            end();
	        }
		}
		return ret ;
	}

	/**
	 * stop the current recording task, release the recorder and abandon
	 * the audio focus; returns the recorded length in seconds
	 * notice  		if you want to restart next recording, just call startRecorder
	 * 				again
	 */
	public int stopRecorder() {
		int recordTime = 0 ;
		if (mMediaRecorder != null && doStopRecorder() ) {
			// Measured from the moment start succeeded and rounded up, so 4100 ms gives 5; a
			// failed stop leaves 0, and focus is abandoned in every case.
			recordTime = (int) Math.ceil((System.currentTimeMillis() - recordStartTime) / 1000.0);
		}
		am.abandonAudioFocus(afChangeListener);
		
		return recordTime ;
	}
}
