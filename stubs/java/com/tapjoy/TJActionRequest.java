// Stand-in for the Tapjoy SDK (see Tapjoy); no content here asks for a purchase or reward.
package com.tapjoy;

public interface TJActionRequest
{
}
