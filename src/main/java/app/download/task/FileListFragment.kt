/*
 * Lists package files found on the device (apk, xapk, obb, apkm, zip, apkb, apks), each shown with
 * its label, icon, version and size, filtered by extension and sorted by name, size or
 * modification time. onViewCreated wires the list, sort rows and listeners, then checks the stored
 * privacy flag: if it is set, loadFiles runs and an update check starts; otherwise
 * PrivacyPolicyLoader is queued on a one-thread scheduled pool. loadFiles checks the storage
 * permission and starts a MediaScanner. The scanner's callback hands its results to a single
 * background thread, which builds downloaddata entries and swaps them into fileList under the
 * fragment's lock. That thread then calls filterAndSort, posts a PageLoadTask, links OBB files to
 * matching APKs and hides the progress bar on the main thread. fileList, filteredList, sortMode,
 * isAscending and currentFormatFilter are shared between that thread and toggleSort on the UI
 * thread, and FragmentHandler lets other code trigger a reload through MyApplication.
 */
package app.download.task

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.NinePatchDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.droidlover.xrecyclerview.XRecyclerView

import com.tordaro.install.MyApplication
import com.tordaro.install.R
import com.tordaro.install.data.downloaddata
import com.tordaro.install.ui.MainActivity
import com.tordaro.install.widget.LineWrapRadioGroup

import app.game.ui.GamePackageAdapter
import app.widget.CustomDialog
import app.install.XapkInstaller
import xapk.scan.MediaFile
import xapk.scan.MediaScanner
import app.util.sort.PinyinSorter
import app.util.sort.SortManager
import app.thread.ThreadPools
import app.update.UpdateChecker
import app.update.VersionInfo
import app.net.GameUtils

import app.util.FileArchiveUtils

import unnamed.GameSearchClickListener
import unnamed.PrivacyDialogListener
import unnamed.SelectTypeClickListener

import java.io.File
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

import kotlin.math.min

/**
 * 本地文件列表 Fragment。
 *
 * 负责展示本地的游戏文件，支持按名称、大小、时间排序，
 * 也支持按文件类型过滤。
 */
class FileListFragment : Fragment() {
    /**
     * 过滤后的文件列表，用于适配器展示。
     */
    @JvmField
    var filteredList: MutableList<downloaddata>? = null

    /**
     * Created in onViewCreated only while it is null, so the same adapter, with stable ids turned
     * on before attaching, is reused when the view is rebuilt during the fragment's life.
     */
    @JvmField
    var gameListAdapter: GamePackageAdapter? = null

    /** 当前排序模式：0=按名称，1=按大小，2=按时间 */
    @JvmField
    var sortMode: Int = 0
    @JvmField
    var selectTypeExpanded: Boolean = false

    /** 原始文件列表，从扫描结果加载 */
    @JvmField
    val fileList: MutableList<downloaddata> = java.util.ArrayList<downloaddata>()
    /**
     * Indexed by sort id (0 name, 1 size, 2 time), matching sortMode; filled in onViewCreated, and
     * toggleSort dereferences entries with !!, so sorting must not be triggered before the view
     * exists.
     */
    @JvmField
    val sortButtons = arrayOfNulls<TextView>(3)
    /**
     * Flipped by toggleSort when the same sort row is clicked again and reset to true when a
     * different row is chosen; passed into filterAndSort so the comparator itself produces the
     * chosen direction.
     */
    @JvmField
    var isAscending: Boolean = true
    /**
     * Matched by filterAndSort against the lowercased file path, so the suffix must itself be
     * lowercase with its leading dot; starting at ".xapk" means only xapk files show until the
     * type is changed.
     */
    @JvmField
    var currentFormatFilter: String = FileExtension.XAPK.extension

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the fragment; onViewCreated stores it in MyApplication.handler so messages can
     * reach this fragment.
     */
    @JvmField
    val fragmentHandler: Handler = FragmentHandler(this)

    /** 支持过滤的文件格式枚举 */
    enum class FileExtension(@JvmField val extension: String) {
        // Every value is lowercase and starts with a dot, which filterAndSort relies on because it
        // lowercases only the path, not the filter; ".apk" does not match "x.apks" or "x.xapk",
        // since endsWith compares the whole suffix.
        APK(".apk"),
        XAPK(".xapk"),
        OBB(".obb"),
        APKM(".apkm"),
        ZIP(".zip"),
        APKB(".apkb"),
        APKS(".apks")
    }

