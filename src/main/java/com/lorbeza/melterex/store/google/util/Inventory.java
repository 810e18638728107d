/*
 * Keeps purchases keyed by sku; only code in this package can add to it, while callers get the
 * owned skus as a new list or look up one purchase by sku.
 */
package com.lorbeza.melterex.store.google.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases whose signatures were verified, by sku.
 */
public class Inventory
{
	/**
	 * Insertion-ordered, so skus come back in the order they were added; adding a second purchase
	 * with the same sku replaces the first but keeps its place.
	 */
	private final Map<String, Purchase> m_purchases = new LinkedHashMap<String, Purchase>();

	public List<String> getAllOwnedSkus()
	{
		return new ArrayList<String>(m_purchases.keySet());
	}

	public Purchase getPurchase(String sku)
	{
		return m_purchases.get(sku);
	}

	void addPurchase(Purchase purchase)
	{
		m_purchases.put(purchase.getSku(), purchase);
	}
}
