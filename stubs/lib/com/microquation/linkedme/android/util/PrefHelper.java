// Stand-in for the LinkedME deep-link SDK (com.microquation.linkedme.android): PrefHelper, the SDK's stored session (prefs file "linkedme_referral_shared_pref").
package com.microquation.linkedme.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {
    public final SharedPreferences.Editor prefsEditor;

    public PrefHelper(Context context) {
        prefsEditor = context.getSharedPreferences("linkedme_referral_shared_pref", Context.MODE_PRIVATE).edit();
    }
}
