package com.reyun.tracking.oaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// BlockingQueue: 阻塞队列

public class OaidServiceConnection implements ServiceConnection {

    static final long BINDER_TIMEOUT_SECONDS = 5;

    boolean bound = false;
    // 链表实现的阻塞队列
    LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    /**
     * Only the first call waits, for at most BINDER_TIMEOUT_SECONDS, and returns null if no binder
     * came. After bound is set, every later call returns null at once, even with a binder queued.
     */
    public IBinder waitForBinder() {

        try {
            if (!this.bound) {
                this.bound = true;
                //从队列中读取 Binder
                return this.binderQueue.poll(BINDER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            }
        } catch (Throwable e) {
            Log.d(OaidUtil.TAG, "serConnect error: " + e.toString());

        }

        return null;
    }

    // 一旦客户端同服务端连接成功，此回调方法会被调用，在这个回调方法中，会获取到服务端的中介
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // 把 Binder 放入到链表，作为中转
            this.binderQueue.put(iBinder);
        } catch (Throwable e) {
            Log.d(OaidUtil.TAG, "onServiceConnected error: " + e.toString());
        }
    }

    // 一旦客户端跟服务端的连接意外中断了，这个回调会被调用
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
