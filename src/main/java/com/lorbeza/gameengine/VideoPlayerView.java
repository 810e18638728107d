package com.lorbeza.gameengine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays one video on this surface. m_currentState is what the player has reached and m_targetState
 * is what the caller asked for, so a start() before preparation or layout is applied later. The
 * player lives only while the surface exists.
 */
public class VideoPlayerView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
    // Scaling modes
    private static final int VIDEO_SCALING_STRETCH = 0;       // stretch to full surface, video aspect ratio will be ignored
    private static final int VIDEO_SCALING_FILL = 1;          // keep video aspect ratio and cover the whole surface, video may be cropped
    private static final int VIDEO_SCALING_FIT = 2;           // keep video aspect ratio and fit inside the surface, video stays fully visible

	private MediaPlayer m_mediaPlayer;
    private String m_assetName;
    private SurfaceHolder m_surfaceHolder;
    private int m_videoWidth;
    private int m_videoHeight;
    private int m_surfaceWidth;
    private int m_surfaceHeight;
    private int m_scalingMode;              // VIDEO_SCALING_STRETCH, VIDEO_SCALING_FILL or VIDEO_SCALING_FIT
    private int m_scaledWidth;              // Scaled dimensions
    private int m_scaledHeight;
    private boolean m_looped;
    private int m_currentState;             // current player state
	private int m_duration;
    private static final int STATE_ERROR              = -1;
    private static final int STATE_IDLE               = 0;
    private static final int STATE_PREPARING          = 1;
    private static final int STATE_PREPARED           = 2;
    private static final int STATE_PLAYING            = 3;
    private static final int STATE_PAUSED             = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * Read by onPrepared, onMeasure and surfaceChanged to decide whether to start playback.
     */
    private int m_targetState;              // requested player state
    private float m_volume;                 // default is 1.0 (max)
    private MediaPlayer.OnCompletionListener m_onCompletionListener;
    private boolean m_isLocalAsset;         // load video from the asset manager instead of a file path

    public VideoPlayerView(Context context)
    {
        super(context);

        m_scaledWidth = 0;
        m_scaledHeight = 0;

		// Ensure we listen for surface changes
		getHolder().addCallback(this);

		// Deprecated surface type setting
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Full volume by default
        m_volume = 1.0f;

		// Request input focus
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
	}
	
	/**
	 * Does nothing until the surface exists; surfaceCreated opens the video then. If a player
	 * already exists, it keeps its source until it is released.
	 */
	public void setAssetName(String assetName, boolean isLocalAsset)
	{
		m_assetName = assetName;
		m_isLocalAsset = isLocalAsset;
		openVideo();
		invalidate();
	}

    public void setVolume(float volume)
    {
        // Stored so the next player created by openVideo also gets it.
        m_volume = volume;

        // Also try to update dynamically sound if video is playing
        if (m_mediaPlayer != null)
            m_mediaPlayer.setVolume(m_volume, m_volume);
    }

    // Available scaling modes:
    // - VIDEO_SCALING_STRETCH: stretch to full surface, video aspect ratio will be ignored
    // - VIDEO_SCALING_FILL: keep video aspect ratio and cover the whole surface, video may be cropped
    // - VIDEO_SCALING_FIT: keep video aspect ratio and fit inside the surface, video stays fully visible
    public void setScalingMode(int scalingMode)
    {
        // Without a surface or known video size, the next onMeasure applies the mode anyway.
        m_scalingMode = scalingMode;

        // If the surface exists and the video dimensions are known, we can launch a relayout
        if (m_surfaceHolder != null && m_videoWidth != 0 && m_videoHeight != 0)
            requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Start from the default size given by the parent
        m_scaledWidth = getDefaultSize(0, widthMeasureSpec);
        m_scaledHeight = getDefaultSize(0, heightMeasureSpec);

        float widthRatio;

        // Video need to be correctly initialized with the right dimensions and scalingMode != STRETCH
        if (m_videoWidth != 0 && m_videoHeight != 0 && m_scalingMode != VIDEO_SCALING_STRETCH)
        {
            widthRatio = (float)m_scaledWidth / m_videoWidth;

            // Scale according to aspect ratio
            float heightRatio = (float)m_scaledHeight / m_videoHeight;

            // Scale up or down based on surface size
            if (m_scalingMode == VIDEO_SCALING_FILL)
            {
                // Scale based on largest ratio to cover the whole surface
                if (widthRatio > heightRatio)
                {
                    m_scaledWidth = (int)(m_videoWidth * widthRatio);
                    m_scaledHeight = (int)(m_videoHeight * widthRatio);
                }
                else
                {
                    m_scaledWidth = (int)(m_videoWidth * heightRatio);
                    m_scaledHeight = (int)(m_videoHeight * heightRatio);
                }
            }
            else if (m_scalingMode == VIDEO_SCALING_FIT)
            {
                // Scale based on smallest dim to keep image fully visible (fit ratio)
                if (heightRatio > widthRatio)
                {
                    m_scaledWidth = (int)(m_videoWidth * widthRatio);
                    m_scaledHeight = (int)(m_videoHeight * widthRatio);
                }
                else
                {
                    m_scaledWidth = (int)(m_videoWidth * heightRatio);
                    m_scaledHeight = (int)(m_videoHeight * heightRatio);
                }
            }
        }

        Application.trace("VideoPlayerView.onMesure(%d, %d)", m_scaledWidth, m_scaledHeight);
        setMeasuredDimension(m_scaledWidth, m_scaledHeight);

        // If playback was requested, start it now that the dimensions are known
        if (m_videoWidth != 0 && m_videoHeight != 0 && m_targetState == STATE_PLAYING)
            start();
    }
	
	public void setLooped(boolean looped)
	{
		m_looped = looped;
        if (m_mediaPlayer != null)
		    m_mediaPlayer.setLooping(m_looped);
	}
	
	// If you pause/resume app or lock/unlock screen, the video player shouldn't be continuous.
	// Instead, we should call openVideo() from surfaceCreated() callback.
	private void openVideo()
	{
        Application.trace("VideoPlayerView.openVideo()");

		if (m_assetName == null || m_surfaceHolder == null)
		{
			return;
        }

        // Only one player at a time; release() must run before a new one is made.
        if (m_mediaPlayer != null)
        {
			return;
        }

		try
		{
            Application.trace("Loading video file: %s", m_assetName);
			m_mediaPlayer = new MediaPlayer();
			m_mediaPlayer.setOnErrorListener(this);
            m_mediaPlayer.setOnPreparedListener(this);          // this will be invoked when the media file is ready for playback
            m_mediaPlayer.setOnVideoSizeChangedListener(this);  // onMeasure() needs to know the video dimensions
            // Reset so getDuration queries the new player.
            m_duration = -1;
            m_mediaPlayer.setOnCompletionListener(this);        // called when playback of a media source has completed

            if (m_isLocalAsset)
            {
                // We don't use a temp file but precise offset and fd length
                AssetFileDescriptor fd = getContext().getAssets().openFd(m_assetName);
                // The offset and length select the asset's bytes within the file the descriptor
                // opens. MediaPlayer allows the caller to close the descriptor once setDataSource
                // returns, or throws.
                try
                {
                    m_mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
                finally
                {
                    fd.close();
                }
            }
            else
            {
                // Load directly from the file path, no need to call file.exist()
                FileInputStream fis = new FileInputStream(m_assetName);
                try
                {
                    m_mediaPlayer.setDataSource(fis.getFD());
                }
                finally
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException ex) { }
                }
            }

			// These settings are applied after the data source and before preparing.
			m_mediaPlayer.setLooping(m_looped);
			m_mediaPlayer.setDisplay(m_surfaceHolder);
            m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m_mediaPlayer.setVolume(m_volume, m_volume);

			// Takes a long time to prepare
            // "Sets a Listener to be invoked when the media source is ready for playback. This setListener() should be called prior to prepare() or prepareAsync()."
			m_mediaPlayer.prepareAsync();

			// Until onPrepared, isInPlaybackState is false, so start() only records the target.
			m_currentState = STATE_PREPARING;
		}
		catch (IOException ex)
		{
			// Both states become ERROR, so start, seek and pause leave the player alone.
			m_currentState = STATE_ERROR;
			m_targetState = STATE_ERROR;
		}
        catch (IllegalArgumentException ex)
        {
            m_currentState = STATE_ERROR;
            m_targetState = STATE_ERROR;
        }
	}

    // To know how to resize correctly the video, we just need to know the video width and video height.
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {
        Application.trace("VideoPlayerView.onVideoSizeChanged(%d, %d)", width, height);
        // Reads the size from the player rather than from the arguments.
        m_videoWidth = mp.getVideoWidth();
        m_videoHeight = mp.getVideoHeight();

        if (m_videoWidth != 0 && m_videoHeight != 0)
            requestLayout();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        Application.trace("VideoPlayerView.onError(what=%x, extra=%x)", what, extra);
        // Returning false makes MediaPlayer call onCompletion afterwards, so an error also ends in
        // PLAYBACK_COMPLETED and reaches the external listener.
        return false;
    }

    // Callback invoked when the media source is ready for playback
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        Application.trace("VideoPlayerView.onPrepared()");

        // FSM state
        m_currentState = STATE_PREPARED;

        // View dimensions
        m_videoWidth = mp.getVideoWidth();
        m_videoHeight = mp.getVideoHeight();

        // Check for correct initialization of the dimensions, otherwise ask forcelayout and start playing video later
        if (m_surfaceWidth != m_scaledWidth || m_surfaceHeight != m_scaledHeight)
            requestLayout();
        else if (m_videoWidth != 0 && m_videoHeight != 0 && m_targetState == STATE_PLAYING)
            start();
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        Application.trace("VideoPlayerView.onCompletion()");
        // PLAYBACK_COMPLETED still counts as a playback state, so start() can replay.
        m_currentState = STATE_PLAYBACK_COMPLETED;
        m_targetState = STATE_PLAYBACK_COMPLETED;
        if (m_onCompletionListener != null)
            m_onCompletionListener.onCompletion(m_mediaPlayer);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
        m_onCompletionListener = listener;
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		Application.trace("VideoPlayerView.surfaceChanged(%dx%d fmt=%d)", w, h, format);
        m_surfaceWidth = w;
        m_surfaceHeight = h;

        // Start video if playback was requested and the surface has the scaled size
        boolean isPlayRequested = m_targetState == STATE_PLAYING;
        // Playback waits until the surface has exactly the size computed in onMeasure.
        boolean hasScaledSize = (m_scaledWidth == w && m_scaledHeight == h);
        if (m_mediaPlayer != null && isPlayRequested && hasScaledSize)
            start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Application.trace("VideoPlayerView.surfaceCreated()");
        // Creating the surface is what actually opens a video set earlier through setAssetName.
        m_surfaceHolder = holder;
		openVideo();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Surface will be destroyed when we return, so stop the MP
		Application.trace("VideoPlayerView.surfaceDestroyed()");
        // Cleared first so openVideo waits for the next surface.
        m_surfaceHolder = null;
		release();
	}
	
	// Release all media-related resources
	private void release()
	{
        Application.trace("VideoPlayerView.release()");
		if (m_mediaPlayer != null)
		{
			// release() leaves both states IDLE, which makes every playback call do nothing until
			// openVideo runs again.
			m_mediaPlayer.reset();
			m_mediaPlayer.release();
            m_mediaPlayer = null;
            m_currentState = STATE_IDLE;
            m_targetState = STATE_IDLE;
        }
	}

	public void start()
	{
		// The target is recorded even when the player is not ready, so a later callback can start
		// it.
		if (isInPlaybackState())
		{
            m_currentState = STATE_PLAYING;
			m_mediaPlayer.start();
        }
        m_targetState = STATE_PLAYING;
	}

    public void stop()
    {
        Application.trace("VideoPlayerView.stop()");
        if (isInPlaybackState())
        {
            m_mediaPlayer.stop();
        }
        // After this, a new surface or setAssetName is needed to play again.
        release();
    }

    public void pause()
	{
        Application.trace("VideoPlayerView.pause()");
        if (isInPlaybackState())
		{
			// Only a running player is paused. The target becomes PAUSED regardless, which cancels
			// a pending start.
			if (m_mediaPlayer.isPlaying())
			{
				m_mediaPlayer.pause();
                m_currentState = STATE_PAUSED;
            }
        }
        m_targetState = STATE_PAUSED;
	}

    public void resume()
    {
        Application.trace("VideoPlayerView.resume()");
        // With no pause recorded, only the target changes, so playback begins on the next prepare
        // or layout.
        if (m_currentState == STATE_PAUSED || m_targetState == STATE_PAUSED)
            start();
        m_targetState = STATE_PLAYING;
    }

	public int getDuration()
	{
		if (isInPlaybackState())
		{						
			// Cached once the player reports a positive value; -1 outside playback states.
			if (m_duration <= 0)
			{
				m_duration = m_mediaPlayer.getDuration();
			}
        }
        else
			m_duration = -1;
		return m_duration;
	}

	public int getCurrentPosition()
	{
		if (isInPlaybackState())
			return m_mediaPlayer.getCurrentPosition();
		return 0;
	}

	public void seekTo(int msec)
    {
        Application.trace("VideoPlayerView.seekTo: %d ms", msec);
        // Seeks are ignored until the player is prepared.
        if (isInPlaybackState())
        {
            Application.trace("WARNING: MediaPlayer.seekTo is still buggy as of Android 4.2 and may cause unexpected results.");
            m_mediaPlayer.seekTo(msec);
        }
	}
	
	public boolean isPlaying()
	{
		return isInPlaybackState() && m_mediaPlayer.isPlaying();
	}

    private boolean isInPlaybackState()
    {
        return (m_mediaPlayer != null &&
                m_currentState != STATE_ERROR &&
                m_currentState != STATE_IDLE &&
                m_currentState != STATE_PREPARING);
    }
}
