/*
 * Acts as a pass-through screen. On creation it looks up this package's launcher activities and
 * starts the first one in a new or reset task. It finishes itself on every resume, so it stays on
 * screen only briefly.
 */
package com.tordaro.install;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Collections;
import java.util.List;

public class UriSchemeProcessActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uri_scheme);

//start your launch activity
        String myPackageName = getPackageName();
        // The app's MAIN/LAUNCHER activity is looked up (first by display label). With no match
        // nothing is started and this screen still finishes.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(myPackageName);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(resolveIntent, 0);
        // Sorting by display label makes the choice stable when several launcher entries exist;
        // the entry whose label sorts first is started.
        Collections.sort(resolveInfoList, new ResolveInfo.DisplayNameComparator(pm));
        if(resolveInfoList.size() >0){
        ActivityInfo activityInfo = resolveInfoList.get(0).activityInfo;
        String className = activityInfo.name;
        String packageName = activityInfo.applicationInfo.packageName;
        ComponentName componentName = new ComponentName(packageName,className);
        Intent launchActivityIntent = new Intent(Intent.ACTION_MAIN);
        // NEW_TASK with RESET_TASK_IF_NEEDED starts the launcher activity in its own task, reset
        // if needed, rather than inside the calling task.
        launchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launchActivityIntent.setComponent(componentName);
        startActivity(launchActivityIntent);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Finishing here, after onCreate has already issued the launch, closes this screen on its
        // first resume and on any later one, such as after onNewIntent.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onNewIntent(Intent intent) {
        setIntent(intent);//must store the new intent, otherwise getIntent() will return the old one
    }

}
