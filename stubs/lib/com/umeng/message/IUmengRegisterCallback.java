// Stand-in for the Umeng push SDK (com.umeng.umsdk:push/common): IUmengRegisterCallback.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
