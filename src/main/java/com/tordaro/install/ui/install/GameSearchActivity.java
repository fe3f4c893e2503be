/*
 * Runs a game search screen. A keyword typed in the input starts a paged network search on a
 * shared thread pool, and the reply comes back as a message to ResultHandler on the main thread.
 * Depending on the message code, the JSON array either replaces the game list (a new search) or is
 * appended to it (the next page), and both paths end in refreshUi. refreshUi syncs each game's
 * download state with DownloadTaskManager, updates the task badge and, after a short delay, gives
 * the adapter the rows for the current page. The fields page, lastPage and keyword are shared
 * state that the search, paging and refresh code all read and change.
 */
package com.tordaro.install.ui.install;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.tordaro.install.R;
import com.tordaro.install.data.downloaddata;

import app.base.BaseActivity;
import app.download.task.DownloadCallback;
import app.download.task.DownloadTaskManager;
import app.download.task.ItemClickListener;
import app.download.task.LoadMoreListener;
import app.download.task.SearchTextWatcher;
import app.game.ui.GamePackageAdapter;
import app.net.GameUtils;
import app.net.SearchTask;
import app.thread.ThreadPools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.droidlover.xrecyclerview.SimpleLoadMoreFooter;

public class GameSearchActivity extends BaseActivity {
    public TextView resultCount;
    public TextView badgeText;
    public EditText searchInput;
    public ImageView backButton;
    public XRecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;

    public Handler handler;

    public GamePackageAdapter adapter;
    /**
     * Holds every loaded game across all pages, in load order; buildItems slices it by page.
     */
    public ArrayList<downloaddata> games = new ArrayList<>();

    /**
     * page is 1-based and is the page most recently requested; lastPage stays 0 until the end of
     * the results is known.
     */
    public int page = 1;
    public int lastPage = 0;
    /**
     * While lastPage is still 0, this is passed to the list as its page limit, so load-more keeps
     * being offered.
     */
    public int maxPage = 999;  // 最大页数
    public String keyword = "";

