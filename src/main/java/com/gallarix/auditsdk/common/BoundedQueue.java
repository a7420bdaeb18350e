/*
 * Keeps at most maxSize elements in insertion order and drops the oldest when a new one arrives at
 * capacity, so it acts as a sliding window of recent items. Insertion goes through add, which
 * offer and addAll both call. Every read and removal passes straight to the wrapped ArrayDeque.
 */
package com.gallarix.auditsdk.common;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;

public class BoundedQueue<T> implements Queue<T> {
    /**
     * Capacity fixed at construction; zero makes the queue discard everything it is given.
     */
    private final int maxSize;
    private final ArrayDeque<T> deque;

    public BoundedQueue(int maxSize){
        if (maxSize < 0) {
            throw new IllegalArgumentException("maximumSize < 0");
        }
        this.maxSize = maxSize;
        // maxSize here only sizes the initial backing array; the limit itself is enforced in add.
        this.deque = new ArrayDeque<>(maxSize);
    }

    @Override
    public boolean add(T t) {
        // With a capacity of zero nothing is stored, yet the call still reports success.
        if (maxSize == 0) {
            return true;
        }
        // Removing the head before appending keeps size at or below maxSize: with maxSize 2,
        // adding a, b, c leaves b, c.
        if (deque.size() == maxSize) {
            deque.remove();
        }
        // ArrayDeque rejects null, so a null element throws NullPointerException.
        return deque.add(t);
    }

    @Override
    public boolean offer(T t) {
        return add(t);
    }

    @Override
    public T remove() {
        return deque.remove();
    }

    @Override
    public T poll() {
        return deque.poll();
    }

    @Override
    public T element() {
        return deque.element();
    }

    @Override
    public T peek() {
        return deque.peek();
    }

    @Override
    public int size() {
        return deque.size();
    }

    @Override
    public boolean isEmpty() {
        return deque.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return deque.contains(o);
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        return deque.iterator();
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return deque.toArray();
    }

    @NonNull
    @Override
    public <T1> T1[] toArray(@NonNull T1[] t1s) {
        return deque.toArray(t1s);
    }

    @Override
    public boolean remove(Object o) {
        return deque.remove(o);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        return deque.containsAll(collection);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> collection) {
        // Each element may push out an earlier one, so adding five items to a queue of capacity
        // three keeps only the last three.
        boolean flag = false;
        for (T t : collection) {
            if (add(t)) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        return deque.removeAll(collection);
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        return deque.retainAll(collection);
    }

    @Override
    public void clear() {
        deque.clear();
    }
}
