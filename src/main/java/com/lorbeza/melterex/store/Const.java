package com.lorbeza.melterex.store;

public class Const
{
	/**
	 * Outcome of a purchase, sent to native code as its ordinal.
	 */
	public enum TransactionOutcome
	{
		PRODUCTBOUGHT,
		FAILEDTOBUY
	}
}
