// Stand-in for the Moloco SDK (ad SDK, not served): a bid token answered by the bid token service.
package com.moloco.sdk.internal.bidtoken;

public class a {
}
