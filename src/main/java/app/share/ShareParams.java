/*
 * Holds the values for a share request, checked by isValid before use. Cloning returns a copy with
 * its own header map, so header changes on one object don't reach the other, while the context and
 * string fields stay shared references. encode URL-encodes a value as UTF-8.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class ShareParams implements Cloneable {

  public Context context;
  public String appId = "";
  public String appName = "";
  public String url = "";
  public String token = "";
  public String channel = "";
  public String extra = "";
  public HashMap<String, String> headers = new HashMap<>();

  /**
   * Spaces become "+"; the charset error path returns an empty string, and a null value makes
   * URLEncoder throw.
   */
  public final String encode(String v) {
    try {
      return URLEncoder.encode(v, "utf-8");
    } catch (UnsupportedEncodingException e) {
      return "";
    }
  }

  public boolean isValid() {
    // Null and empty strings both fail; channel, extra and headers are not checked.
    return context != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(token);
  }

  @Override
  public Object clone() {
    try {
      // super.clone makes a shallow copy, so headers still points to the original map until it is
      // replaced below.
      ShareParams clone = (ShareParams) super.clone();
      // copy the header map so the clone does not share it
      HashMap<String, String> headers = new HashMap<>();
      for (Map.Entry<String, String> entry : clone.headers.entrySet()) {
        headers.put(entry.getKey(), entry.getValue());
      }
      clone.headers = headers;
      return clone;
    } catch (CloneNotSupportedException e) {
      // Cannot be reached while this class implements Cloneable.
      return null;
    }
  }
}