    /** 把 JSON 字符串追加到 games 列表 */
    public static void appendGamesFromJson(GameSearchActivity activity, String json) {
        // Returns with no UI refresh, so an empty string leaves the list and the spinner as they
        // were.
        if (json.isEmpty()) return;
        try {
            JSONArray arr = new JSONArray(json);
            if (arr.length() == 0) {
                // An empty page means the previous one was the last. For example, if page 3 comes
                // back empty, page and lastPage both become 2 and the list is told it holds 2 of 2
                // pages. No refresh follows, since nothing was added.
                activity.lastPage = --activity.page;
                activity.recyclerView.setPage(activity.page, activity.lastPage);
                return;
            }
            for (int i = 0; i < arr.length(); i++) {
                // getString throws for a missing key, which ends the loop in the catch below;
                // games parsed before it stay in the list.
                JSONObject obj = arr.getJSONObject(i);
                downloaddata d = new downloaddata();
                d.name = obj.getString("title");
                d.img = obj.getString("logo");
                d.filetype = "格式：" + obj.getString("format");
                d.downurl = obj.getString("androiddown");
                d.filesize = "大小：" + obj.getString("android_size").replace(" ", "");
                d.gameid = obj.getString("id");
                d.introduction = obj.getString("introduction");
                d.tags = obj.getString("tags");
                d.type = obj.getString("type");
                d.android_version = obj.getString("android_version");
                activity.games.add(d);
            }
            // 如果本页数据条数小于 PAGE_SIZE，就将 lastPage 设为当前页
            int PAGE_SIZE = 10;
            // A short page marks the end. For example, 7 items on page 4 sets lastPage to 4, which
            // refreshUi then passes to the list instead of maxPage.
            if (arr.length() < PAGE_SIZE) {
                activity.lastPage = activity.page;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so whatever was added is still shown.
        activity.refreshUi(true);  // 真正刷新列表
    }

    /** 刷新列表项状态（仅更新 downtype 变化的项） */
    public static void updateList(GameSearchActivity activity, boolean notify) {
        // With notify false no new rows are built; only download states and the counts are synced.
        activity.refreshUi(notify);
    }

    /** 清空后全部替换为新数据 */
    public static void replaceGamesFromJson(GameSearchActivity activity, String json) {
        if (json.isEmpty()) return;
        // The list is cleared before parsing, so a malformed reply leaves it empty or partly
        // filled rather than keeping the old results.
        activity.games.clear();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                downloaddata d = new downloaddata();
                d.name = obj.getString("title");
                d.img = obj.getString("logo");
                d.filetype = "格式：" + obj.getString("format");
                d.downurl = obj.getString("androiddown");
                d.filesize = "大小：" + obj.getString("android_size").replace(" ", "");
                d.gameid = obj.getString("id");
                d.introduction = obj.getString("introduction");
                d.tags = obj.getString("tags");
                d.type = obj.getString("type");
                d.android_version = obj.getString("android_version");
                activity.games.add(d);
            }
            // 同样，如果小于 PAGE_SIZE，就把 lastPage 设为当前页
            int PAGE_SIZE = 10;
            // An empty array also lands here, since 0 is below 10, so an empty search sets
            // lastPage to the current page.
            if (arr.length() < PAGE_SIZE) {
                activity.lastPage = activity.page;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.refreshUi(true);  // 真正刷新列表
    }

    public final List<GamePackageAdapter.GameItem> buildItems(int currentPage) {
        int PAGE_SIZE = 10;
        // Because games holds every loaded page in order, page 3 starts at index 20. Every game
        // from there to the end is returned, not just 10, which is why the caller only appends
        // these rows for pages after the first.
        int start = (currentPage - 1) * PAGE_SIZE;
        ArrayList<GamePackageAdapter.GameItem> list = new ArrayList<>();
        for (int i = start; i < games.size(); i++) {
            downloaddata g = games.get(i);
            list.add(new GamePackageAdapter.GameItem(
                    g.name, g.img, g.bmpimg, g.filesize,
                    g.downurl, g.filetype, g.downtype, false, ""
            ));
        }
        return list;
    }


    /** 统一的刷新：更新下载任务数与搜索结果列表 */
    public final void refreshUi(boolean scrollToTop) {
        // 同步“下载中任务”数量
        DownloadTaskManager mgr = DownloadTaskManager.instance;
        DownloadTaskManager.TaskListCallback callback =
                tasks -> {
                    int count = tasks.size();
                    if (count > 0) {
                        badgeText.setVisibility(View.VISIBLE);
                        badgeText.setText(String.valueOf(count));
                    } else {
                        badgeText.setVisibility(View.GONE);
                    }
                };
        // The badge counts the tasks handed back through applyTasks; it shows the number when it
        // is above zero and hides otherwise.
        mgr.taskStore.loadAll(tasks -> mgr.applyTasks(callback, tasks));

        // 更新 status
        boolean changed = false;
        for (int i = 0; i < games.size(); i++) {
            downloaddata g = games.get(i);
            // A found task's state is copied to the game; a game with no matching task falls back
            // to state 0.
            downloaddata download = mgr.findByUrl(g.downurl);
            if (download != null) {
                g.downtype = download.downtype;
            } else {
                if (g.downtype > 0) g.downtype = 0;
            }

            // Every adapter row is checked against every game, so the cost grows with both list
            // sizes; only rows whose state differs set changed.
            for (int j = 0; j < adapter.items.size(); j++) {
                GamePackageAdapter.GameItem list = adapter.items.get(j);
                // downloadUrl is compared with downurl here. The adapter item therefore carries
                // the game's download URL in that field.
                if (list.downloadUrl.equals(g.downurl)) {
                    if (list.downloadState != g.downtype) {
                        list.downloadState = g.downtype;
                        changed = true;
                    }
                }
            }
        }

        // A changed item state redraws the rows; a new page (scrollToTop) is added either way.
        if (changed) {
            adapter.notifyDataSetChanged();
        }
        if (scrollToTop) {
            // The page is captured now, so a page change during the 500 ms delay does not alter
            // which rows are built.
            int  currentPage = page;
            recyclerView.postDelayed(() -> {
                List<GamePackageAdapter.GameItem> items = buildItems(currentPage);
                // Page 1 replaces the adapter contents and later pages add to them, matching
                // buildItems returning only the rows from that page onward.
                if (currentPage > 1) {
                    adapter.addItems(items);
                } else {
                    adapter.setItems(items);
                }
                recyclerView.setPage(currentPage, (lastPage == 0) ? maxPage : lastPage);
                refreshLayout.setRefreshing(false);
            }, 500);
        }
        // Set at once, before the delayed rows appear, and counts every loaded game.
        resultCount.setText(String.valueOf(games.size()));
    }


    public void installPackage(String saveFileName,String extension[]) {
        // Empty or null names are skipped before the file is handed to the task manager.
        if (TextUtils.isEmpty(saveFileName)) return;
        DownloadTaskManager.instance.installFile(this, saveFileName,extension);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20000) {
            // The install permission is checked only on Android 8.0 and later; on older versions
            // this result does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean haveInstallPermission = this.getPackageManager().canRequestPackageInstalls();
                if (haveInstallPermission) {
                    Map<String, String[]> paths = DownloadTaskManager.instance.getInstallPaths();
                    // Each map entry pairs a saved file name with its extension array, and each
                    // entry is installed in turn.
                    paths.forEach(this::installPackage);
                } else {
                    Toast.makeText(this, "安装失败，缺少安装未知来源应用权限", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 30000 || requestCode == 111) {
            // Code 111 is the result from the download task screen opened by downloadCon. Item
            // states are synced without rebuilding rows, and the manager's listener and handler
            // are pointed back at this activity.
            refreshUi(false);
            DownloadTaskManager mgr = DownloadTaskManager.instance;
            mgr.listener = new DownloadCallback(this);
            mgr.handler = handler;
        }
        else{
            // Any other request code only looks up the badge view again and reloads the task
            // count.
            badgeText = findViewById(R.id.badgeText);
            DownloadTaskManager mgr = DownloadTaskManager.instance;
            DownloadTaskManager.TaskListCallback callback =
                    tasks -> {
                        int count1 = tasks.size();
                        if (count1 > 0) {
                            badgeText.setVisibility(View.VISIBLE);
                            badgeText.setText(String.valueOf(count1));
                        } else {
                            badgeText.setVisibility(View.GONE);
                        }
                    };
            mgr.taskStore.loadAll(tasks -> mgr.applyTasks(callback, tasks));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_page_activity);

        // 初始化 Handler（处理列表更新之类的）
        handler = new ResultHandler(this, null);

        // 返回按钮
        ((ImageView) findViewById(R.id.left))
                .setOnClickListener(v -> finish());

        resultCount = findViewById(R.id.resultCount);
        backButton  = findViewById(R.id.backButton);
        resultCount.setText("0");
        // 搜索输入框
        searchInput = findViewById(R.id.searchInput);
        // 失去焦点时隐藏软键盘
        searchInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        //EditText实时监听文字变化
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        // 键盘回车键监听
        searchInput.setOnKeyListener((v, keyCode, event) -> {
            // Only the key code is checked, not the key action. Returning false leaves the event
            // unconsumed.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                String key = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    Toast.makeText(getApplicationContext(), "输入框为空，请输入", Toast.LENGTH_SHORT).show();
                } else {
                    // A new search restarts at page 1 with an unknown end; type 3 makes the
                    // handler replace the list.
                    page = 1;
                    keyword = key;
                    lastPage = 0;
                    requestGames(page, key, 3);
                }
            }
            return false;
        });

        LinearLayout downloadCon = findViewById(R.id.downloadCon);
        downloadCon.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(this, DownloadTasksActivity.class);
            // The return from this screen arrives in onActivityResult with code 111.
            startActivityForResult(intent, 111);
        });

