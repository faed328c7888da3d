/*
 * A ReentrantLock whose lock and unlock catch any exception, for example unlocking without holding
 * the lock, print its stack trace and return normally.
 */
package com.torderix.demo.Foundation;

import java.util.concurrent.locks.ReentrantLock;

public class CCReentrantLock extends ReentrantLock {
    public CCReentrantLock() {

    }
    @Override
    public void lock() {
        try {
            super.lock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void unlock() {
        try {
            super.unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
