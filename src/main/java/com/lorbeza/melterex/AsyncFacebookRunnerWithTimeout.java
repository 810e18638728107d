package com.lorbeza.melterex;

import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.lorbeza.gameengine.Application;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

// This class defines an interface for the AsyncRunner that allows user to set a time out in milliseconds
// if the Facebook Graph request hangs, an IOException is sent back to the callback object
// !! THE ACTUAL REQUEST TO FACEBOOK IS NOT CANCELED when the timeout of the request is reached, it simply send back an exception !!
// once the timeout is reached, the later result of the request is ignored
public class AsyncFacebookRunnerWithTimeout extends AsyncFacebookRunner 
{
	protected Facebook fb;
	
	public AsyncFacebookRunnerWithTimeout(Facebook fb) 
	{
		super(fb);
		this.fb = fb;
	}
	
	/**
	 * These overloads default to GET. Without a graph path they pass null, and without parameters
	 * an empty Bundle.
	 */
	public void request(final Bundle parameters, final long timeout, final RequestListener listener,final Object state) 
	{
		request(null, timeout, parameters, "GET", listener, state);
	}

	public void request(final Bundle parameters, final long timeout, final RequestListener listener) 
	{
		request(null, timeout, parameters, "GET", listener, null);
	}

	public void request(final String graphPath, final long timeout, final RequestListener listener,final Object state) 
	{
		request(graphPath, timeout, new Bundle(), "GET", listener, state);
	}

	public void request(final String graphPath, final long timeout, final RequestListener listener)
	{
		request(graphPath, timeout, new Bundle(), "GET", listener, null);
	}

	public void request(final String graphPath, final long timeout, final Bundle parameters,final RequestListener listener, final Object state) 
	{
		request(graphPath, timeout, parameters, "GET", listener, state);
	}

	public void request(final String graphPath, final long timeout, final Bundle parameters, final RequestListener listener) 
	{
		request(graphPath, timeout, parameters, "GET", listener, null);
	}
	
	/**
	 * Each call starts its own thread that blocks in fb.request while a Timer fires once after
	 * timeout milliseconds. A negative timeout makes Timer.schedule throw, which ends the thread
	 * before any request is sent.
	 */
	public void request(final String graphPath, final long timeout, final Bundle parameters,final String httpMethod, final RequestListener listener, final Object state) 
	{
	    new Thread() 
	    {
	        // Set by whichever thread reports first, the Timer's or the request's; the other then
	        // reports nothing.
	        final AtomicBoolean reported = new AtomicBoolean();
			@Override
			public void run() 
			{
				Timer timer = new Timer();
				timer.schedule(new TimerTask() 
				{
					@Override
					public void run() 
					{
						if (reported.getAndSet(true))
							return;
						Application.trace("Request timeout reached.");
						// Runs on the Timer's thread, so this callback comes from a different
						// thread than the other callbacks.
						listener.onIOException(new IOException("Request timeout"),state);
					}
				}, timeout);
				
				// FileNotFoundException and MalformedURLException are subclasses of IOException,
				// so they are caught first to reach their own callbacks.
				try 
				{
					String resp = fb.request(graphPath, parameters, httpMethod);
					// Cancelling first keeps a timer that has not yet fired from reporting a
					// timeout after the result arrived. Cancel also ends the Timer's thread.
					timer.cancel();
					if (!reported.getAndSet(true))
					{
						listener.onComplete(resp, state);
					}
				} 
				catch (FileNotFoundException e) 
				{
					timer.cancel();
					if (!reported.getAndSet(true))
					{
						listener.onFileNotFoundException(e, state);
					}
				} 
				catch (MalformedURLException e) 
				{
					timer.cancel();
					if (!reported.getAndSet(true))
					{
						listener.onMalformedURLException(e, state);
					}
				} 
				catch (IOException e) 
				{
					timer.cancel();
					if (!reported.getAndSet(true))
					{
						listener.onIOException(e, state);
					}
				}
			}
	    }.start();
	}
}
