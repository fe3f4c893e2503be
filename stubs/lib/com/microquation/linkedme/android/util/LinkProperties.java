// Stand-in for the LinkedME deep-link SDK (com.microquation.linkedme.android): LinkProperties, the link data handed to the activity in extra "lmLinkProperties".
package com.microquation.linkedme.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class LinkProperties implements Parcelable {
    private String channel = "";
    private String lmLink = "";
    private final HashMap<String, String> controlParams = new HashMap<>();

    public LinkProperties() {
    }

    protected LinkProperties(Parcel in) {
        channel = in.readString();
        lmLink = in.readString();
        int n = in.readInt();
        for (int i = 0; i < n; i++) controlParams.put(in.readString(), in.readString());
    }

    public String getChannel() {
        return channel;
    }

    public LinkProperties setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getLMLink() {
        return lmLink;
    }

    public LinkProperties setLMLink(String lmLink) {
        this.lmLink = lmLink;
        return this;
    }

    public HashMap<String, String> getControlParams() {
        return controlParams;
    }

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeString(lmLink);
        dest.writeInt(controlParams.size());
        for (java.util.Map.Entry<String, String> e : controlParams.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
    }

    public static final Creator<LinkProperties> CREATOR = new Creator<LinkProperties>() {
        @Override
        public LinkProperties createFromParcel(Parcel in) {
            return new LinkProperties(in);
        }

        @Override
        public LinkProperties[] newArray(int size) {
            return new LinkProperties[size];
        }
    };
}
