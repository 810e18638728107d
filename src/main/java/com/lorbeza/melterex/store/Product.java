/*
 * Plain data holder for one store item, filled by a store implementation and passed to native
 * code.
 */
package com.lorbeza.melterex.store;

public class Product
{
	public enum BillingType
	{
		MANAGED,
		UNMANAGED,
		SUBSCRIPTION
	}

	public String m_uid = "";
	public String m_name = "";
	public String m_description = "";
	public String m_productUrl = "";
	public double m_cost = -1.0;
	public String m_formattedCost = "";
	public BillingType m_billingType = BillingType.MANAGED;
}
