/*
 * Plays videos in VideoPlayerView against Robolectric's ShadowMediaPlayer; its create listener
 * captures each MediaPlayer the view makes. Tests drive the view as its surface holder would, with
 * setAssetName followed by surfaceCreated, and advance the main looper's clock so that preparation
 * and seeks can finish.
 */
package com.lorbeza.gameengine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewTest
{
    private VideoPlayerView m_view;
    private MediaPlayer m_player;
    private ShadowMediaPlayer m_device;

    @Before
    public void setUp()
    {
        // The device: every video lasts 5 s, is 400x200 and takes 100 ms to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 100));
        // Keeps the player and its shadow for assertions; the video size is set on the shadow's
        // fields by reflection.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            m_player = player;
            m_device = shadow;
            ReflectionHelpers.setField(shadow, "videoWidth", 400);
            ReflectionHelpers.setField(shadow, "videoHeight", 200);
        });
        m_view = new VideoPlayerView(RuntimeEnvironment.getApplication());
    }

    private void play(String path)
    {
        m_view.setAssetName(path, false);
        // surfaceCreated is called by hand, as the holder would call it once the surface exists.
        m_view.surfaceCreated(m_view.getHolder());
    }

    private static void idleFor(long millis)
    {
        // Advances the main looper's clock, running every posted task that falls due within that
        // time, such as the end of the 100 ms preparation.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    @Test
    public void playsAFileFromStartToStop() throws IOException
    {
        File video = File.createTempFile("intro", ".mp4");
        // The file must exist but may be empty, because the provider gives every source the same
        // duration and preparation time.
        new FileOutputStream(video).close();
        play(video.getPath());
        m_view.start();
        // Not playing yet: preparation still has 100 ms to run.
        assertFalse(m_view.isPlaying());
        idleFor(100);
        assertTrue(m_view.isPlaying());
        assertEquals(5000, m_view.getDuration());

        m_view.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, m_device.getState());
        m_view.resume();
        assertTrue(m_view.isPlaying());
        m_view.seekTo(3000);
        // Runs tasks that are already due, so the seek completes before the position is read.
        idleFor(0);
        assertEquals(3000, m_view.getCurrentPosition());

        m_view.stop();
        assertEquals(ShadowMediaPlayer.State.END, m_device.getState());
        assertFalse(m_view.isPlaying());
        // After stop the shadow is in state END and the duration reads -1.
        assertEquals(-1, m_view.getDuration());
    }

    @Test
    public void unreadableFileEndsInError()
    {
        // A missing path: after 1 s the view is not playing, its duration is -1 and its position
        // is 0.
        play("/no/such/video.mp4");
        m_view.start();
        idleFor(1000);
        assertFalse(m_view.isPlaying());
        assertEquals(-1, m_view.getDuration());
        assertEquals(0, m_view.getCurrentPosition());
    }

    @Test
    public void fitAndFillKeepTheVideoAspect() throws IOException
    {
        File video = File.createTempFile("intro", ".mp4");
        play(video.getPath());
        // The size callback is called by hand with 400x200 instead of waiting for preparation.
        m_view.onVideoSizeChanged(m_player, 400, 200);
        // Both dimensions are exactly 800.
        int square = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);

        // Mode 2 fits: the 2:1 video scaled to the 800 width gives 800x400, inside the square.
        m_view.setScalingMode(2);
        m_view.measure(square, square);
        assertEquals("800x400", m_view.getMeasuredWidth() + "x" + m_view.getMeasuredHeight());

        // Mode 1 fills: scaled to cover the 800 height, the video becomes 1600x800, wider than the
        // square.
        m_view.setScalingMode(1);
        m_view.measure(square, square);
        assertEquals("1600x800", m_view.getMeasuredWidth() + "x" + m_view.getMeasuredHeight());
    }
}