        // RecyclerView + 下拉刷新
        recyclerView  = findViewById(R.id.gameRecyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(() -> {
            // The spinner is stopped straight away, without waiting for any network reply.
            recyclerView.onRefresh();
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        });

        if (adapter == null) {
            adapter = new GamePackageAdapter(this);
        }
        // Stable ids are set before setAdapter, because RecyclerView rejects this change once the
        // adapter has observers.
        adapter.setHasStableIds(true);
        recyclerView.verticalLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        adapter.itemListener = new ItemClickListener(this);
        recyclerView.onRefreshAndLoadMoreListener = new LoadMoreListener(this);//初始化加载更多
        recyclerView.changeRefreshEnableState(true);
        // 加载更多的底部视图
        SimpleLoadMoreFooter footer = new SimpleLoadMoreFooter(recyclerView.getContext());
        recyclerView.setLoadMoreView(footer);
        recyclerView.setLoadMoreUIHandler(footer);
        recyclerView.horizontalDivider(R.color.colorDivider, R.dimen.divider_height);
        // 初始化 DownloadTaskManager 监听器
        DownloadTaskManager mgr = DownloadTaskManager.instance;
        // The manager is a shared singleton, so the screen that registered here most recently
        // receives its callbacks; onActivityResult registers them again for the same reason.
        mgr.listener = new DownloadCallback(this);
        mgr.handler = handler;

        // 下载中任务数量徽章
        badgeText = findViewById(R.id.badgeText);
        DownloadTaskManager.TaskListCallback callback =
                tasks -> {
                    int count = tasks.size();
                    if (count > 0) {
                        badgeText.setVisibility(View.VISIBLE);
                        badgeText.setText(String.valueOf(count));
                    } else {
                        badgeText.setVisibility(View.GONE);
                    }
                };
        mgr.taskStore.loadAll(tasks -> mgr.applyTasks(callback, tasks));
        backButton.setOnClickListener(view -> finish());
    }

