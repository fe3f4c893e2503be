// Stand-in for the Weibo SDK (com.sina.weibo.sdk, 10.x API): Oauth2AccessToken, what a successful sign-in hands back.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String uid;

    public Oauth2AccessToken(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
