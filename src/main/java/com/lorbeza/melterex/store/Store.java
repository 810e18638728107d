/*
 * Base class for a single platform store that forwards its results to native code. The constructor
 * registers the instance in a static slot and throws if one already exists, so destroy must run
 * before another store is built. Subclasses report results through the protected on...Result
 * methods, which post a Runnable to the UI thread that then calls the matching native method.
 */
package com.lorbeza.melterex.store;

import android.os.Handler;

import com.lorbeza.gameengine.Application;
import com.lorbeza.gameengine.GameActivity;

public abstract class Store
{
	static protected Store s_instance = null;

	protected final GameActivity	m_activity;		// Reference to the GameActivity linked to that StoreManager
	protected final Handler			m_handler;		// Use to send back up information to the activity
	

	public Store(GameActivity activity)
	{
		if (s_instance != null)
		{
			throw new RuntimeException("Only one instance of com.lorbeza.melterex.store.Store is allowed.");
		}
		s_instance = this;
		m_activity = activity;
		m_handler = Application.getHandler(); // get an handler instance to send messages
	}
	
	///////////////////
	// Initialization method to be implemented

	public abstract void	checkStoreAvailability();
	
	public abstract void	refreshProductData		(String[] productUids);
	
	public abstract void	productsInitialized();

	///////////////////
	// Android property and status handling

	public void stop()
	{
	}

	public void start()
	{
	}

	public void destroy()
	{
		// Clearing the slot is what lets a later constructor succeed, so subclasses overriding
		// destroy must still call this.
		s_instance = null;
	}

	///////////////////
	// User's access methods
	public abstract void	buyProduct					(String productUid);

	public abstract void	finalizeTransaction			(String UserID);

	///////////////////
	// Callbacks

	protected void onRefreshProductDataResult(final Product[] aProducts)
	{
		Application.runInUiThread(new Runnable() { public void run() { onRefreshProductData(aProducts); } });
	}

	protected void onBuyProductResult(final String aProductUid,
			final String aTransactionID,
			final String aReceipt, 
			final Const.TransactionOutcome aOutcome,
			final String[] aDatas)
	{
		// The outcome crosses to native code as its ordinal, so the native side and the order of
		// the TransactionOutcome constants must agree.
		Application.runInUiThread(new Runnable() { public void run() { onBuyProduct(aProductUid, aTransactionID, aReceipt, aOutcome.ordinal(), aDatas); } });
	}
	
	protected void onRestoreTransactionsResult(final Const.TransactionOutcome aOutcome)
	{
		Application.runInUiThread(new Runnable() { public void run() { onRestoreTransactions(aOutcome.ordinal()); } });
	}
	
	///////////////////
	// As c++ native calls

	private final native void	onRefreshProductData		(Product[] aProducts);

	private final native void	onBuyProduct				(String aProductUid,
			String aTransactionID, 
			String aReceipt,
			int aOutcome,
			String[] aDatas);
	
	private final native void	onRestoreTransactions		(int aOutcome);

	/**
	 * Unlike the other native callbacks, this one is not posted to the UI thread here; it runs on
	 * whichever thread calls it.
	 */
	protected final native void	onIsStoreAvailable(boolean available);
	
}
