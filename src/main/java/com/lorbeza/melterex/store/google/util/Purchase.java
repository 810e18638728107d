/*
 * Parses a purchase's JSON once, when the object is built, into order id, sku and token, and keeps
 * the raw JSON string and its signature exactly as given.
 */
package com.lorbeza.melterex.store.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON data and the signature of that data.
 */
public class Purchase
{
	private final String m_originalJson;
	private final String m_signature;
	private final String m_orderId;
	private final String m_sku;
	private final String m_token;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		// Malformed JSON throws JSONException here, before any field is set.
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		m_originalJson = jsonPurchaseInfo;
		m_signature = signature;
		m_orderId = json.optString("orderId");
		m_sku = json.optString("productId");
		// Uses "token" when present, otherwise "purchaseToken", and an empty string when both are
		// missing, because optString returns "" for an absent key.
		m_token = json.optString("token", json.optString("purchaseToken"));
	}

	public String getOrderId()
	{
		return m_orderId;
	}

	public String getSku()
	{
		return m_sku;
	}

	public String getToken()
	{
		return m_token;
	}

	public String getOriginalJson()
	{
		return m_originalJson;
	}

	public String getSignature()
	{
		return m_signature;
	}

	@Override
	public String toString()
	{
		return "Purchase: " + m_originalJson;
	}
}
