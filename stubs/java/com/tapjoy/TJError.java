// Stand-in for the Tapjoy SDK (see Tapjoy).
package com.tapjoy;

public class TJError
{
    public final String message;

    TJError(String message)
    {
        this.message = message;
    }
}
