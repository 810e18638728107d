/*
 * Stand-in for the Play Store's in-app billing service (version 3, in-app products), the device's
 * side of IInAppBillingService. Offline, its catalogue comes from addProduct, called by a test or
 * run as the Play Console's side. It answers unpaid: the purchase screen ends without payment
 * unless a test's own setPaid(true) says the user paid. It signs purchases with its own RSA key,
 * which is not the app's.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStoreBilling extends IInAppBillingService.Stub
{
	private static final Map<String, String> s_catalogue = new LinkedHashMap<String, String>(); // sku -> details JSON
	private static boolean s_paid = false;

	private final Context m_context;
	private final Map<String, String[]> m_owned = new LinkedHashMap<String, String[]>(); // sku -> {data, signature, token}
	private final KeyPair m_keys;
	private int m_orders = 0;

	public PlayStoreBilling(Context context) throws Exception
	{
		m_context = context;
		m_keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	public static void addProduct(String sku, String title, String description, String price) throws Exception
	{
		s_catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
				.put("description", description).put("price", price).toString());
	}

	public static void setPaid(boolean paid)
	{
		s_paid = paid;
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
		answer.putInt("RESPONSE_CODE", !s_catalogue.containsKey(sku) ? 4 : m_owned.containsKey(sku) ? 7 : 0);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	/**
	 * The purchase screen that the buy intent starts: returns its result data (its result code is RESULT_OK).
	 * Unpaid, RESPONSE_CODE is 1 (the user left); paid, the signed purchase, which is then owned.
	 */
	public Intent purchaseScreen(Intent buyIntent) throws Exception
	{
		String sku = buyIntent.getStringExtra("sku");
		if (!s_paid)
			return new Intent().putExtra("RESPONSE_CODE", 1);
		String token = UUID.randomUUID().toString();
		String data = new JSONObject().put("orderId", "GPA.0000-" + ++m_orders).put("packageName", buyIntent.getStringExtra("packageName"))
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", buyIntent.getStringExtra("developerPayload")).put("purchaseToken", token).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(m_keys.getPrivate());
		signer.update(data.getBytes());
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		m_owned.put(sku, new String[] { data, signature, token });
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> skus = new ArrayList<String>(m_owned.keySet());
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : m_owned.values())
		{
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return m_owned.values().removeIf(purchase -> purchase[2].equals(purchaseToken)) ? 0 : 8;
	}
}
