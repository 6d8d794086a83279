/*
 * LinkedList that trims from the head after each add, so at most limit elements remain; only
 * add(E) is overridden.
 */
package com.misatix.displayinfo.util;

import java.util.LinkedList;

/**
 * 只保留最后 limit 个元素的队列
 */
public class LimitQueue<E> extends LinkedList<E> {
    private final int limit;

    public LimitQueue(int limit) {
        this.limit = limit;
    }

    @Override
    public synchronized boolean add(E e) {
        super.add(e);
        // For example, with limit 3 and contents a, b, c, adding d removes a. With a limit of 0 or
        // less, every add leaves the queue empty.
        while (size() > limit) {
            removeFirst();
        }
        return true;
    }
}
