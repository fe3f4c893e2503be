/*
 * Handles a deep-link hand-off without showing any UI. It reads LinkProperties and an
 * LMUniversalObject from the intent extras. When link properties are present, it copies selected
 * control parameters into a new intent for LoadActivity, starts it, then blanks the stored session
 * parameter string. The universal object is only logged, and the activity finishes itself in every
 * case.
 */
package com.tordaro.install;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.microquation.linkedme.android.LinkedME;
import com.microquation.linkedme.android.indexing.LMUniversalObject;
import com.microquation.linkedme.android.util.LinkProperties;
import com.microquation.linkedme.android.util.PrefHelper;

import java.util.HashMap;

public class MiddleActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("LinkedME", "onCreate: MiddleActivity is called.");
        LinkProperties lp = getIntent().getParcelableExtra("lmLinkProperties");
        LMUniversalObject obj = getIntent().getParcelableExtra("lmUniversalObject");

        if (lp != null) {
            Log.i("LinkedME-Demo", "Channel " + lp.getChannel());
            Log.i("LinkedME-Demo", "control params " + lp.getControlParams());
            Log.i("LinkedME-Demo", "link(深度链接) " + lp.getLMLink());

            //拿控制参数的方式Demo
            HashMap<String,String> hashMap = lp.getControlParams();
            // Control-parameter keys are renamed for the extras: format becomes filetype, logo
            // becomes img, androiddown becomes downurl and android_size becomes filesize; the rest
            // keep their names.
            String file_type = hashMap.get("format");
            String img = hashMap.get("logo");
            String name = hashMap.get("title");
            String downurl = hashMap.get("androiddown");
            String filesize = hashMap.get("android_size");
            String gameid = hashMap.get("id");
            String introduction = hashMap.get("introduction");
            String tags = hashMap.get("tags");
            String type = hashMap.get("type");
            String android_version = hashMap.get("android_version");

            Intent it = new Intent(MiddleActivity.this, LoadActivity.class);
            // Null or empty values are left out, so LoadActivity, and MainActivity after it, see
            // the extra as absent rather than empty.
            if(!TextUtils.isEmpty(name)){
                it.putExtra("name",name);
            }
            if(!TextUtils.isEmpty(img)){
                it.putExtra("img",img);
            }
            if(!TextUtils.isEmpty(downurl)){
                it.putExtra("downurl",downurl);
            }
            if(!TextUtils.isEmpty(filesize)){
                it.putExtra("filesize",filesize);
            }
            if(!TextUtils.isEmpty(file_type)){
                it.putExtra("filetype",file_type);
            }
            if(!TextUtils.isEmpty(gameid)) {
                it.putExtra("id", gameid);
            }
            if(!TextUtils.isEmpty(introduction)) {
                it.putExtra("introduction", introduction);
            }
            if(!TextUtils.isEmpty(tags)) {
                it.putExtra("tags", tags);
            }
            if(!TextUtils.isEmpty(type)) {
                it.putExtra("type", type);
            }
            if(!TextUtils.isEmpty(android_version)) {
                it.putExtra("android_version", android_version);
            }
            startActivity(it);
            PrefHelper prefs = LinkedME.getInstance(this).getPrefHelper();
            // After LoadActivity has been started, the saved lkme_session_params value is
            // overwritten with an empty string through the SDK's preference editor.
            prefs.prefsEditor.putString("lkme_session_params", "");
            prefs.prefsEditor.apply(); }
        if (obj != null) {
            Log.i("LinkedME-Demo", "title " + obj.getTitle());
            // lp may be null here, and then null is logged for the control parameters.
            Log.i("LinkedME-Demo", "control " + (lp != null ? lp.getControlParams() : null));
            Log.i("ContentMetaData", "metadata " + obj.getMetadata());
        }

        finish();
    }
}
