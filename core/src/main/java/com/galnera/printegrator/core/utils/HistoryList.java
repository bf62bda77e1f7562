/*
 * An ArrayList that keeps at most maxCapacity elements by dropping the oldest from the front after
 * add, indexed add or addAll. Other ways in, such as set or addAll at an index, are not trimmed.
 */
package com.galnera.printegrator.core.utils;

import java.util.ArrayList;
import java.util.Collection;

public class HistoryList<T> extends ArrayList<T> {

    private int maxCapacity;

    public HistoryList(int maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    @Override
    public boolean add(T t) {
        super.add(t);
        removeItemsOverMax();
        return true;
    }

    @Override
    public void add(int index, T element) {
        super.add(index, element);
        removeItemsOverMax();
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        super.addAll(c);
        removeItemsOverMax();
        return true;
    }

    private void removeItemsOverMax() {
        // With capacity 3 and [a, b, c], add(d) gives [b, c, d]; add(0, x) on a full list removes
        // x itself.
        while (size() > this.maxCapacity) {
            remove(0);
        }
    }
}
