/*
 * Reads the privacy policy text from assets and creates the shared main-thread executor in
 * ThreadPools if it is missing. It then posts FileListFragment.showPrivacyPolicy with the text to
 * that executor; a read failure is only logged and nothing is shown.
 */
package app.download.task

import android.os.Handler
import android.os.Looper
import app.thread.ThreadPools
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.Executor

// 读取 assets/PrivacyPolicy.txt，再通过主线程执行器交给 fragment 展示
internal class PrivacyPolicyLoader(private val fragment: FileListFragment) : Runnable {
    override fun run() {
        // Throws if the fragment has no activity, so this must run while it is attached.
        val context = fragment.activity!!

        val text = try {
            BufferedReader(InputStreamReader(context.assets.open("PrivacyPolicy.txt"))).use { reader ->
                val sb = StringBuilder()
                // forEachLine strips line breaks, so the lines are joined with no separator.
                reader.forEachLine { sb.append(it) }
                sb.toString()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }

        // 按需创建主线程 Handler 与执行器
        if (ThreadPools.mainExecutor == null) {
            synchronized(ThreadPools::class.java) {
                // Checked again under the lock, so concurrent runs create only one Handler and one
                // executor.
                if (ThreadPools.mainExecutor == null) {
                    val mainLooper = Looper.getMainLooper()
                    ThreadPools.mainHandler = Handler(mainLooper)
                    ThreadPools.mainExecutor = Executor { command ->
                        ThreadPools.postToMainThread(command)
                    }
                }
            }
        }

        ThreadPools.mainExecutor.execute {
            FileListFragment.showPrivacyPolicy(fragment, text)
        }

    }
}
