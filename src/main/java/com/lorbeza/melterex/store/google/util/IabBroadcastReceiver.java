package com.lorbeza.melterex.store.google.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Play Store's broadcast that purchases were updated and tells its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver
{
	public interface IabBroadcastListener
	{
		void receivedBroadcast();
	}

	private final IabBroadcastListener m_listener;

	public IabBroadcastReceiver(IabBroadcastListener listener)
	{
		m_listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		m_listener.receivedBroadcast();
	}
}
