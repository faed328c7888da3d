/*
 * Plays a video from a Uri on a full-size SurfaceView, with a centered error text that replaces
 * the video when decoder setup fails. setUri stores the Uri but returns early until surfaceChanged
 * supplies a holder and calls setUri again. A SimpleVideoDecoder draws frames and is given an
 * AudioTrack built from its sample rate, channel config and format. The track is rebuilt when
 * playback resumes or when the decoder reports an audio format change. The mPlaying flag outlives
 * decoder rebuilds, so a new Uri starts decoding only if the view was playing.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;

public class SimplePlayerView extends ConstraintLayout
{
	private SurfaceView mPlayerSurfaceView = null;
	private TextView mErrorHintTextView = null;
	/**
	 * When true, makeConstraint hides the surface and shows the error text.
	 */
	private boolean mShowError = false;

    private AudioTrack mAudioTrack = null;
    private SimpleVideoDecoder mVideoDecoder = null;

	private Uri mUri = null; // 当前视频
    /**
     * Null until the first surfaceChanged; while it is null, setUri only records the Uri.
     */
    private SurfaceHolder mSurfaceHolder = null;    // 当前视频SurfaceHolder

	/**
	 * Starts true, so a Uri set before the surface exists begins decoding as soon as the surface
	 * is ready.
	 */
	boolean mPlaying = true; // 播放还是暂停

	public SimplePlayerView(Context context)
	{
		super(context);

        mPlayerSurfaceView = new SurfaceView(context);
		mPlayerSurfaceView.setZOrderOnTop(false);
		mPlayerSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mPlayerSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback()
		{
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder)
            {

            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height)
            {
                mSurfaceHolder = holder;
                // A decoder is only built when none exists yet; later size changes with a live
                // decoder are ignored.
                if (mVideoDecoder == null && mUri != null)
                {
                    setUri(mUri);
                }
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder)
            {
                // Only stops decoding; the decoder and audio track are kept until release or the
                // next setUri.
                if (mVideoDecoder != null)
				{
                    mVideoDecoder.stopDecode();
                }
            }
        });
        mPlayerSurfaceView.setId(View.generateViewId());
        this.addView(mPlayerSurfaceView);

		mErrorHintTextView = new TextView(context);
		mErrorHintTextView.setId(View.generateViewId());
		mErrorHintTextView.setText("暂不支持该视频格式\n请重试、或者用剪映等第三方App导出一遍后再试");
		mErrorHintTextView.setTextColor(0xffffffff);
		mErrorHintTextView.setTextSize(14);
		mErrorHintTextView.setGravity(Gravity.CENTER);
		TextPaint paint = mErrorHintTextView.getPaint();
		paint.setFakeBoldText(false);
		this.addView(mErrorHintTextView);

		makeConstraint();
	}

	public void showErrorMsg(boolean showErrorMsg)
	{
		mShowError = showErrorMsg;
		makeConstraint();
	}

	/**
	 * The audio track is freed first, then detached from the decoder before the decoder is
	 * released; each call has its own try so one failure does not skip the rest. mUri and mPlaying
	 * are left unchanged.
	 */
	public void release()
	{
		Log.v("FP", "SimplePlayerView release 111");
		if(mAudioTrack != null)
		{
			try {
				mAudioTrack.stop();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try {
				mAudioTrack.release();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			mAudioTrack = null;
		}
		
		if(mVideoDecoder != null)
		{
			try
			{
				mVideoDecoder.setAudioTrack(null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				mVideoDecoder.release();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			mVideoDecoder = null;
		}
		Log.v("FP", "SimplePlayerView release 222");
	}

	public void setUri(Uri uri)
	{
		mUri = uri;
		try
		{
			if(mSurfaceHolder == null)
			{
				return;
			}
			// The old decoder is stopped, released and dropped before a new one is built for the
			// new Uri.
			if(mVideoDecoder != null)
			{
				try {
					mVideoDecoder.setDecodeErrorListener(null);
					mVideoDecoder.stopDecode();         // stop decode thread
					mVideoDecoder.release();
					mVideoDecoder.setAudioTrack(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mVideoDecoder = null;
			}

            if(mUri != null)
			{
                mVideoDecoder = new SimpleVideoDecoder();
                // On an audio format change, playback is paused (dropping the old track), a track
                // is built for the new format, and the previous playing state is restored.
                mVideoDecoder.setAudioOutputFormatChangedListener(new VideoDecoderInterface.AudioOutputFormatChangedListener() {
                    @Override
                    public void audioOutputFormatChanged() {
                        boolean playing = mPlaying;
						setPlaying(false);
                        createAudioTrack();
						setPlaying(playing);
                    }
                });
				int ret = mVideoDecoder.initDecoder(getContext(), mUri, mSurfaceHolder.getSurface());
				// A negative result means setup failed: the decoder is dropped and the error text
				// is shown through AllSmallTool.postOnMainThread with a delay argument of 1.
				if(ret < 0)
				{
					mVideoDecoder = null;
					AllSmallTool.postOnMainThread(new Runnable() {
						@Override
						public void run() {
							showErrorMsg(true);
						}
					}, 1L);
					return;
				}

                // The track is built and started even when mPlaying is false; only decoding waits
                // for setPlaying(true).
                createAudioTrack();

                if(mPlaying)
                {
                    mVideoDecoder.startDecode();
                }
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void createAudioTrack()
	{
		// Sources without audio get no track, and any existing track is then left untouched.
		if(!mVideoDecoder.includeAudioTrack())
		{
			return;
		}

        if(mAudioTrack != null)
		{
            mAudioTrack.stop();
            mAudioTrack.release();
        }

        // Uses the minimum buffer size AudioTrack reports for the decoder's sample rate, channel
        // config and encoding.
        int bufferSizeInBytes = AudioTrack.getMinBufferSize(mVideoDecoder.getSampleRate(), mVideoDecoder.getChannelConfig(), mVideoDecoder.getAudioFormat());
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mVideoDecoder.getSampleRate(), mVideoDecoder.getChannelConfig(), mVideoDecoder.getAudioFormat(), bufferSizeInBytes, AudioTrack.MODE_STREAM);
        mAudioTrack.play();
        mVideoDecoder.setAudioTrack(mAudioTrack);
	}
	
	public void setPlaying(boolean isPlaying)
	{
		// With no Uri set, the request is ignored entirely and mPlaying keeps its old value.
		if(mUri == null)
		{
			return;
		}
		
		mPlaying = isPlaying;

		try {
			try {
				if (mVideoDecoder == null) {
					return;
				}
				// At end of stream, both play and pause first seek to 0, so pressing play after
				// the end restarts from the beginning.
				if (mVideoDecoder.isEOF()) {
					mVideoDecoder.seek(0);
				}
				if (mPlaying) {
					// Resuming rebuilds the AudioTrack for sources with audio before decoding
					// restarts.
					createAudioTrack();
					mVideoDecoder.startDecode();
				}
				else
				{
                    mVideoDecoder.stopDecode();
                    // Pausing stops and releases the track instead of pausing it, so the next
                    // resume creates a new one.
                    if(mAudioTrack != null)
					{
                        mAudioTrack.stop();
                        mAudioTrack.release();
                        mAudioTrack = null;
                        mVideoDecoder.setAudioTrack(null);
                    }
                }
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		finally
		{

		}
	}

	public boolean isPlaying()
    {
        return mPlaying;
    }

	/**
	 * Both children are pinned to all four parent edges, so they overlap at full size and only
	 * visibility decides which one shows; INVISIBLE keeps them laid out.
	 */
	private void makeConstraint()
	{
		ConstraintSet constraintSet = new ConstraintSet();

		constraintSet.connect(mPlayerSurfaceView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
		constraintSet.connect(mPlayerSurfaceView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
		constraintSet.connect(mPlayerSurfaceView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
		constraintSet.connect(mPlayerSurfaceView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

		constraintSet.connect(mErrorHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
		constraintSet.connect(mErrorHintTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
		constraintSet.connect(mErrorHintTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
		constraintSet.connect(mErrorHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

		constraintSet.applyTo(this);

		if(mShowError)
		{
			mPlayerSurfaceView.setVisibility(View.INVISIBLE);
			mErrorHintTextView.setVisibility(View.VISIBLE);
		}
		else
        {
            mPlayerSurfaceView.setVisibility(View.VISIBLE);
			mErrorHintTextView.setVisibility(View.INVISIBLE);
        }
	}
}
