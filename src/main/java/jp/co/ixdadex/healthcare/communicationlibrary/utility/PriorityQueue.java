/*
 * Keeps elements in two FIFO lists, one per priority, and always hands out the high list's head
 * before touching the low list. Every method that reads or changes the lists holds this instance's
 * monitor, so an add, poll, remove or clear from one thread never interleaves with another. Within
 * one priority, order is insertion order. peek and poll return null when both lists are empty.
 * Because LinkedList accepts null elements, a stored null looks the same to callers as an empty
 * queue.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import java.util.LinkedList;

/**
 * 優先Queue.
 *
 */
public class PriorityQueue<E>
{
    /**
     * Tag passed to every log call in this class.
     */
    private final String TAG = "PriorityQueue";

    // 優先度定義
    public static enum Priority {
        /** 高. */
        HIGH,
        /** 低. */
        LOW
    }

    /**
     * Drained first: nothing in lowQueue is returned while this list has any element.
     */
    private LinkedList<E> highQueue;

    private LinkedList<E> lowQueue;

    public PriorityQueue()
    {
        highQueue = new LinkedList<E>();
        lowQueue = new LinkedList<E>();
    }

    /**
     * 追加
     *
     * @param e
     * @param priority
     */
    public void add(E e, Priority priority)
    {
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.S, null == priority ? "null" : priority.name());

        // A null priority drops the element silently with no exception; the start log has already
        // recorded "null", but no end log is written.
        if (null == priority) {
            return;
        }

        // synchronizedの所有権とるのは一箇所だけ
        synchronized (this) {
            // There is no default branch because the enum has exactly two values, and both are
            // handled.
            switch (priority) {
            case HIGH:
                highQueue.add(e);
                break;

            case LOW:
                lowQueue.add(e);
                break;
            }
        }
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.E);
    }

    /**
     * データ削除.
     */
    public void clear()
    {
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.S);
        synchronized (this) {
            highQueue.clear();
            lowQueue.clear();
        }
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.E);
    }

    /**
     * 含むか判定
     *
     * @param e
     * @return
     */
    public boolean contains(E e)
    {
        synchronized (this) {
            // Membership is tested with equals, and the low list is searched only when the high
            // list has no match.
            return highQueue.contains(e) || lowQueue.contains(e);
        }
    }

    /**
     * LOW/HIGHのキューがともに空か判定
     *
     * @return
     */
    public boolean isEmpty()
    {
        synchronized (this) {
            UtilityDebugLog.v(TAG, DebugLog.eLogKind.SE, "high=[", highQueue.size(), "] low=[",
                    lowQueue.size(), "]");

            boolean bEmpty = highQueue.isEmpty() && lowQueue.isEmpty();

            return bEmpty;
        }
    }

    /**
     * キューの先頭要素の取得(非破壊的)
     *
     * @return 先頭要素、空の場合はnull
     */
    public E peek()
    {
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.S);
        synchronized (this) {
            // highを優先
            if (0 < highQueue.size()) {
                UtilityDebugLog.v(TAG, DebugLog.eLogKind.E, "high");
                return highQueue.peek();
            }
            if (0 < lowQueue.size()) {
                UtilityDebugLog.v(TAG, DebugLog.eLogKind.E, "low");
                return lowQueue.peek();
            }
        }

        // Reached only when both lists were empty; the lock has already been released.
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.E, "null");
        return null;
    }

    /**
     * キューの先頭要素の取得(破壊的)
     *
     * @return 先頭要素、空の場合はnull
     */
    public E poll()
    {
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.S);
        synchronized (this) {
            // highを優先
            if (0 < highQueue.size()) {
                UtilityDebugLog.v(TAG, DebugLog.eLogKind.E, "high");
                return highQueue.poll();
            }
            if (0 < lowQueue.size()) {
                UtilityDebugLog.v(TAG, DebugLog.eLogKind.E, "low");
                return lowQueue.poll();
            }
        }

        UtilityDebugLog.v(TAG, DebugLog.eLogKind.E, "null");
        return null;
    }

    /**
     * 削除.
     *
     * @return true:削除された false:削除されなかった
     */
    public boolean remove(E e)
    {
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.SE);
        synchronized (this) {
            // Removes at most one occurrence per call, trying the high list first; an element
            // queued in both lists needs two calls to disappear.
            return highQueue.remove(e) || lowQueue.remove(e);
        }
    }

    @Override
    public String toString()
    {
        synchronized (this) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            // For example, high [a, b] and low [c] render as "[[a, b]/[c]]".
            sb.append(highQueue);
            sb.append("/");
            sb.append(lowQueue);
            sb.append("]");

            return sb.toString();
        }
    }
}
