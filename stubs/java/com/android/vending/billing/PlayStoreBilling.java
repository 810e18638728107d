/*
 * Stand-in for the Play Store's in-app billing service (version 3, in-app products), the device's
 * side of IInAppBillingService. Offline, its catalogue comes from addProduct, called by a test or
 * run as the Play Console's side. It answers unpaid: the purchase screen always ends without
 * payment, so nothing is ever owned.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBilling extends IInAppBillingService.Stub
{
	private static final Map<String, String> s_catalogue = new LinkedHashMap<String, String>(); // sku -> details JSON

	private final Context m_context;

	public PlayStoreBilling(Context context)
	{
		m_context = context;
	}

	public static void addProduct(String sku, String title, String description, String price) throws Exception
	{
		s_catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
				.put("description", description).put("price", price).toString());
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		Bundle answer = new Bundle();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		// The service takes at most 20 ids a query; more is a developer error.
		answer.putInt("RESPONSE_CODE", skus.size() > 20 ? 5 : 0);
		if (skus.size() > 20)
			return answer;
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus)
		{
			if (s_catalogue.containsKey(sku))
				details.add(s_catalogue.get(sku));
		}
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", s_catalogue.containsKey(sku) ? 0 : 4);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	/**
	 * The purchase screen that the buy intent starts: returns its result data (its result code is RESULT_OK).
	 * The user leaves it unpaid, so RESPONSE_CODE is 1.
	 */
	public Intent purchaseScreen(Intent buyIntent)
	{
		return new Intent().putExtra("RESPONSE_CODE", 1);
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return 8; // nothing is owned
	}
}
