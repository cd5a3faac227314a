/*
 * Recycles objects of one type: getElement hands back a previously released element when one is
 * pooled, or asks the builder for a new one when the pool is empty, and releaseElement puts an
 * element back for later reuse. Every access except size locks on the backing set.
 */
package com.zalvanor.games.traboulet.tools;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericPool<T> {

    private static final Logger logger_ = LoggerFactory.getLogger(GenericPool.class);

    private Set<T> pool_ = new HashSet<>();
    private IPoolBuilder<T> poolBuilder_;

    public GenericPool(IPoolBuilder<T> poolBuilder) {
        poolBuilder_ = poolBuilder;
    }

    public T getElement() {
        synchronized (pool_) {
            Iterator<T> iter = pool_.iterator();
            T o;

            // An empty pool never waits or fails; it falls back to creating an element.
            if (!iter.hasNext()) {
                o = poolBuilder_.createElement();
            } else {
                // Take one element from pool
                o = iter.next();
                iter.remove();
            }
            return o;
        }
    }

    public int size() {
        return pool_.size();
    }

    public void releaseElement(T element) {
        synchronized (pool_) {
            // The set ignores an element equal to one already held, so a double release keeps one
            // copy and logs with a stack trace of the caller.
            if (!pool_.add(element)) {
                logger_.error("Element {} already released!!!", element, new Throwable());
            }
        }
    }

    public void clear() {
        synchronized (pool_) {
            pool_.clear();
        }
    }

    public interface IPoolBuilder<T> {
        T createElement();
    }
}
