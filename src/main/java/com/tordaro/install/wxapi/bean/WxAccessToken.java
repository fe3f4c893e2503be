/*
 * Holds the fields of the token answer under their JSON names; only the access token and openid
 * are read, through getters.
 */
package com.tordaro.install.wxapi.bean;

/**
 * WeChat OAuth sns/oauth2/access_token answer (Gson fields).
 */
public class WxAccessToken {
    private String access_token;
    private long expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private String unionid;

    public String getAccessToken() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
