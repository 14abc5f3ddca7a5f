/* Stand-in for TapTap login: the token a successful login hands back. */
package com.taptap.sdk;

public class AccessToken {
}
