/*
 * Coordinates worker threads through one shared static stop flag. startTreads clears the flag and
 * starts a thread for each non-null Runnable, workers poll isThreadsToBeStop, and
 * destoryAllThreads sets the flag. Stopping is cooperative and no thread is interrupted, so a
 * sleeping worker notices only after it wakes.
 */
package com.prirarix.netpay.infosec;

import java.util.Vector;

/*
 * 线程管理类 用于处理起动线程通知停止线程 该类的逻辑是：管理类将所有需要起动的线程加入到管理中，然后由管理类起动所有的线程。 并负责通知所有的线程在预设的情况下停止。
 */
public class ThreadManager {
    
	/**
     * 保存所有线程的句柄
     */
    private static Vector v_threads = null;

    /**
     * 线程是否需要停止的标识，false：线程不应该停止，true：线程应该停止
     */
    private static boolean Threads_To_Be_Stop = false;

    /**
     * 判断线程是否需要停止，各线程需定期查询本函数，根据返回结果来判断线程是否需要停止。
     * 
     * @return 是否需要停止线程，false：线程不应该停止，true：线程应该停止
     */
    public static boolean isThreadsToBeStop() {
        return Threads_To_Be_Stop;
    }

    /**
     * 所有的线程都应该停止。
     */
    public static void destoryAllThreads() {
        Threads_To_Be_Stop = true;
    }

    /**
     * 将传入的所有线程启动。
     * 
     * @param threads 需要启动的线程
     */
    public static void startTreads( Runnable[] threads ) {
        // A null array returns before the flag is reset, so an earlier stop request stays in
        // force.
        if ( threads == null )
            return;
        Threads_To_Be_Stop = false;
        v_threads = new Vector();
        for ( int i = 0; i < threads.length; i++ ) {
            if ( threads[ i ] == null )
                continue;
            Thread t = new Thread( threads[ i ] );
            t.start();
            v_threads.add( t );
        }
    }
}
