package com.taptap.sdk;

/** Stand-in for TapTap login: the token a successful login hands back. */
public class AccessToken {
}
