/* Stand-in for TapTap login: the logged-in account. */
package com.taptap.sdk;

public class Profile {

    private final String mName;
    private final String mOpenid;

    Profile(String name, String openid) {
        mName = name;
        mOpenid = openid;
    }

    public String getName() {
        return mName;
    }

    public String getOpenid() {
        return mOpenid;
    }
}
