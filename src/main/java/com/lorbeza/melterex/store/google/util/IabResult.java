package com.lorbeza.melterex.store.google.util;

/**
 * Result of a billing operation: the service's response code (0 is success, negative codes are
 * the helper's own failures) and a message.
 */
public class IabResult
{
	private final int m_response;
	private final String m_message;

	public IabResult(int response, String message)
	{
		m_response = response;
		m_message = message;
	}

	public int getResponse()
	{
		return m_response;
	}

	public boolean isSuccess()
	{
		return m_response == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + m_message + " (response: " + m_response + ")";
	}
}
