/*
 * Drives the in-app billing service through its AIDL interface. startSetup's connection sets the
 * service handle that every later call uses, so setup has to report success first; dispose unbinds
 * it and drops the handle. A purchase is started by launchPurchaseFlow and finished when the
 * activity hands its result to handleActivityResult, matched by the stored request code and
 * listener. Code 0 means success; the helper's own failures use negative codes beside the
 * service's.
 */
package com.lorbeza.melterex.store.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.lorbeza.gameengine.Application;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (version 3), for in-app products only.
 * Every purchase, bought or owned, is verified against the app's public key (Base64 X.509 RSA,
 * SHA1withRSA signatures); one that fails is reported neither as bought nor as owned.
 * Asynchronous operations run on the UI thread, where their listeners are called.
 */
public class IabHelper
{
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	// The helper's own failures, beside the service's response codes
	private static final int IABHELPER_ERROR = -1001;
	private static final int IABHELPER_VERIFICATION_FAILED = -1003;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener
	{
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private final Context m_context;
	private final String m_publicKey;
	/**
	 * Off until enableDebugLogging turns it on; log writes nothing while it is false.
	 */
	private boolean m_debugLog = false;
	private String m_debugTag = "IabHelper";
	/**
	 * Set when the bound service connects, cleared on disconnect or dispose.
	 */
	private IInAppBillingService m_service = null;
	private ServiceConnection m_serviceConnection = null;
	/**
	 * Request code and listener of the purchase in flight; a new launch replaces both.
	 */
	private int m_requestCode;
	private OnIabPurchaseFinishedListener m_purchaseListener = null;

	public IabHelper(Context context, String base64PublicKey)
	{
		// Keeping the application context lets the binding outlive any single activity.
		m_context = context.getApplicationContext();
		m_publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag)
	{
		m_debugLog = enable;
		m_debugTag = tag;
	}

	/**
	 * Binds the Play Store's billing service and checks that it supports in-app products.
	 * Where no such service resolves, fails at once with 3, billing unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// An empty result means no installed package offers the billing service, so binding would
		// never connect.
		if (m_context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty())
		{
			listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
			return;
		}
		m_serviceConnection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				m_service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try
				{
					// 0 means version 3 in-app billing is supported. Any other service code
					// reaches the listener as is, and a RemoteException becomes IABHELPER_ERROR.
					response = m_service.isBillingSupported(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					response = IABHELPER_ERROR;
				}
				log("Setup finished, billing support response: " + response);
				listener.onIabSetupFinished(new IabResult(response, "Billing support checked."));
			}

			public void onServiceDisconnected(ComponentName name)
			{
				m_service = null;
			}
		};
		// BIND_AUTO_CREATE starts the service if needed; the listener is called later from
		// onServiceConnected, not here.
		m_context.bindService(serviceIntent, m_serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void dispose()
	{
		if (m_serviceConnection != null)
		{
			// Unbinding is done only if startSetup got as far as binding; otherwise the connection
			// is still null.
			m_context.unbindService(m_serviceConnection);
		}
		m_serviceConnection = null;
		m_service = null;
		m_purchaseListener = null;
	}

	/**
	 * Returns the service's Bundle: RESPONSE_CODE, and DETAILS_LIST with one JSON entry per known sku.
	 */
	public Bundle querySkuDetails(String[] skus) throws RemoteException
	{
		Bundle query = new Bundle();
		// The service expects an ArrayList under this key, so the array is copied into one.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(Arrays.asList(skus)));
		return m_service.getSkuDetails(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP, query);
	}

	/**
	 * Reads the owned purchases, page by page, keeping those whose signature verifies.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		Application.runInUiThread(new Runnable()
		{
			public void run()
			{
				Inventory inventory = new Inventory();
				IabResult result = new IabResult(0, "Inventory refresh successful.");
				try
				{
					// Null asks for the first page; each later page is requested with the token
					// the previous page returned.
					String continuationToken = null;
					do
					{
						Bundle owned = m_service.getPurchases(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
						int response = owned.getInt("RESPONSE_CODE");
						if (response != 0)
						{
							result = new IabResult(response, "Error refreshing inventory.");
							break;
						}
						// The two lists are parallel, so entry i of the data is signed by entry i
						// of the signatures.
						List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						for (int i = 0; i < data.size(); i++)
						{
							// A purchase that fails verification is left out of the inventory
							// while the result stays successful.
							if (verify(data.get(i), signatures.get(i)))
							{
								inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
							}
						}
						// A null or empty token ends the loop. A nonzero code breaks out earlier,
						// and the listener gets the inventory built so far.
						continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
					}
					while (continuationToken != null && !continuationToken.isEmpty());
				}
				catch (Exception e)
				{
					// Any exception thrown here, a RemoteException or a missing list included, is
					// reported as IABHELPER_ERROR.
					result = new IabResult(IABHELPER_ERROR, "Error refreshing inventory: " + e);
				}
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	/**
	 * Gets the buy intent and starts it for a result, which handleActivityResult parses.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		try
		{
			// The empty last argument is the developer payload.
			Bundle buy = m_service.getBuyIntent(API_VERSION, m_context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buy.getInt("RESPONSE_CODE");
			if (response != 0)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
				return;
			}
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			m_requestCode = requestCode;
			m_purchaseListener = listener;
			// The outcome arrives in the activity's onActivityResult, which has to pass it to
			// handleActivityResult.
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (Exception e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Failed to launch purchase flow: " + e), null);
		}
	}

	/**
	 * Parses the purchase flow's result for its listener. Returns false for another request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != m_requestCode || m_purchaseListener == null)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = m_purchaseListener;
		// Cleared before calling back, so each launched flow reaches its listener at most once.
		m_purchaseListener = null;

		Purchase purchase = null;
		IabResult result;
		// Example: RESULT_OK with code 7 in the data reports 7; RESULT_OK with code 0 goes on to
		// read and verify the purchase.
		int response = data == null ? 0 : data.getIntExtra("RESPONSE_CODE", 0);
		if (resultCode != Activity.RESULT_OK || response != 0)
		{
			// A flow cancelled without a response code counts as 1, cancelled by the user.
			result = new IabResult(response != 0 ? response : 1, "Purchase not completed, result code " + resultCode);
		}
		else
		{
			try
			{
				String signedData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				// The Purchase is built before verifying, so a failed verification still hands it
				// to the listener, together with the negative code.
				purchase = new Purchase(signedData, signature);
				result = verify(signedData, signature) ? new IabResult(0, "Success.")
						: new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for " + purchase.getSku());
			}
			catch (Exception e)
			{
				result = new IabResult(IABHELPER_ERROR, "Failed to parse purchase data: " + e);
			}
		}
		log("Purchase flow finished: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		// singletonList lets one loop serve both forms; the single listener then gets element 0
		// and its result.
		consume(Collections.singletonList(purchase), listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener)
	{
		consume(purchases, null, listener);
	}

	// Consumes each purchase by its token, then calls back with one result per purchase.
	private void consume(final List<Purchase> purchases, final OnConsumeFinishedListener single, final OnConsumeMultiFinishedListener multi)
	{
		Application.runInUiThread(new Runnable()
		{
			public void run()
			{
				List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases)
				{
					int response;
					try
					{
						// Each token is consumed in turn, and a failure on one doesn't stop the
						// rest.
						response = m_service.consumePurchase(API_VERSION, m_context.getPackageName(), purchase.getToken());
					}
					catch (Exception e)
					{
						response = IABHELPER_ERROR;
					}
					results.add(new IabResult(response, "Consuming " + purchase.getSku()));
				}
				// single is set only by the one-purchase consumeAsync; otherwise the multi
				// listener gets the whole list with one result per purchase, in the same order.
				if (single != null)
				{
					single.onConsumeFinished(purchases.get(0), results.get(0));
				}
				else
				{
					multi.onConsumeMultiFinished(purchases, results);
				}
			}
		});
	}

	private boolean verify(String signedData, String signature)
	{
		try
		{
			Signature verifier = Signature.getInstance("SHA1withRSA");
			// The key is decoded and parsed on every call. A malformed key or signature, or null
			// data, throws, and the catch treats it as not verified.
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(m_publicKey, Base64.DEFAULT))));
			verifier.update(signedData.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			log("Signature verification failed: " + e);
			return false;
		}
	}

	private void log(String message)
	{
		if (m_debugLog)
		{
			Log.d(m_debugTag, message);
		}
	}
}
