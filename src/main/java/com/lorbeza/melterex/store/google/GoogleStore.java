/*
 * Implements the store on Google Play in-app billing through IabHelper, consuming every product
 * that is bought or found owned. The constructor reads the license key from manifest meta-data,
 * registers for activity results under RC_REQUEST and starts asynchronous helper setup; until
 * setup succeeds m_helperSetup stays false and the guarded operations either report failure or do
 * nothing. A purchase runs from buyProduct through the billing activity, onActivityResult and
 * mPurchaseFinishedListener to consumption, and only the consume listener reports PRODUCTBOUGHT to
 * native code. Owned purchases found by inventory queries or purchase broadcasts are consumed and
 * reported the same way.
 */
package com.lorbeza.melterex.store.google;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lorbeza.gameengine.Application;
import com.lorbeza.gameengine.GameActivity;
import com.lorbeza.gameengine.IActivityResultCallback;
import com.lorbeza.melterex.store.Const;
import com.lorbeza.melterex.store.Product;
import com.lorbeza.melterex.store.Store;
import com.lorbeza.melterex.store.google.util.IabBroadcastReceiver;
import com.lorbeza.melterex.store.google.util.IabHelper;
import com.lorbeza.melterex.store.google.util.IabResult;
import com.lorbeza.melterex.store.google.util.Inventory;
import com.lorbeza.melterex.store.google.util.Purchase;
import com.lorbeza.melterex.store.google.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class GoogleStore extends Store implements IActivityResultCallback
{
	/**
	 * The same code is registered with the activity and passed to launchPurchaseFlow and
	 * handleActivityResult, which ties the billing activity's result back to this store.
	 */
	private final static int RC_REQUEST = 10001; // arbitrary but unique request code provided to Google

	/**
	 * Static, set true only at the end of a successful setup callback and cleared in destroy;
	 * isHelperSetup gates the public operations on it.
	 */
	private static boolean m_helperSetup;
	/**
	 * Nulled in destroy, so the null checks in the listeners and runnables guard callbacks that
	 * arrive after disposal.
	 */
	private static IabHelper mHelper = null; // Helper for talking with Google Play Billing.
	private GameActivity m_activity = null;
	/**
	 * Used only for failure reports made before a Purchase object exists; success reports take the
	 * SKU from the Purchase instead.
	 */
	private String m_productId = ""; // Last product requested for purchase.
	private IabBroadcastReceiver m_broadcastReceiver = null;

	// What we do when we request available in-app items
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		// Every owned SKU is consumed without filtering, so a purchase left unconsumed earlier is
		// reported again as bought through mConsumeMultiFinishedListener.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			Application.trace("Query inventory finished.");

			// Is it a failure?
			if (result.isFailure())
			{
				Application.trace("Failed to query inventory: " + result);
				return;
			}
			else
			{
				Application.trace("Query inventory was successful. " + "Consume all owned product.");

				List<Purchase> purchases = new ArrayList<Purchase>();
				List<String> ownedSkus = inventory.getAllOwnedSkus();

				for (String sku : ownedSkus)
				{
					Application.trace("We have " + sku + ". Adding it to consume list.");
					Purchase purchase = inventory.getPurchase(sku);
					purchases.add(purchase);
				}

				// Nothing owned means no consume call and no report to native code.
				if (purchases.size() > 0)
				{
					Application.trace("Consuming list of " + purchases.size() + " products.");
					if (mHelper != null)
						mHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
				}
			}
		}
	}; // -- end of query inventory listener instance

	// Called when the store availability query completes
	IabHelper.QueryInventoryFinishedListener mStoreAvailabilityListener = new IabHelper.QueryInventoryFinishedListener()
	{
		// A full inventory query serves as the availability probe: any successful response counts
		// as available and the inventory itself is ignored.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			Application.trace("Query store availability finished.");

			// Store is available when the query did not fail
			if (result.isFailure())
			{
				onIsStoreAvailable(false);
			}
			else
			{
				onIsStoreAvailable(true);
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Application.trace("Purchase finished. " + result + ", purchase: " + purchase);

			// On failure nothing is consumed and the report names m_productId rather than reading
			// the purchase.
			if (result.isFailure())
			{
				Application.trace("Error purchasing: " + result);
				onBuyProductResult(m_productId, "", "", Const.TransactionOutcome.FAILEDTOBUY, new String[0]);
				return;
			}
			else
			{
				Application.trace("Purchase successful");
				Application.trace("Purchase is " + purchase.getSku() + ". Starting " + purchase.getSku() + " consumption.");
				// Success is not reported yet; native code hears PRODUCTBOUGHT only after
				// consumption succeeds in mConsumeFinishedListener.
				if (mHelper != null)
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	// Called when consumption of a purchase is complete; reports the result to native code
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			Application.trace("Consumption finished. " + result + ", purchase: " + purchase);

			if (result.isSuccess())
			{
				Application.trace("Consumption successful. Provisioning.");
				// Alternating key and value entries: the original purchase JSON under signedData
				// and its signature under signature.
				String data[] = { "signedData", purchase.getOriginalJson(), "signature", purchase.getSignature() };

				String managedId = "";
				// The purchase token is passed as the receipt argument of onBuyProductResult.
				if (purchase.getToken().length() > 0)
				{
					managedId = purchase.getToken();
				} else
				{
					managedId = "na"; // never report an empty token
				}

				String transactionId = purchase.getOrderId();

				// Appending to the empty string leaves exactly GPLAY_RETURNED_EMPTY as the
				// transaction id.
				if (transactionId.isEmpty())
					transactionId += "GPLAY_RETURNED_EMPTY";

				onBuyProductResult(purchase.getSku(), transactionId, managedId, Const.TransactionOutcome.PRODUCTBOUGHT, data);
			} else
			{
				Application.trace("Error while consuming: " + result);

				// Failure reports carry the purchase SKU, empty ids and an empty data array.
				onBuyProductResult(purchase.getSku(), "", "", Const.TransactionOutcome.FAILEDTOBUY, new String[0]);
			}
			Application.trace("End consumption flow.");
		}
	};

	// Called when we finish a list of consumptions.
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
	{
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
		{
			Application.trace("Consumption Multi finished for " + purchases.size() + " products.");

			// results is read with the same index, so it must hold one entry per purchase in the
			// same order; each pair goes through the single-purchase listener, giving one native
			// report per product.
			for (int i = 0; i < purchases.size(); i++)
			{
				Purchase purchase = purchases.get(i);
				IabResult result = results.get(i);
				mConsumeFinishedListener.onConsumeFinished(purchase, result);
			}
		}
	}; // -- end of consume multi finished listener instance

	public GoogleStore(GameActivity activity)
	{
		super(activity);

		Application.trace("Creating GoogleStore");

		// Reset because the flag is static; it becomes true only inside the asynchronous setup
		// callback below.
		m_helperSetup = false;

		m_activity = activity;

		// Routes activity results carrying RC_REQUEST to onActivityResult, which the purchase flow
		// needs in order to complete.
		m_activity.addActivityResultCallback(RC_REQUEST, this);

		// Creates the helper
		Application.trace("Creating IAB helper.");

		// getKey throws when the manifest lacks the key, so construction fails here; it relies on
		// m_activity having been set above.
		mHelper = new IabHelper(m_activity, getKey());

		mHelper.enableDebugLogging(Application.isDebug(), "LorbezaSDK/GoogleStoreHelper");

		// Starts the setup operation.
		Application.trace("Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			public void onIabSetupFinished(IabResult result)
			{
				Application.trace("Setup finished.");

				// Any failed setup returns early with m_helperSetup still false; only response 3
				// also tells native code the store is unavailable, while the other codes are just
				// traced.
				if (!result.isSuccess())
				{
					Application.trace("Problem setting up in-app billing: " + result);

					int responseID = result.getResponse();
					switch (responseID)
					{
					case 0:
						Application.trace("Response is: BILLING_RESPONSE_RESULT_OK");
						break;
					case 1:
						Application.trace("Response is: BILLING_RESPONSE_RESULT_USER_CANCELED");
						break;
					case 3:
						Application.trace("Response is: BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE");
						onIsStoreAvailable(false);
						break;
					case 4:
						Application.trace("Response is: BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE");
						break;
					case 5:
						Application.trace("Response is: BILLING_RESPONSE_RESULT_DEVELOPER_ERROR");
						break;
					case 6:
						Application.trace("Response is: BILLING_RESPONSE_RESULT_ERROR");
						break;
					case 7:
						Application.trace("Response is: BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
						break;
					case 8:
						Application.trace("Response is: BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED");
						break;
					default:
						Application.trace("Very stange... Not suppose to get here. Check if the api interface has changed");
						break;
					}
					return;
				}

				// destroy may have nulled the static helper before this callback arrived, in which
				// case no receiver is registered.
				if (mHelper == null)
				{
					Application.trace("We have been disposed of");
					return;
				}

				// Dynamically register for broadcast messages about updated purchases.
				m_broadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
					public void receivedBroadcast()
					{
						consumeOwnedProduct();
					}
				});

				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				m_activity.registerReceiver(m_broadcastReceiver, broadcastFilter);

				Application.trace("Setup successful.");

				// Set last, so operations see a ready helper only once the receiver is registered.
				m_helperSetup = true;
			}
		});
	}

	@Override
	public void start()
	{
		Application.trace("GoogleStore.start()");
	}

	@Override
	public void stop()
	{
		Application.trace("GoogleStore.stop()");
	}

	@Override
	public void destroy()
	{
		Application.trace("GoogleStore.destroy()");

		// The receiver exists only after a successful setup, hence the null check.
		if (m_broadcastReceiver != null)
		{
			m_activity.unregisterReceiver(m_broadcastReceiver);
			m_broadcastReceiver = null;
		}

		if (mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;
		}

		m_helperSetup = false;
		// super.destroy clears the base-class singleton slot, allowing a new store to be
		// constructed afterwards.
		super.destroy();
	}

	@Override
	public void refreshProductData(String[] productUids)
	{
		Application.trace("Refreshing product list.");
		// Find out what we have
		consumeOwnedProduct();
		ArrayList<Product> products = new ArrayList<Product>();

		// Check whether the helper has been set up
		if (isHelperSetup())
		{
			int i = 0;
			for(i=0; i<productUids.length;i++)
			{
				Application.trace("ProductUid :"+productUids[i]);
			}

			try
			{
				// Query by batches of at most 20 items
				int maxNbProductToQueryOnce = 20;

				int nbProductQueried = 0;

				// Walks productUids in slices of at most 20: for 45 ids, range is 20, 20, then 5,
				// and nbProductQueried goes 20, 40, 45.
				while (nbProductQueried < productUids.length)
				{
					int range = productUids.length - nbProductQueried;

					if (range > maxNbProductToQueryOnce)
						range = maxNbProductToQueryOnce;

					String[] subProductsUids = Arrays.copyOfRange(productUids, nbProductQueried, nbProductQueried + range);

					if (mHelper != null)
					{
						// query the details
						Bundle details = mHelper.querySkuDetails(subProductsUids);

						// If query was successful
						if (details.getInt("RESPONSE_CODE") == 0)
						{
							// products details?
							List<String> response = details.getStringArrayList("DETAILS_LIST");
							if (response != null && subProductsUids != null)
							{
								// Details are matched to requested ids by position; a product is
								// kept only when a non-null detail string exists at that index,
								// and its uid is then replaced by the SKU from the details.
								for (i = 0; i < subProductsUids.length; i++)
								{
									Product product = new Product();
									product.m_uid = subProductsUids[i];
									try
									{
										if (i < response.size())
										{
											String s = response.get(i);
											if (s != null)
											{
												SkuDetails d = new SkuDetails(s);
												product.m_uid = d.getSku();
												product.m_name = d.getTitle();
												product.m_description = d.getDescription();

												// Only the formatted price string is filled; m_cost
												// keeps its default of -1.0.
												product.m_formattedCost = d.getPrice();

												product.m_billingType = Product.BillingType.MANAGED;

												products.add(product);
											}
										}
									}
									catch (JSONException e)
									{
										Application.trace("Json Parsing error when parsing SkuDetails : " + e.toString());
									}
								}
							}
						}
					}

					nbProductQueried += range;
				}
			}
			catch (Exception e)
			{
				// Any other exception ends all batching, but products gathered so far are still
				// reported below.
				Application.trace("Exception while refreshing products : " + e.getLocalizedMessage());
			}
		}

		// Reached on every path, possibly with an empty array when the helper is not set up or
		// every batch failed.
		onRefreshProductDataResult(products.toArray(new Product[products.size()]));
	}

	@Override
	public void checkStoreAvailability()
	{
		Application.trace("Querying store availability.");

		// An unready helper counts as unavailable rather than waiting for setup to finish.
		if (!isHelperSetup())
		{
			Application.trace("Query helper is not ready yet.");
			onIsStoreAvailable(false);
			return;
		}

		if (mHelper != null)
		{
			// The query is posted to the UI thread; the answer arrives later through
			// mStoreAvailabilityListener.
			Application.runInUiThread(new Runnable() {
				@Override
				public void run()
				{
					mHelper.queryInventoryAsync(mStoreAvailabilityListener);
				}
			});
		}
	}

	@Override
	public void buyProduct(String productId)
	{
		// Saved before any check so that failure reports, including the one below, name the
		// requested product.
		m_productId = productId;
		Application.trace("Buying: " + m_productId);

		if (!isHelperSetup())
		{
			onBuyProductResult(m_productId, "", "", Const.TransactionOutcome.FAILEDTOBUY, new String[0]);
			return;
		}

		if (mHelper != null)
		{
			mHelper.launchPurchaseFlow(m_activity, productId, RC_REQUEST, mPurchaseFinishedListener);
		}
	}

	@Override
	public void finalizeTransaction(String UserID)
	{
	}

	@Override
	public void productsInitialized()
	{
		// Triggers the consume-and-report pass for purchases already owned.
		consumeOwnedProduct();
	}

	private boolean isHelperSetup()
	{
		if (!m_helperSetup)
		{
			Application.trace("Google Store Helper was not successfully setup. Operation canceled");
		}
		return m_helperSetup;
	}

	// Let's consume a list of consumable owned products
	private void consumeOwnedProduct()
	{
		Application.trace("Let's get an inventory of stuff we own and consume it.");
		if (!isHelperSetup())
		{
			return;
		}

		if (mHelper != null)
		{
			Application.runInUiThread(new Runnable() {
				@Override
				public void run()
				{
					// The result is handled by mGotInventoryListener, which consumes every owned
					// SKU.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}

	}

	// We need this to let the purchase flow work. See mPurchaseFinishedListener
	// procedures.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Application.trace("GoogleStore.onActivityResult(" + RC_REQUEST + "," + resultCode + "," + data);
		// Results arriving before setup finishes are dropped without reaching the helper.
		if (!isHelperSetup())
		{
			Application.trace("Unhandled because helper has not yet been setup.");
			return;
		}

		// pass on the activity result to the helper for handling
		if (mHelper == null || mHelper.handleActivityResult(RC_REQUEST, resultCode, data))
		{
			Application.trace(" handled by com.lorbeza.melterex.store.google.GoogleStore.");
		}
	}

	public String getKey()
	{
		String key = null;
		try
		{
			// Reads the key from the application's manifest meta-data; a missing meta-data bundle
			// throws inside the try and leaves key null.
			ApplicationInfo ai = m_activity.getPackageManager().getApplicationInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA);
			key = ai.metaData.getString("com.lorbeza.melterex.store.google.KEY");
		}
		catch (Exception e)
		{
			Application.trace("Failed to get public key from meta-data : " + e.getMessage());
		}
		// There is no fallback key: a missing entry aborts construction of the store.
		if (key == null)
		{
			throw new RuntimeException("Cannot find Google Play Key in the manifest.");
		}

		return key;
	}
}
