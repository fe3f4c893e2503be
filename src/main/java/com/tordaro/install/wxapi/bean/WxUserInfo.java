package com.tordaro.install.wxapi.bean;

/**
 * WeChat sns/userinfo answer (Gson fields); unionid identifies the account.
 */
public class WxUserInfo {
    /**
     * Public fields named as the JSON keys; a rename leaves the field empty.
     */
    public String openid;
    public String nickname;
    public String headimgurl;
    public String unionid;
}
