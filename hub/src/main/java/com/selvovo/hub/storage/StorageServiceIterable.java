/*
 * Exposes paged storage results as one Iterable. Each iterator pulls batches through the
 * subclass's fetchPage, starting at offset zero and stepping by batchSize. The first page is
 * fetched as soon as the iterator is created, and its total caps any further fetches.
 */
package com.selvovo.hub.storage;

import com.selvovo.hub.model.Page;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class StorageServiceIterable<T> implements Iterable<T> {

    private final int batchSize;

    protected StorageServiceIterable(final int batchSize) {
        this.batchSize = batchSize;
    }

    protected abstract Page<T> fetchPage(int offset, int count);

    @Override
    public Iterator<T> iterator() {
        return new StorageServiceIterator();
    }

    private class StorageServiceIterator implements Iterator<T> {
        private final AtomicInteger currentOffset = new AtomicInteger();
        private final int totalSize;
        private final Queue<T> entries;

        private StorageServiceIterator() {
            final Page<T> page = retrieveNextPage();
            this.totalSize = page.getTotal();
            this.entries = new ArrayDeque<>(page.getItems());
        }

        @Override
        public boolean hasNext() {
            // Fetches only when the buffer is empty and the offset is below the first page's
            // total. For example, total 250 with batchSize 100 fetches offsets 0, 100 and 200,
            // then stops at 300.
            if (entries.isEmpty() && currentOffset.get() < totalSize) {
                entries.addAll(retrieveNextPage().getItems());
            }
            return !entries.isEmpty();
        }

        @Override
        public T next() {
            // Queue.remove throws NoSuchElementException on an empty buffer, and only hasNext
            // refills it.
            return entries.remove();
        }

        private Page<T> retrieveNextPage() {
            // getAndUpdate returns the old offset for this fetch and advances the counter by one
            // batch.
            return fetchPage(currentOffset.getAndUpdate(i -> i + batchSize), batchSize);
        }
    }
}
