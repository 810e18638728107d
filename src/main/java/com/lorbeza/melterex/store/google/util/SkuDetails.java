/*
 * Reads one product's JSON into sku, title, description and price strings when the object is
 * built; a missing field becomes an empty string, and malformed JSON throws JSONException.
 */
package com.lorbeza.melterex.store.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, from one entry of the service's DETAILS_LIST.
 */
public class SkuDetails
{
	private final String m_sku;
	private final String m_title;
	private final String m_description;
	private final String m_price;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		JSONObject json = new JSONObject(jsonSkuDetails);
		m_sku = json.optString("productId");
		m_title = json.optString("title");
		m_description = json.optString("description");
		// The price is kept as the string in the JSON and is not parsed as a number.
		m_price = json.optString("price");
	}

	public String getSku()
	{
		return m_sku;
	}

	public String getTitle()
	{
		return m_title;
	}

	public String getDescription()
	{
		return m_description;
	}

	public String getPrice()
	{
		return m_price;
	}
}
