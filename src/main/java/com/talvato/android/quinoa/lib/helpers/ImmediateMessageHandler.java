package com.talvato.android.quinoa.lib.helpers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Hands each message to receiveMessage on a thread of its own, one at a time, in the order sent.
 */
public abstract class ImmediateMessageHandler<T> {

    private final Handler mHandler;

    public ImmediateMessageHandler(String threadName) {
        final HandlerThread handlerThread = new HandlerThread(threadName);
        // The thread must be started before getLooper can return its looper.
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                receiveMessage((T) msg.obj);
            }
        };
    }

    public void sendMessage(T message) {
        mHandler.sendMessage(mHandler.obtainMessage(0, message));
    }

    protected abstract void receiveMessage(T message);
}
