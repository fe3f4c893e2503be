/*
 * Process-wide holder for thread pools and a main-thread Handler, all kept in static fields that
 * callers create lazily on first use. UpdateChecker, for one, fills netPool, mainHandler and
 * mainExecutor this way. The post methods need mainHandler to be set first. The thread factories
 * label each thread with the name of its pool.
 */
package app.thread;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadPools {

    // IO线程池
    public static ExecutorService ioPool;


    //单线程池
    public static ExecutorService singleExecutor;

    //调度线程池
    public static ScheduledExecutorService scheduledPool;

    //网络线程池
    public static ScheduledExecutorService netPool;

    //切换到主线程执行的Executor
    public static Executor mainExecutor;

    //主线程Handler
    public static Handler mainHandler;

    //通过主线程Handler投递任务
    public static void postToMainThread(Runnable task) {
        // Throws NullPointerException if mainHandler has not been created yet. Otherwise the task
        // is queued and runs later on the main looper.
        mainHandler.post(task);
    }

    //通过主线程Handler投递任务
    public static void runOnMainThread(Runnable task) {
        // Behaves the same as postToMainThread: it always posts, even from the main thread, so the
        // task never runs inline.
        mainHandler.post(task);
    }

    //单线程池的线程工厂，线程名带 (SINGLE Pool) 前缀
    public static Thread newSingleThread(Runnable task) {
        Thread thread = new Thread(task);
        // Prefixes the default thread name, so Thread-3 becomes (SINGLE Pool)Thread-3.
        thread.setName("(SINGLE Pool)" + thread.getName());
        return thread;
    }

    // IO线程池的线程工厂，线程名带 (IO Pool) 前缀
    public static Thread newIoThread(Runnable task) {
        Thread thread = new Thread(task);
        // Unlike the single-pool prefix, this one starts with a space, giving " (IO
        // Pool)Thread-3".
        thread.setName(" (IO Pool)" + thread.getName());
        return thread;
    }

    // 网络线程池的线程工厂，线程名带 (NET Pool) 前缀
    public static Thread newNetThread(Runnable task) {
        Thread thread = new Thread(task);
        thread.setName(" (NET Pool)" + thread.getName());
        return thread;
    }
}