    /**
     * 发送搜索请求
     */
    public final void requestGames(int currentPage, String str, int type) {
        // Only an exactly empty string is rejected; the enter-key path passes a trimmed keyword.
        if (str.equals("")) return;
        page = currentPage;
        keyword = str;
        SearchTask t = new SearchTask(handler);
        // The type becomes the reply message code: 2 appends a page and 3 replaces the list.
        t.what = type;
        t.requestUrl = GameUtils.buildSearchUrl(keyword, page);
        // 懒加载共享线程池
        if (ThreadPools.netPool == null) {
            synchronized (ThreadPools.class) {
                if (ThreadPools.netPool == null) {
                    ThreadPools.netPool = Executors.newScheduledThreadPool(64, ThreadPools::newNetThread);
                }
            }
        }
        ThreadPools.netPool.execute(t);
    }



    /** 内部的 Handler，用以在主线程里更新 UI（通过保存 Activity 弱引用） */
    public static class ResultHandler extends Handler {
        /**
         * Held weakly so that a pending reply does not keep a finished activity alive; replies for
         * a collected activity are dropped.
         */
        public WeakReference<GameSearchActivity> activityRef;

        public ResultHandler(GameSearchActivity activity, DownloadCallback downloadCallback) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GameSearchActivity act = activityRef.get();
            if (act == null) return;
            switch (msg.what) {
                case 0:
                    // Code 0 shows the text stored under the "json" key as a toast.
                    String text = msg.getData().getString("json");
                    Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    updateList(act, false);
                    break;
                case 2: {
                    String json = msg.getData().getString("json");
                    if (TextUtils.isEmpty(json)) {
                        Toast.makeText(act, "网络错误", Toast.LENGTH_LONG).show();
                        // Steps page back by one, so the page that failed to load can be requested
                        // again.
                        act.page--;
                        act.refreshLayout.setRefreshing(false);
                        act.adapter.notifyDataSetChanged();
                    } else {
                        appendGamesFromJson(act, json);
                    }
                    break;
                }
                case 3: {
                    String json = msg.getData().getString("json");
                    if (TextUtils.isEmpty(json)) {
                        Toast.makeText(act, "网络错误", Toast.LENGTH_LONG).show();
                        // A failed new search keeps the previous list, since nothing was cleared.
                        act.refreshLayout.setRefreshing(false);
                        act.adapter.notifyDataSetChanged();
                    } else {
                        replaceGamesFromJson(act, json);
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }


}