    /**
     * Helpers take the fragment as an explicit parameter and are exposed as JVM statics, so
     * listener and task classes can call them without holding a companion reference.
     */
    companion object {
        /** 需要动态请求的权限数组 */
        @JvmField
        val dangerousPermissions = arrayOf<String>(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        /**
         * 排序按钮点击处理。
         * 点击同一按钮切换排序方向，点击不同按钮切换排序字段。
         *
         * @param sortId 排序字段 ID：0=名称，1=大小，2=时间
         */
        @JvmStatic
        fun toggleSort(fragment: FileListFragment, sortId: Int) {
            // previousSortMode starts as the current field; it later tells which button, if any,
            // must lose its highlight.
            var previousSortMode = fragment.sortMode
            // Example: with sortMode 0, clicking name again flips the direction and leaves the
            // name button highlighted; clicking time instead sets sortMode 2, makes the order
            // ascending and reverts the name button.
            if (previousSortMode == sortId) {
                fragment.isAscending = !fragment.isAscending
                // -1 marks that no other button needs its colour reverted, because the selected
                // button has not changed.
                previousSortMode = -1
            } else {
                // 切换到新的排序字段，默认升序
                fragment.isAscending = true
                // sortMode changes only in this branch; a repeat click keeps the same field and
                // only the direction changes.
                fragment.sortMode = sortId
            }

            // 更新按钮颜色：当前选中按钮高亮，之前的按钮恢复
            fragment.sortButtons[sortId]!!.setTextColor(
                fragment.getResources().getColor(R.color.purple_200)
            )
            // Skips the revert after a repeat click, so the button just set to the highlight
            // colour is not immediately turned back.
            if (previousSortMode >= 0) {
                fragment.sortButtons[previousSortMode]!!.setTextColor(
                    fragment.getResources().getColor(R.color.purple_500)
                )
            }

            // filterAndSort is synchronized on the fragment, so a click on the UI thread waits
            // here while a background scan is swapping in fileList under the same lock.
            fragment.filterAndSort(fragment.sortMode, fragment.isAscending, fragment.currentFormatFilter)

            // 延迟刷新 RecyclerView
            val recyclerView = fragment.view?.findViewById<XRecyclerView>(R.id.xrv_game_list)
            if (recyclerView != null) {
                // Posting lets the refresh run on the UI thread after the current event; nothing
                // is refreshed once the fragment's view is gone, since view is then null.
                recyclerView.post(PageLoadTask(fragment, 1))
            }
        }

        /**
         * 通过 RecyclerView 延迟执行刷新任务。
         *
         * @param page 加载的页码
         */
        @JvmStatic
        fun scheduleRefresh(fragment: FileListFragment, page: Int) {
            // View.post queues the task onto the UI thread, which is what lets the background scan
            // in loadFiles ask for a refresh; with no view, the request is dropped.
            val recyclerView = fragment.view?.findViewById<XRecyclerView>(R.id.xrv_game_list)
            if (recyclerView != null) {
                recyclerView.post(PageLoadTask(fragment, page))
            }
        }

        /**
         * 显示隐私政策对话框。
         */
        @JvmStatic
        fun showPrivacyPolicy(fragment: FileListFragment, model: String) {
            // Inflated with no parent because the view is handed to the dialog builder, which
            // places it itself.
            val view: View = View.inflate(fragment.getContext(), R.layout.dialog_privacy, null)
            val textView = view.findViewById<TextView>(R.id.tv_message)
            // The model string is rendered as HTML, so tags in it become formatting in the dialog
            // text.
            textView.text = Html.fromHtml(model)

            val dialogBuilder = CustomDialog.DialogBuilder(fragment.getContext())
            dialogBuilder.title = "隐私政策"
            dialogBuilder.view = view
            dialogBuilder.positiveText = "同意"
            // Both buttons use the same listener class, told apart by its first argument: 0 for
            // the agree button and 1 for the refuse button.
            dialogBuilder.positiveListener = PrivacyDialogListener(0, fragment)
            dialogBuilder.negativeText = "拒绝"
            dialogBuilder.negativeListener = PrivacyDialogListener(1, fragment)
            val dialog = dialogBuilder.create()
            // Not cancelable, so back or an outside touch cannot close the dialog; only one of the
            // two buttons ends it.
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    /**
     * 按过滤条件和排序模式处理文件列表。
     *
     * @param sortMode 排序模式：0=名称，1=大小，2=时间
     * @param isAscending true=升序，false=降序
     * @param formatFilter 文件格式过滤，如 ".xapk"、".apk"
     */
    @Synchronized
    fun filterAndSort(sortMode: Int, isAscending: Boolean, formatFilter: String) {
        // 第一步：按格式过滤，只保留指定后缀的文件
        val filtered = java.util.ArrayList<downloaddata>()
        // Reads fileList while holding the fragment lock, which the scan thread also takes before
        // clearing and refilling it, so the loop never sees a half-built list.
        for (item in fileList) {
            // Only the path is lowercased: "Game.XAPK" passes the ".xapk" filter, but an uppercase
            // filter would never match anything.
            if (item.filepath.lowercase(Locale.ROOT).endsWith(formatFilter)) {
                filtered.add(item)
            }
        }
        // A fresh list is assigned on every call, so readers holding the old filteredList keep the
        // old contents; this method does not notify the adapter itself.
        this.filteredList = filtered.toMutableList()

        // 第二步：创建比较器并排序
        val comparator: java.util.Comparator<downloaddata> = object : java.util.Comparator<downloaddata> {
            // The comparator reads the sortMode and isAscending parameters, which shadow the
            // fields, and applies the direction inside each branch instead of reversing the list
            // afterwards.
            override fun compare(o1: downloaddata, o2: downloaddata): Int {
                when (sortMode) {
                    0 -> {
                        // 按名称排序：支持中文拼音排序
                        val sortManager = SortManager.SingletonHolder.INSTANCE
                        // Double-checked, lazy creation of the shared PinyinSorter, locked on the
                        // SortManager class so concurrent sorts build only one instance.
                        if (sortManager.pinyinSorter == null) {
                            synchronized(SortManager::class.java) {
                                if (sortManager.pinyinSorter == null) {
                                    sortManager.pinyinSorter = PinyinSorter()
                                }
                            }
                        }
                        val pinyinSorter = sortManager.pinyinSorter!!

                        val name1 = o1.name
                        val name2 = o2.name

                        // Only the shared prefix is compared: "ab" and "abc" return 0, and because
                        // Collections.sort is stable such ties keep their order in fileList.
                        val minLength = min(name1.length, name2.length)

                        for (i in 0..<minLength) {
                            val char1 = name1.get(i)
                            val char2 = name2.get(i)

                            // 判断每个字符是否是中文汉字
                            val isChinese1 =
                                PinyinSorter.CHINESE_CHAR_PATTERN.matcher(char1.toString()).find()
                            // Each character is tested on its own by running the
                            // CHINESE_CHAR_PATTERN matcher over a one-character string.
                            val isChinese2 =
                                PinyinSorter.CHINESE_CHAR_PATTERN.matcher(char2.toString()).find()

                            val result: Int
                            // When both characters are Chinese, or (below) when neither is, the
                            // sorter's character comparator decides and takes the direction flag
                            // itself.
                            if (isChinese1 and isChinese2) {
                                // 两个字都是中文
                                result = pinyinSorter.charComparator.compareChars(
                                    char1, char2, isAscending
                                )
                            } else {
                                // Mixed pair: ascending puts the Chinese character after the other
                                // one, descending puts it first. Example, ascending with "a"
                                // against a Chinese character gives -1, so "a" comes first.
                                if (isChinese1 or isChinese2) {
                                    // 一个中文，一个非中文
                                    return if (if (isAscending) isChinese1 else isChinese2) 1 else -1
                                } else {
                                    // 两个字都不是中文
                                    result = pinyinSorter.charComparator.compareChars(
                                        char1, char2, isAscending
                                    )
                                }
                            }

                            // 如果有字符差异，直接返回结果
                            if (result != 0) {
                                return result
                            }
                        }
                        // All characters up to the shorter length matched, so the names count as
                        // equal whatever their lengths.
                        return 0
                    }

                    1 -> {
                        // 按文件大小排序
                        val size1 = o1.filesize
                        val size2 = o2.filesize
                        // filesize holds display text built in loadFiles, so both values go
                        // through GameUtils.parseSize before comparing as numbers.
                        val s1 = GameUtils.parseSize(size1)
                        val s2 = GameUtils.parseSize(size2)

                        // Ascending returns 1 when the first file is larger, moving it after the
                        // smaller one; descending returns the opposite sign.
                        if (s1 > s2) {
                            return if (isAscending) 1 else -1
                        }
                        if (s1 < s2) {
                            return if (isAscending) -1 else 1
                        }
                        return 0
                    }

                    2 -> {
                        // 按时间排序
                        val sortManager = SortManager.SingletonHolder.INSTANCE
                        // A new File is made for each path on every comparison, and the time
                        // comparator is handed the direction as well.
                        return sortManager.getFileComparator().compareLastModified(
                            File(o1.filepath), File(o2.filepath),
                            isAscending
                        )
                    }

                    else -> return 0
                }
            }
        }


        // 执行排序
        if (filteredList!!.size > 1) {
            // Lists of zero or one item are left as they are; Collections.sort is stable, so
            // entries the comparator calls equal keep their relative order.
            Collections.sort(filteredList!!, comparator)
        }
    }

    /**
     * 检查是否已授予指定的所有权限。
     *
     * @param permissions 权限数组
     * @return true=全部已授予，false=存在未授予
     */
    fun hasPermissions(vararg permissions: String?): Boolean {
        // Returns false at the first denied permission; an empty argument list returns true.
        // getContext()!! throws if the fragment is detached, and a null element throws at
        // permission!!.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(getContext()!!, permission!!) == PackageManager.PERMISSION_DENIED) {
                // 权限未授予
                return false
            }
        }
        return true
    }

    /**
     * 加载并扫描本地文件。
     * 通过 MediaScanner 扫描文件，解析文件信息并展示到列表。
     */
    fun loadFiles() {
        // A detached fragment has no context, so the scan is skipped without any message.
        val context = context ?: return
        // The listener's onScanned only builds and queues a task; all parsing of the scanned files
        // happens on the single background executor.
        val mediaScanner =
            MediaScanner(context, object : MediaScanner.ScanListener<MediaFile> {
                override fun onScanned(documents: MutableList<MediaFile>) {
                    // Any document can be dropped by the checks below (size "0", empty path,
                    // missing file, zip without an apk entry); an empty size string is kept and
                    // later shown as unknown.
                    val scanTask = Runnable {
                        // This runs on the single background thread; the files are gathered in
                        // scanned and put into fileList under the lock filterAndSort holds, so a
                        // sort from the UI never meets a half-built list. Only one scan runs at a
                        // time because the executor has a single thread.
                        val scanned = java.util.ArrayList<downloaddata>()

                        // 遍历扫描结果，解析每个文件
                        for (document in documents) {
                            // The comparison is on the size string, so only a literal "0" is
                            // skipped here.
                            if ("0" == document.size) {
                                // 跳过大小为 0 的文件
                                continue
                            }
                            val path = document.path
                            if (path.isEmpty()) {
                                continue
                            }


                            // The path reported by the scanner is checked on disk, so entries for
                            // files already deleted are dropped.
                            if (!File(path).exists()) {
                                // 文件路径无效，跳过
                                continue
                            }

                            // Stays null unless a label is read from the archive, in which case
                            // the scanner's title is used instead.
                            var name: String? = null

                            // A .zip is listed only if at least one entry ends in ".apk"; if the
                            // zip cannot be opened, the exception is swallowed and the file is
                            // kept.
                            if (path.endsWith(".zip")) {
                                try {
                                    val zipFile = ZipFile(path)
                                    val entries: java.util.Enumeration<out ZipEntry?> =
                                        zipFile.entries()
                                    var isXapk = false
                                    while (entries.hasMoreElements()) {
                                        val entry = entries.nextElement()
                                        val entryName = entry!!.getName()
                                        if (entryName.endsWith(".apk")) {
                                            isXapk = true
                                            break
                                        }
                                    }
                                    zipFile.close()
                                    if (!isXapk) {
                                        continue
                                    }
                                } catch (e: Exception) {
                                }
                            }

                            val file = File(path)
                            if (file.exists()) {
                                try {
                                    // The application info is read from the parsed result through
                                    // reflection on its declared applicationInfo field; when it is
                                    // null, name stays null.
                                    val pkgInfo = FileArchiveUtils.parseArchive(path)
                                    if (pkgInfo != null) {
                                        // 使用反射获取 applicationInfo
                                        val applicationField = pkgInfo.javaClass
                                            .getDeclaredField("applicationInfo")

                                        if (applicationField.get(pkgInfo) != null) {
                                            val appInfo =
                                                applicationField.get(pkgInfo) as ApplicationInfo?

                                            // 使用资源反射来获取应用标签名
                                            val assetManagerClass: Class<*> =
                                                Class.forName("android.content.res.AssetManager")
                                            // A separate AssetManager with the archive added as an
                                            // asset path gives Resources that resolve the
                                            // archive's own string ids instead of those of this
                                            // app.
                                            val assetManager: Any =
                                                assetManagerClass.newInstance()
                                            val addAssetPathMethod = assetManagerClass
                                                .getDeclaredMethod(
                                                    "addAssetPath",
                                                    String::class.java
                                                )
                                            addAssetPathMethod.invoke(assetManager, path)

                                            val ctxResources = context.resources
                                            // The Resources constructor is looked up by the
                                            // runtime classes of the context's display metrics and
                                            // configuration, then called with those same objects.
                                            val resourceConstructor =
                                                Resources::class.java.getConstructor(
                                                    assetManager.javaClass,
                                                    ctxResources.displayMetrics
                                                        .javaClass,
                                                    ctxResources.configuration.javaClass
                                                )

                                            val resources = resourceConstructor
                                                .newInstance(
                                                    assetManager,
                                                    ctxResources.displayMetrics,
                                                    ctxResources.configuration
                                                )

                                            val pm = context.getPackageManager()
                                            if (appInfo != null) {
                                                // 获取应用名称
                                                if (appInfo.labelRes != 0) {
                                                    // A label resource id is read from the archive's
                                                    // resources; any exception in this block, including
                                                    // a failed cast to String, leaves name null so the
                                                    // scanner title is used.
                                                    name =
                                                        resources.getText(appInfo.labelRes) as String
                                                } else {
                                                    // With no label resource, the package manager's
                                                    // label is tried, and the file name is used when it
                                                    // comes back empty.
                                                    name = appInfo.loadLabel(pm).toString()
                                                    if (TextUtils.isEmpty(name)) {
                                                        name = file.name
                                                    }
                                                }
                                            }
                                            (assetManager as AutoCloseable).close()
                                        }
                                    }
                                } catch (e: Exception) {
                                    // 解析失败
                                    name = null
                                }
                            }

                            // The scanner title is the last fallback, used for obb files and any
                            // archive whose label could not be read.
                            if (null == name) {
                                // 使用扫描结果中的标题作为备用显示名
                                name = document.title
                            }
                            val file2 = downloaddata()
                            file2.name = name

                            // 使用封装的方法获取 APK 基础信息
                            val info = FileArchiveUtils.getPackageInfo(context, path)

                            // 获取 applicationInfo 用于图标加载
                            var appInfo: android.content.pm.ApplicationInfo?
                            if (info != null) {
                                // Pointing sourceDir and publicSourceDir at the archive makes
                                // loadIcon read the icon from that file rather than from an
                                // installed package.
                                appInfo = info.applicationInfo
                                // 设置文件路径，以便加载图标
                                appInfo.sourceDir = path
                                appInfo.publicSourceDir = path
                            } else {
                                appInfo = null
                            }

                            // 加载应用图标用于显示
                            var iconDrawable: Drawable? = null
                            // loadIcon falls back to a default icon when the package has none, so
                            // a non-null appInfo always leads to the bitmap branch below.
                            if (appInfo != null) {
                                iconDrawable =
                                    appInfo.loadIcon(context.getPackageManager()
                                    )
                            }

                            if (iconDrawable != null) {
                                // 兼容不同版本的图标类型转换
                                var bitmap: Bitmap? = null
                                // Only bitmap, adaptive (API 26+) and nine-patch drawables become
                                // bitmaps; any other drawable type leaves bitmap null.
                                if (iconDrawable is BitmapDrawable) {
                                    bitmap = iconDrawable.bitmap
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                    && iconDrawable is AdaptiveIconDrawable
                                ) {
                                    // Android 8.0+ 自适应图标
                                    val drawables =
                                        java.util.ArrayList<Drawable?>()
                                    drawables.add(iconDrawable.background)
                                    drawables.add(iconDrawable.foreground)
                                    // The adaptive icon's background and foreground are stacked
                                    // and drawn at the layer's intrinsic size onto an ARGB_8888
                                    // bitmap.
                                    val layerDrawable = LayerDrawable(
                                        drawables.toTypedArray<Drawable?>()
                                    )
                                    bitmap = Bitmap.createBitmap(
                                        layerDrawable.intrinsicWidth, layerDrawable.intrinsicHeight,
                                        Bitmap.Config.ARGB_8888
                                    )
                                    val canvas = Canvas(bitmap)
                                    layerDrawable.setBounds(0, 0, canvas.width, canvas.height)
                                    layerDrawable.draw(canvas)
                                } else if (iconDrawable is NinePatchDrawable) {
                                    // An opaque nine-patch uses RGB_565, halving memory per pixel;
                                    // any translucency needs ARGB_8888 to keep alpha.
                                    bitmap = Bitmap.createBitmap(
                                        iconDrawable.getIntrinsicWidth(),
                                        iconDrawable.getIntrinsicHeight(),
                                        if (iconDrawable.getOpacity() != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
                                    )
                                    val canvas = Canvas(bitmap)
                                    iconDrawable.setBounds(
                                        0,
                                        0,
                                        iconDrawable.getIntrinsicWidth(),
                                        iconDrawable.getIntrinsicHeight()
                                    )
                                    iconDrawable.draw(canvas)
                                }
                                // May be null when the icon's drawable type is not handled above.
                                file2.bmpimg = bitmap
                            } else if (document.path.endsWith(".xapk")
                                || document.path.endsWith(".apks")
                                || document.path.endsWith(".zip")
                            ) {
                                // Reached only when no package info was found; an icon file pulled
                                // out by DownloadTaskManager is decoded, and any failure leaves
                                // the entry with no image.
                                try {
                                    // 尝试从文件中提取图标
                                    val iconFile: File? =
                                        DownloadTaskManager.instance
                                            .extractPng(document.path)
                                    if (iconFile != null) {
                                        file2.bmpimg =
                                            BitmapFactory.decodeFile(iconFile.toString(), null)
                                    }
                                } catch (ioException: Exception) {
                                }
                            }

                            // 设置版本信息
                            val sb = StringBuilder()
                            // The version text always starts with the label, followed by
                            // versionName or the unknown marker when no package info was read.
                            sb.append("版本：")
                            sb.append(if (info == null) "未知" else info.versionName)
                            file2.version = sb.toString()
                            // 设置包名和版本号
                            file2.packagename = if (info == null) null else info.packageName
                            // 0 stands for an unknown version when the archive could not be
                            // parsed.
                            file2.versioncode = if (info == null) 0 else info.versionCode
                            // 设置文件类型
                            file2.filetype = "格式：" + document.extension
                            file2.downtype = 4
                            // 设置下载URL（实际是本地路径）
                            file2.downurl = document.path
                            // filepath is what filterAndSort matches against and what the time
                            // comparator reads, so it must hold the full path.
                            file2.filepath = document.path
                            // 设置文件大小
                            file2.filesize =
                                "大小：" + (if (TextUtils.isEmpty(
                                        document.size
                                    )
                                ) "未知" else GameUtils.formatSize(java.lang.Float.parseFloat(document.size))
                                )

                            // XAPK 文件优先显示（插入到列表头部）
                            if (document.path.endsWith(".xapk")) {
                                // Putting xapk entries at the head places them first in fileList;
                                // since the sort is stable, that order survives among entries the
                                // comparator treats as equal.
                                scanned.add(0, file2)
                            } else {
                                scanned.add(file2)
                            }
                        }

                        // 执行过滤和排序
                        synchronized(this@FileListFragment) {
                            // Clearing and refilling happens under the same lock filterAndSort
                            // uses, then filterAndSort reapplies the user's current field,
                            // direction and type filter.
                            fileList.clear()
                            fileList.addAll(scanned)
                            filterAndSort(sortMode, isAscending, currentFormatFilter)
                        }

                        // 刷新 RecyclerView
                        scheduleRefresh(
                            this@FileListFragment,
                            1
                        )

                        // 处理 OBB 文件与 APK 包名的关联
                        for (file in fileList) {
                            // OBB linking runs after the refresh is posted. Each obb name plus
                            // ".obb" is matched, group 2 of the match is taken as the package
                            // name, and every .apk entry with an equal packagename gets the obb
                            // path added.
                            if (file.filepath.endsWith(".obb")) {
                                val matcher =
                                    XapkInstaller.matchObbName(file.name + ".obb")
                                if (null != matcher) {
                                    val obbPackage = matcher.group(2)
                                    // 将 OBB 路径关联到对应的 APK
                                    for (j in 0..<fileList.size) {
                                        val model = fileList.get(j)
                                        if (model.filepath.endsWith(".apk")
                                            && TextUtils.equals(
                                                obbPackage,
                                                model.packagename
                                            )
                                        ) {
                                            model.addObbPath(file.filepath)
                                        }
                                    }
                                }
                            }
                        }

                        // 隐藏等待进度条
                        if (ThreadPools.mainExecutor == null) {
                            // Lazily creates the shared main-thread executor, double-checked under
                            // the ThreadPools class lock.
                            synchronized(ThreadPools::class.java) {
                                if (ThreadPools.mainExecutor == null) {
                                    ThreadPools.mainHandler = Handler(Looper.getMainLooper())
                                    ThreadPools.mainExecutor = Executor { ThreadPools.runOnMainThread(it) }
                                }
                            }
                        }
                        // The progress bar is hidden on the main thread; if the view has been
                        // destroyed meanwhile, the lookup gives null and nothing is done.
                        ThreadPools.mainExecutor!!.execute(Runnable {
                            val pbWaiting =
                                view?.findViewById<ProgressBar>(R.id.pb_waiting)
                            if (pbWaiting != null) {
                                pbWaiting.setVisibility(View.GONE)
                            }
                        })
                    }
                    // The executor is created lazily with a single thread, so scans queued by
                    // repeated refreshes run one after another, never at once.
                    if (ThreadPools.singleExecutor == null) {
                        synchronized(ThreadPools::class.java) {
                            if (ThreadPools.singleExecutor == null) {
                                ThreadPools.singleExecutor =
                                    Executors.newSingleThreadExecutor { ThreadPools.newSingleThread(it) }
                            }
                        }
                    }
                    ThreadPools.singleExecutor!!.execute(scanTask)
                }
            })

        // 检查存储权限后执行扫描
        if (hasPermissions(*dangerousPermissions)) {
            // requireView throws when there is no view; loadFiles is reached from onViewCreated,
            // the permission result and FragmentHandler message 1.
            val pbWaiting = requireView().findViewById<ProgressBar>(R.id.pb_waiting)
            pbWaiting.setVisibility(View.VISIBLE)
            // Without permission, request code 1 is sent and onRequestPermissionsResult calls
            // loadFiles again once everything is granted.
            mediaScanner.execute()
        } else {
            // 申请存储权限
            requestPermissions(dangerousPermissions, 1)
        }
    }

    /** 更新检查回调 */
    @JvmField
    val updateCallback: UpdateChecker.UpdateCallback = object : UpdateChecker.UpdateCallback {
        // Nothing happens without an update or when the fragment is no longer attached to an
        // activity.
        override fun onCheckResult(checker: UpdateChecker, versionInfo: VersionInfo?, hasUpdate: Boolean) {
            if (!hasUpdate) return
            val activity = getActivity()
            if (null == activity) return

            // versionInfo!! throws if an update is reported with null info; updateType 1 starts
            // the download at once with no dialog.
            if (1 == versionInfo!!.updateType) {
                checker.startDownload(activity)
            } else {
                // 版本更新提示对话框
                val dlgBuilder = CustomDialog.DialogBuilder(activity)
                // The title and message come from checker.versionInfo, not from the versionInfo
                // argument.
                dlgBuilder.title = "发现新版本 v" + checker.versionInfo.version
                // Literal backslash-n sequences in the message become "<br/>" tags.
                dlgBuilder.message = checker.versionInfo.message.replace("\\n", "<br/>")
                dlgBuilder.positiveText = "确定"
                dlgBuilder.positiveListener =
                    DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                        checker.onConfirmUpdate(
                            activity,
                            dialog,
                            which
                        )
                    }
                dlgBuilder.negativeText = "取消"
                dlgBuilder.negativeListener =
                    DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                        UpdateChecker.dismissDialog(
                            dialog,
                            which
                        )
                    }
                val updateDialog = dlgBuilder.create()
                // Not cancelable, so only the confirm or cancel button closes the update dialog.
                updateDialog.setCancelable(false)
                updateDialog.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For request code 11000 the stored task list is reloaded and only the count badge is
        // refreshed.
        if (requestCode == 11000) {
            // 刷新下载任务列表
            val downloadTaskManager = DownloadTaskManager.instance
            val callback = object : DownloadTaskManager.TaskListCallback {
                override fun onTasksLoaded(list: List<downloaddata>) {
                    val size: Int = list.size
                    // 更新下载按钮上的任务数量
                    val tvDownloadNumber = requireView().findViewById<TextView>(
                        R.id.tv_download_number
                    )
                    // The badge is hidden when there are no tasks and shows the task count
                    // otherwise.
                    tvDownloadNumber.setVisibility(if (size > 0) View.VISIBLE else View.GONE)
                    tvDownloadNumber.setText(size.toString())
                }
            }
            downloadTaskManager.taskStore.loadAll { tasks ->
                downloadTaskManager.applyTasks(callback, tasks)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_file, container, false)
    }

    /**
     * Nothing is cached: every call searches the current view, and null is returned once the view
     * is gone.
     */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty permissions array means the request ended without a result, so nothing is done.
        if (permissions.isEmpty()) {
            return
        }

        if (requestCode == 1) {
            // 检查是否所有权限都授予
            var allGranted = true
            // Any single denied result marks the whole request as refused.
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    allGranted = false
                }
            }

            if (!allGranted) {
                // 用户拒绝了权限，提示用户
                val pullToRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.srl_game_list)
                // Stops the pull-to-refresh spinner, which would otherwise keep spinning after a
                // refused request.
                pullToRefresh.setRefreshing(false)
                Toast.makeText(
                    getContext(),
                    "需要读写SD卡权限才能正常使用哦...",
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            val activity = getActivity()
            // A pending intent held by MainActivity is handled before loadFiles, once storage
            // access exists.
            if (activity is MainActivity) {
                // 处理待处理的 Intent
                val intentVal = activity.pendingIntent
                if (intentVal != null) {
                    activity.handleIntent(intentVal)
                }
            }

            // 权限授予后加载文件
            loadFiles()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 获取 MyApplication 并注册 Handler，用于接收异步消息
        val mainActivity = getActivity()!!
        // The cast assumes the application class is MyApplication; registering fragmentHandler
        // there is what lets other code send the toast and reload messages.
        val app = mainActivity.getApplication() as MyApplication
        app.handler = fragmentHandler

        // 获取 SwipeRefreshLayout 并设置刷新监听器
        val pullToRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.srl_game_list)
        pullToRefresh.setOnRefreshListener(SwipeRefreshListener(this))

        // 设置下载按钮和搜索按钮的点击监听器
        val rlDownload = requireView().findViewById<RelativeLayout>(R.id.rl_download)
        rlDownload.setOnClickListener(GameSearchClickListener(0, this))

        val rlSearch = requireView().findViewById<RelativeLayout>(R.id.lv_search)
        rlSearch.setOnClickListener(GameSearchClickListener(1, this))

        // 设置 RecyclerView 适配器和布局管理器
        if (null == gameListAdapter) {
            gameListAdapter = GamePackageAdapter(this.getContext())
            gameListAdapter!!.setHasStableIds(true)
        }
        val rvGameList = requireView().findViewById<XRecyclerView>(R.id.xrv_game_list)
        rvGameList.verticalLayoutManager(this.getContext())
        rvGameList.setAdapter(gameListAdapter)
        requireView().findViewById<XRecyclerView>(R.id.xrv_game_list).setHasFixedSize(true)
        requireView().findViewById<XRecyclerView>(R.id.xrv_game_list)
            .setNestedScrollingEnabled(false)

        // 设置列表项点击监听器
        gameListAdapter!!.itemListener = DownloadItemClickListener(this)

        // 设置 RecyclerView 监听器
        val listView = requireView().findViewById<XRecyclerView>(R.id.xrv_game_list)
        // The list's own refresh and load-more events go to GameListRefreshListener, and
        // refreshing is enabled on the next line.
        listView.onRefreshAndLoadMoreListener = GameListRefreshListener(this)
        listView.changeRefreshEnableState(true)

        requireView().findViewById<XRecyclerView>(R.id.xrv_game_list).horizontalDivider(R.color.colorPrimary, R.dimen.divider_height)

        // 设置选择文件按钮的点击监听器
        val btnSelectFile = requireView().findViewById<Button>(R.id.btn_select_file)
        btnSelectFile.setOnClickListener(SelectFileClickListener(this))

        // 初始化排序按钮引用
        sortButtons[0] = requireView().findViewById<TextView>(R.id.tv_sort_by_name)
        sortButtons[1] = requireView().findViewById<TextView>(R.id.tv_sort_by_size)
        sortButtons[2] = requireView().findViewById<TextView>(R.id.tv_sort_by_time)

        // 设置排序按钮和类型选择按钮的点击监听器
        val nameLayout = requireView().findViewById<LinearLayout>(R.id.ll_sort_by_name)
        // The code passed to each sort row matches that row's sortMode index, and 3 is used for
        // the type-selection row.
        nameLayout.setOnClickListener(SelectTypeClickListener(0, this))

        val sizeLayout = requireView().findViewById<LinearLayout>(R.id.ll_sort_by_size)
        sizeLayout.setOnClickListener(SelectTypeClickListener(1, this))

        val timeLayout = requireView().findViewById<LinearLayout>(R.id.ll_sort_by_time)
        timeLayout.setOnClickListener(SelectTypeClickListener(2, this))

        val selectLayout = requireView().findViewById<LinearLayout>(R.id.ll_select_type)
        selectLayout.setOnClickListener(SelectTypeClickListener(3, this))

        // 设置 RadioGroup 变化监听器
        val radioGroup = requireView().findViewById<LineWrapRadioGroup>(R.id.rg_select_type)
        // FileTypeChangeListener receives the radio group's changes of file type.
        radioGroup.setOnCheckedChangeListener(FileTypeChangeListener(this))

        // 加载下载任务列表
        val downloadTaskManager = DownloadTaskManager.instance
        val callback: DownloadTaskManager.TaskListCallback = DownloadCountListener(this)
        // Stored tasks are loaded and passed to applyTasks with DownloadCountListener as the
        // callback.
        downloadTaskManager.taskStore.loadAll { tasks ->
            downloadTaskManager.applyTasks(callback, tasks)
        }

        // Files are scanned and updates checked here only when the privacy flag is already true;
        // otherwise PrivacyPolicyLoader runs first on a one-thread scheduled pool created lazily.
        val pref = getActivity()!!.getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE)
        val agree = pref.getBoolean("SP_PRIVACY_KEY", false)
        if (!agree) {
            if (ThreadPools.scheduledPool == null) {
                synchronized(ThreadPools::class.java) {
                    if (ThreadPools.scheduledPool == null) {
                        ThreadPools.scheduledPool =
                            Executors.newScheduledThreadPool(1) { ThreadPools.newIoThread(it) }
                    }
                }
            }
            ThreadPools.scheduledPool!!.execute(PrivacyPolicyLoader(this))
        } else {
            // 加载文件列表并检查更新
            loadFiles()
            // Only the callback is kept from this object; the constructed checker itself is not
            // stored.
            UpdateChecker(updateCallback)
        }
    }

    /**
     * FragmentHandler 使用弱引用持有 Fragment，避免内存泄漏。
     * 处理的消息：0=显示 JSON 提示，1=重新加载文件列表。
     */
    class FragmentHandler(fragment: FileListFragment) : Handler() {
        /**
         * Only a weak reference is held, so a pending message does not keep a destroyed fragment
         * alive; messages arriving after it is collected are dropped.
         */
        @JvmField
        val fragmentWeakReference: WeakReference<FileListFragment>

        init {
            this.fragmentWeakReference = WeakReference<FileListFragment>(fragment)
        }

        /**
         * what 0 shows the "json" string from the message data as a short toast; what 1 reruns
         * loadFiles; other values only reach the base handler.
         */
        override fun handleMessage(msg: Message) {
            val fileListFragment = fragmentWeakReference.get()
            if (null == fileListFragment) {
                return
            }
            when (msg.what) {
                0 -> {
                    // 显示 Toast
                    val json = msg.data.getString("json")
                    Toast.makeText(fileListFragment.getContext(), json, Toast.LENGTH_SHORT).show()
                }

                1 -> fileListFragment.loadFiles()
            }
            super.handleMessage(msg)
        }
    }
}
