// Stand-in for the Moloco SDK (ad SDK, not served): the result of a service call, a success A or a failure B.
package com.moloco.sdk.internal;

public class w<A, B> {
}
