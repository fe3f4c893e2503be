/*
 * Shows the download task list, keeps it current from DownloadTaskManager and records install
 * outcomes. onCreate registers this screen's handler and listener with the shared manager, loads
 * tasks into downloadList through taskStore.loadAll and applyTasks, and starts a 500 ms redraw
 * loop. Every redraw goes through refreshAdapter, which rebuilds the adapter items from
 * downloadList on the UI thread. DownloadHandler reacts to manager messages: 1 reloads the tasks,
 * 0 shows text and 6 reports a JSON result. onActivityResult turns installer results into downtype
 * 5 or 3 for the selected row and deletes temporary files.
 */
package com.tordaro.install.ui.install;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.tordaro.install.R;
import com.tordaro.install.data.downloaddata;
import com.tordaro.install.ui.user.PrivacyPolicyActivity;

import app.base.BaseActivity;
import app.game.ui.DownloadListAdapter;
import app.ads.reward.RewardAdHelper;
import app.ads.reward.RewardAdManager;
import app.install.XapkInstaller;
import app.thread.ThreadPools;
import app.download.task.AdapterClickListener;
import app.download.task.DownloadTaskListener;
import app.download.task.DownloadTaskManager;
import app.util.FileArchiveUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTasksActivity extends BaseActivity {

    public XRecyclerView recyclerView;
    public List<downloaddata> downloadList = new ArrayList<>();
    public DownloadListAdapter adapter;
    /**
     * -1 means no row is selected; onActivityResult uses the value only when it falls inside
     * downloadList.
     */
    public int selectedPosition = -1;
    /**
     * True only while installDownload runs.
     */
    public boolean installing;
    /**
     * Handed to the shared DownloadTaskManager so the manager can post messages to this screen.
     */
    public Handler handler;

    /**
     * Static entry point used by the repeating redraw Runnable in onCreate.
     */
    public static void refresh(DownloadTasksActivity activity) {
        activity.refreshAdapter();
    }

    /**
     * The activity is held weakly, so the handler the manager keeps does not hold a closed screen
     * in memory. Messages arriving after the activity has been collected are dropped.
     */
    public static class DownloadHandler extends Handler {
        public WeakReference<DownloadTasksActivity> activityRef;
        DownloadHandler(DownloadTasksActivity activity){
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            DownloadTasksActivity activity = activityRef.get();
            if(activity == null){
                return;
            }
            switch (msg.what) {
                // Reloads every task from the store and replaces downloadList before redrawing.
                case 1: {
                    DownloadTaskManager manager = DownloadTaskManager.instance;
                    DownloadTaskManager.TaskListCallback callback = (List<downloaddata> newTasks) -> {
                        activity.downloadList = newTasks;
                        activity.refreshAdapter();
                    };
                    manager.taskStore.loadAll(loaded -> manager.applyTasks(callback, loaded));
                    break;
                }
                case 0: {
                    Toast.makeText(activity, msg.getData().getString("json"), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 6: {
                    // Only a non-null "json" string reaches showResultMessage, whose parsing needs
                    // a value.
                    String json = msg.getData().getString("json");
                    if (json != null) {
                        showResultMessage(activity, json);
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
    /**
     * A "state" of "1" shows the "mes" text, so {"state":"1","mes":"ok"} shows "ok". Any other
     * state, a missing key or malformed JSON shows the fixed failure text. An empty string shows
     * nothing.
     */
    public static void showResultMessage(DownloadTasksActivity activity, String json){
        if (!json.isEmpty()) {
            try {
                JSONObject json1 = new JSONObject(json);
                String m = json1.getString("mes");
                String state = json1.getString("state");
                if (state.equals("1")) {
                    Toast.makeText(activity, m, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds one adapter item per task in downloadList, in the same order, copying the progress
     * and size fields as they are at call time.
     */
    public final List<DownloadListAdapter.DownloadItem> buildItems() {
        List<DownloadListAdapter.DownloadItem> items = new ArrayList<>();
        for (int i = 0; i < downloadList.size(); i++) {
            downloaddata d = downloadList.get(i);
            DownloadListAdapter.DownloadItem item = new DownloadListAdapter.DownloadItem(
                    d.name,
                    d.img,
                    d.filesize,
                    d.downurl,
                    d.filetype,
                    d.downtype,
                    true,
                    d.fdownprogress,
                    d.lsize
            );
            items.add(item);
        }
        return items;
    }

    /**
     * Reads the package name from the archive at filepath, then checks whether that package is
     * installed. An unreadable file yields null and therefore false.
     */
    public final boolean isInstalled(downloaddata d){
        PackageInfo pInfo = FileArchiveUtils.getArchivePackageInfo(this, d.filepath);
        return pInfo != null && FileArchiveUtils.getInstalledPackageInfo(this, pInfo.packageName) != null;
    }

    /**
     * Installs only when the package is absent or older. For example, installed versionCode 12
     * against a task's 13 installs, while 13 against 13 shows the up-to-date message. downtype 4
     * is saved and redrawn before installFile starts, so the row changes state first.
     */
    public void installDownload(downloaddata d) {
        installing = true;
        final PackageInfo pInfo = FileArchiveUtils.getInstalledPackageInfo(this, d.packagename);
        if (pInfo == null || pInfo.versionCode < d.versioncode) {
            d.downtype = 4;
            DownloadTaskManager.instance.saveTask(d);
            refreshAdapter();
            DownloadTaskManager.instance.installFile(this, d.filepath, d.obbPaths);
        }
        else {
            runOnUiThread(()->{
                Toast.makeText(this,"已是最新版本，无需安装", Toast.LENGTH_LONG).show();
            });
        }
        installing = false;
    }

    public void openFile(String path, String uris[]){
        if(TextUtils.isEmpty(path)){
            return;
        }
        DownloadTaskManager.instance.installFile(this,path,uris);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_tasks);
        // Created before the manager is given it further down, so manager messages never find a
        // null handler.
        handler = new DownloadHandler(this);

        findViewById(R.id.btn_back_game).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.title_game)).setText("下载游戏");
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        findViewById(R.id.evaluation).setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("https://m.gamestore.example/appabout.html");
            intent.setData(content_url);
            startActivity(intent);
        });
        findViewById(R.id.param).setOnClickListener(view ->
                startActivity(new Intent(DownloadTasksActivity.this, PrivacyPolicyActivity.class))
        );

        if (adapter == null) {
            adapter = new DownloadListAdapter(this);
        }

        adapter.setHasStableIds(true);
        recyclerView.verticalLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // Row clicks go to AdapterClickListener, which is built around this activity.
        adapter.itemListener = new AdapterClickListener(this);
        recyclerView.horizontalDivider(R.color.colorDivider, R.dimen.divider_height);

        // Both fields are overwritten on the shared manager, so its updates reach whichever screen
        // registered last.
        DownloadTaskManager.instance.listener = new DownloadTaskListener(this);
        DownloadTaskManager.instance.handler = handler;

        // With "ad" set, the first visit (flag "fr" in "sp1" unset) stores the flag and shows
        // RewardAdHelper's ad after 2 seconds. Later visits show RewardAdManager's reward ad right
        // away.
        if(this.getIntent().getBooleanExtra("ad",false)) {
            SharedPreferences prefs = this.getSharedPreferences("sp1", Context.MODE_PRIVATE);
            if(!prefs.getBoolean("fr",false)) {
                prefs.edit().putBoolean("fr",true).apply();
                // Lazily set up the main-thread executor before posting to its handler
                if (ThreadPools.mainExecutor == null) {
                    // The second null check inside the lock ensures that only one thread creates
                    // the main handler and executor.
                    synchronized (ThreadPools.class) {
                        if (ThreadPools.mainExecutor == null) {
                            ThreadPools.mainHandler = new Handler(Looper.getMainLooper());
                            ThreadPools.mainExecutor = ThreadPools::runOnMainThread;
                        }
                    }
                }
                ThreadPools.mainHandler.postDelayed(()->RewardAdHelper.INSTANCE.showAd(this),2000);
            }
            else {
                RewardAdManager.INSTANCE.showRewardAd(this);
            }
        }

        DownloadTaskManager manager = DownloadTaskManager.instance;
        DownloadTaskManager.TaskListCallback callback = (List<downloaddata> newTasks) -> {
            this.downloadList = newTasks;
            refreshAdapter();
        };
        // Initial load; the callback swaps in the loaded list and redraws it.
        manager.taskStore.loadAll(loaded -> manager.applyTasks(callback, loaded));

        // Created on the UI thread, so the repeating redraw runs on the main looper.
        final Handler refreshHandler = new Handler();
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The redraw stops once the screen closes.
                if (isFinishing() || isDestroyed()) return;
                refresh(DownloadTasksActivity.this);
                // Reposts itself, so the list redraws every 500 ms and picks up progress changes
                // made to the task objects.
                refreshHandler.postDelayed(this, 500);
            }
        }, 500);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10999) {
            if (resultCode == 999) {
                // A reported success, or a package that turns out to be installed anyway, marks
                // the row 5; otherwise it falls back to 3. The value is saved through the manager
                // so it persists.
                boolean success = data.getBooleanExtra("KEY_RESULT", false);
                if(selectedPosition >= 0 && selectedPosition < downloadList.size()) {
                    downloadList.get(selectedPosition).downtype = success || isInstalled(downloadList.get(selectedPosition)) ? 5 : 3;
                    DownloadTaskManager.instance.saveTask(downloadList.get(selectedPosition));
                    refreshAdapter();
                }
                String downloadPath = data.getStringExtra("KEY_DELETE_PATH");
                if (downloadPath != null) {
                    if (downloadPath.endsWith("_decrypt")) {
                        FileArchiveUtils.deleteFile(new File(downloadPath + ".apks"));
                    }
                    FileArchiveUtils.deleteFile(new File(downloadPath));
                }

            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled installer rechecks the package directly, because a cancel still
                // leaves the row at 5 if the package is already installed.
                if(selectedPosition >= 0 && selectedPosition < downloadList.size()) {
                    downloaddata d = downloadList.get(selectedPosition);
                    downloadList.get(selectedPosition).downtype = isInstalled(d) ? 5 : 3;
                    DownloadTaskManager.instance.saveTask(downloadList.get(selectedPosition));
                    refreshAdapter();
                }
            }

            // Runs for every 10999 result code, so the extracted OBB directories are removed
            // whether the install succeeded, failed or was cancelled.
            for(Iterator<String> iterator = XapkInstaller.obbParentDirs.iterator();iterator.hasNext();){
                String dir = iterator.next();
                FileArchiveUtils.deleteFile(new File(dir));
                iterator.remove();
            }
        }
        else if(requestCode == 20000){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (hasInstallPermission) {
                    DownloadTaskManager.instance.getInstallPaths().forEach(this::openFile);
                }
                else {
                    Toast.makeText(this,"安装失败，缺少安装未知来源应用权限", Toast.LENGTH_LONG).show();
                }
            }
        }
        else if(requestCode == 30000){
            // Code 30000 replaces the list without an immediate redraw, relying on the 500 ms
            // loop. It also re-registers the listener and handler so the shared manager reports to
            // this screen again.
            DownloadTaskManager manager = DownloadTaskManager.instance;
            DownloadTaskManager.TaskListCallback callback = (List<downloaddata> newTasks) -> {
                this.downloadList = newTasks;
            };
            manager.taskStore.loadAll(loaded -> manager.applyTasks(callback, loaded));
            DownloadTaskManager.instance.listener = new DownloadTaskListener(this);
            DownloadTaskManager.instance.handler = this.handler;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Posting to the RecyclerView runs the rebuild on the UI thread, so manager callbacks and
     * handler messages from any thread can call this.
     */
    public final void refreshAdapter() {
        recyclerView.post(() -> {
            List<DownloadListAdapter.DownloadItem> items = buildItems();
            adapter.setItems(items);
            recyclerView.setPage(1, 9999);
        });
    }

}
