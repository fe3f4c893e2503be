/*
 * Hosts the three-tab main screen and routes incoming intents into the download and install flow.
 * onCreate wires the tab labels and icons to selectTab, processes the launch intent and restores
 * the saved user session. selectTab adds each fragment to a single container the first time it is
 * needed, hides the others and recolours the tab bar. handleStartIntent either switches tabs or,
 * once storage access is confirmed, passes the intent to handleIntent. When access is missing, the
 * intent is parked in pendingIntent and replayed from onRequestPermissionsResult or
 * onActivityResult under request code 10000. handleIntent either installs a viewed file or builds
 * a downloaddata from the extras and passes it to openDownload.
 */
package com.tordaro.install.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordaro.install.R;
import com.tordaro.install.data.GameItemData;
import com.tordaro.install.data.UserInfo;
import com.tordaro.install.data.downloaddata;
import com.tordaro.install.ui.home.DetailPageActivity;
import com.tordaro.install.ui.install.DownloadTasksActivity;
import com.tordaro.install.widget.LineWrapRadioGroup;

import app.base.BaseActivity;
import app.install.XapkInstaller;
import app.download.task.DownloadTaskManager;
import app.download.task.FileListFragment;
import app.home.HomeFragment;
import app.ui.user.listeners.TokenUploader;
import app.ui.user.listeners.UserFragment;
import app.ui.user.listeners.UserSession;
import app.util.FileArchiveUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * -1 means no tab has been selected yet, so the first selectTab call has no previous tab to
     * reset. Later calls with the current position return early.
     */
    public int currentTab = -1;
    /**
     * Indexed by tab position: 0 home, 1 file list, 2 user. onCreate fills this and tabIcons
     * before any selectTab call.
     */
    public TextView[] tabTexts = new TextView[3];
    public ImageView[] tabIcons = new ImageView[3];
    public HomeFragment homeFragment;
    /**
     * dispatchTouchEvent dereferences this on every touch, so it must exist first; onCreate's
     * selectTab(1) creates it.
     */
    public FileListFragment categoryFragment;
    public UserFragment mineFragment;


    /**
     * addTask returns a non-empty message when it refuses the task; that message is shown and
     * nothing else happens. Otherwise the user goes to the detail page when the download converts
     * to a GameItemData, or to the task list otherwise. Both intents carry "ad"=true, which
     * DownloadTasksActivity reads to decide whether to show an ad.
     */
    public void openDownload(downloaddata d){
        String msg = DownloadTaskManager.instance.addTask(null,d);
        if(!TextUtils.isEmpty(msg)){
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            return;
        }

        GameItemData itemData = d.tryToGameItemData();
        if(itemData == null){
            Intent intent1 = new Intent(this, DownloadTasksActivity.class);
            intent1.putExtra("ad",true);
            startActivityForResult(intent1, 1);
        }
        else {
            Intent intent = new Intent(this, DetailPageActivity.class);
            intent.putExtra("data",itemData);
            intent.putExtra("refresh",false);
            intent.putExtra("ad",true);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.push_out_left);
        }
        Toast.makeText(this, "已开始下载", Toast.LENGTH_LONG).show();
    }


    /**
     * Holds an intent that is waiting on storage access until a permission result replays it.
     * handleIntent clears it on every run.
     */
    public Intent pendingIntent;
    /**
     * Keeps a download built from extras while the privacy flag in SP_PRIVACY_NAME is not yet set.
     */
    public downloaddata pendingDownload;

    public void handleIntent(Intent intent) {
        if(Intent.ACTION_VIEW.equals(intent.getAction())
                && intent.getData() != null){
            String path = Uri.decode(intent.getData().getEncodedPath());
            Log.e(TAG, "External jump file path:" + path);
            // The prefix "/external_files" is 15 characters long, so substring(15) strips it:
            // "/external_files/Download/a.apk" becomes "/Download/a.apk".
            if(path.startsWith("/external_files")){
                path = path.substring(15);
            }
            // Removing the data means that if this intent reaches handleIntent again, its getData
            // check fails and the file is not installed a second time.
            intent.setData(null);
            DownloadTaskManager.instance.installFile(this,path);
        }
        else if(intent.getExtras() != null) {
            downloaddata d = new downloaddata();
            d.name = intent.getStringExtra("name");
            d.img = intent.getStringExtra("img");
            d.downurl = intent.getStringExtra("downurl");
            d.filesize = intent.getStringExtra("filesize");
            d.filetype = intent.getStringExtra("filetype");
            d.gameid = intent.getStringExtra("id");
            d.introduction = intent.getStringExtra("introduction");
            d.tags = intent.getStringExtra("tags");
            d.type = intent.getStringExtra("type");
            d.android_version = intent.getStringExtra("android_version");
            // Extras without a "name" are ignored, so an intent that carries only
            // INTENT_SHOW_FRAGMENT or unrelated extras starts no download.
            if (d.name != null) {
                SharedPreferences prefs = getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE);
                if (prefs.getBoolean("SP_PRIVACY_KEY", false)) {
                    // A null task list means the manager has not loaded its tasks yet. They are
                    // loaded from the store first and openDownload runs in the callback, so
                    // addTask sees the existing tasks.
                    if(DownloadTaskManager.instance.tasks != null) {
                        openDownload(d);
                    }else {
                        DownloadTaskManager manager = DownloadTaskManager.instance;
                        DownloadTaskManager.TaskListCallback callback = (List<downloaddata> newTasks) -> {
                            openDownload(d);
                        };
                        manager.taskStore.loadAll(loaded -> manager.applyTasks(callback, loaded));
                    }
                } else {
                    pendingDownload = d;
                }
            }
        }
        pendingIntent = null;
    }


    public final void handleStartIntent(Intent intent){
        if(intent == null){
            return;
        }

        // A non-negative INTENT_SHOW_FRAGMENT only switches tabs; the rest of the intent is not
        // processed.
        int show = intent.getIntExtra("INTENT_SHOW_FRAGMENT",-1);
        if(show >= 0){
            selectTab(show);
            return;
        }
        // Below Android M there are no runtime permissions, so the intent is handled at once.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            handleIntent(intent);
        }
        else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            // From M up to Q, WRITE_EXTERNAL_STORAGE is requested at runtime. The answer arrives
            // in onRequestPermissionsResult with code 10000.
            int state = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(state == PackageManager.PERMISSION_DENIED){
                pendingIntent = intent;
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
            }
            else {
                handleIntent(intent);
            }
        }
        else {
            // On R and later, the all-files access settings screen is opened instead. Its return
            // comes back to onActivityResult with code 10000.
            if(Environment.isExternalStorageManager()){
                handleIntent(intent);
            }
            else {
                pendingIntent = intent;
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), 10000);
            }
        }
    }
    /**
     * Applies only while the file-list fragment is visible with its type selector expanded. A
     * press below the selector toggles it through ll_select_type's click handler, and returning
     * false keeps the press from reaching the views underneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(categoryFragment.isVisible()){
            boolean proceed;
            // A tap below the expanded type selector closes it and is consumed here
            if(categoryFragment.selectTypeExpanded && ev.getAction() == MotionEvent.ACTION_DOWN){
                float y = ev.getY();
                RadioGroup group = (LineWrapRadioGroup) categoryFragment.findCachedViewById(R.id.rg_select_type);
                int bottom = group.getBottom();
                Resources resources = categoryFragment.getResources();
                // The threshold is the status bar height plus the selector group's bottom edge.
                // For example, with a 72 px status bar and a bottom of 300 px, presses at y > 372
                // close the selector.
                if(y > resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))
                        + bottom){
                    ((LinearLayout) categoryFragment.findCachedViewById(R.id.ll_select_type)).callOnClick();
                    proceed = false;
                }
                else {
                    proceed = true;
                }
            }
            else {
                proceed = true;
            }
            if(!proceed){
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The (path, uris) signature lets this be passed as a method reference to
     * getInstallPaths().forEach. Entries with an empty path are skipped.
     */
    public void openFile(String path, String uris[]){
        if(TextUtils.isEmpty(path)){
            return;
        }
        DownloadTaskManager.instance.installFile(this,path,uris);
    }


    /**
     * Hides every attached fragment, then shows the chosen one for positions 0–2, creating it and
     * adding it to container jzt on first use. The fragment fields are set only here, so each
     * fragment is created at most once.
     */
    public void selectTab(int pos) {
        if(currentTab == pos) return;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }
        if (pos == 0) {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                transaction.add(R.id.jzt, homeFragment);
            }
            transaction.show(homeFragment);
        } else if (pos == 1) {
            if (categoryFragment == null) {
                categoryFragment = new FileListFragment();
                transaction.add(R.id.jzt, categoryFragment);
            }
            transaction.show(categoryFragment);
        } else if (pos == 2) {
            if (mineFragment == null) {
                mineFragment = new UserFragment();
                transaction.add(R.id.jzt, mineFragment);
            }
            transaction.show(mineFragment);
        }
        // commitNow applies the transaction synchronously, so the fragment is attached before
        // onCreate goes on to read the launch intent.
        transaction.commitNow();
        // 先将上一个选项设置为正常状态
        if(currentTab >= 0) {
            tabTexts[currentTab].setTextColor(getResources().getColor(R.color.colorGreyText));
            if (currentTab == 0) {
                tabIcons[currentTab].setImageResource(R.mipmap.ic_tab_home);
            } else if (currentTab == 1) {
                tabIcons[currentTab].setImageResource(R.mipmap.ic_tab_file);
            } else if (currentTab == 2) {
                tabIcons[currentTab].setImageResource(R.mipmap.ic_tab_mine);
            }
        }
        tabTexts[pos].setTextColor(getResources().getColor(R.color.colorAccent));
        // 再将本次选择的选项设置为触发状态
        if (pos == 0) {
            tabIcons[pos].setImageResource(R.mipmap.ic_tab_home_selected);
        } else if (pos == 1) {
            tabIcons[pos].setImageResource(R.mipmap.ic_tab_file_selected);
        } else if (pos == 2) {
            tabIcons[pos].setImageResource(R.mipmap.ic_tab_mine_selected);
        }
        currentTab = pos;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabTexts[0] = this.findViewById(R.id.home_text);
        tabTexts[1] = this.findViewById(R.id.category_text);
        tabTexts[2] = this.findViewById(R.id.mine_text);

        tabIcons[0] = this.findViewById(R.id.home_icon);
        tabIcons[1] = this.findViewById(R.id.category_icon);
        tabIcons[2] = this.findViewById(R.id.mine_icon);
        // The final copy gives each lambda its own position; the loop variable itself changes on
        // every pass.
        for(int index = 0; index < 3; ++index){
            final int tab = index;
            tabTexts[index].setOnClickListener(view -> selectTab(tab));
            tabIcons[index].setOnClickListener(view -> selectTab(tab));
        }

        // The file-list tab is selected before the launch intent is read, so an
        // INTENT_SHOW_FRAGMENT extra can override it.
        selectTab(1);
        handleStartIntent(getIntent());

        // Restores the user from "sp0" only when "username" is stored. String.valueOf turns a
        // missing key into the text "null", while the cast fields (phone, qq, wechat, weibo) stay
        // null.
        Map<String,?> data = getSharedPreferences("sp0", Context.MODE_PRIVATE).getAll();
        if(data.containsKey("username")) {
            UserInfo info = new UserInfo(
                    String.valueOf(data.get("username")),
                    (String) data.get("phone"),
                    String.valueOf(data.get("loadtime")),
                    String.valueOf(data.get("ip")),
                    String.valueOf(data.get("city")),
                    String.valueOf(data.get("nickname")),
                    String.valueOf(data.get("token")),
                    (String) data.get("qq"),
                    (String) data.get("wechat"),
                    (String) data.get("weibo")
            );
            Object last = data.get("lastLogin");
            // A lastLogin stored as anything other than a Long counts as 0.
            info.setLastLogin(last instanceof Long ? (long)last : 0);
            UserSession.currentUser = info;


        }
        // A logged-in user whose login has expired is told so and sent through navigateToMain. In
        // every other case the current token is uploaded.
        if(!UserSession.isGuest() && UserSession.isLoginExpired()) {
            Toast.makeText(this, "用户登录过期", Toast.LENGTH_LONG).show();
            UserSession.navigateToMain(this);
        }
        else {
            TokenUploader.instance.uploadToken(UserSession.currentUser.getToken());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleStartIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 11000 && homeFragment != null){
            homeFragment.onActivityResult(requestCode,resultCode,data);
        }
        else if(requestCode == 10000) {
            // Only a grant replays the intent; a refusal keeps the main screen instead of asking again.
            if(Environment.isExternalStorageManager()) {
                handleStartIntent(pendingIntent);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        else if(requestCode == 10999){
            if(resultCode == 999){
                // A path ending in "_decrypt" has a companion file with ".apks" appended, so both
                // are deleted.
                String downloadPath = data.getStringExtra("KEY_DELETE_PATH");
                if (downloadPath != null) {
                    if (downloadPath.endsWith("_decrypt")) {
                        FileArchiveUtils.deleteFile(new File(downloadPath + ".apks"));
                    }
                    FileArchiveUtils.deleteFile(new File(downloadPath));
                }

                // Each recorded OBB parent directory is deleted and removed from the shared list,
                // leaving the list empty for the next install.
                for(Iterator<String> iterator = XapkInstaller.obbParentDirs.iterator();iterator.hasNext();){
                    String dir = iterator.next();
                    FileArchiveUtils.deleteFile(new File(dir));
                    iterator.remove();
                }
            }
        }
        else if(requestCode == 20000){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (hasInstallPermission) {
                    // Once the user has allowed installs from unknown sources, every queued
                    // install path is passed to openFile.
                    DownloadTaskManager.instance.getInstallPaths().forEach(this::openFile);
                }
                else {
                    Toast.makeText(this,"安装失败，缺少安装未知来源应用权限", Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // The arrays are empty when the request was interrupted, so grantResults[0] is read only
        // when a result exists.
        if(permissions.length == 0){
            return;
        }
        if(requestCode == 10000 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            handleIntent(pendingIntent);
        }
    }

}
