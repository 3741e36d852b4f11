/*
 * Gathers all subobjects of a qTest item across paged responses and guards against pages that
 * repeat or skip entries. A caller supplies a factory for fresh page visitors and an action that
 * drives paging into a visitor. Each visitor counts unique subobjects by id against the total the
 * server reports. If the counts differ or duplicates appear, the whole fetch is repeated with a
 * new visitor after an exponential wait, up to five retries, and the last result is returned
 * either way.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.exceptions.ConnectorInterruptedException;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonySubobject;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonySubobjectsResult;
import com.selvovo.connector.qasymphony.qtestmanager.search.QaSymphonySubobjectCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class QaSymphonySubobjectsRetriever<T extends QaSymphonySubobject> {

    private final static int MAX_RETRY_COUNT = 5;
    private final static Logger LOGGER = LoggerFactory.getLogger(QaSymphonySubobjectsRetriever.class);

    /**
     * Used only in log messages to name the kind of subobject, for example in the retry warning.
     */
    protected abstract String getSubobjectTypeName();

    protected class QaSymphonySubobjectsPageVisitor<U extends QaSymphonySubobjectsResult<T>> extends
            PageVisitor<U> {

        private final QaSymphonySubobjectCollection<T> subobjectCollection = new QaSymphonySubobjectCollection<>();
        /**
         * Overwritten by each page's non-null total, so the last reported total is the one
         * compared.
         */
        private long expectedTotalSubobjectCount = 0L;
        private long totalUniqueSubobjectCount = 0L;
        private final List<T> duplicateSubobjects = new ArrayList<>();

        @Override
        public void acceptResponse(U response) {
            Long expectedTestStepsCount = response.getTotal();
            if (expectedTestStepsCount != null) {
                this.expectedTotalSubobjectCount = expectedTestStepsCount;
            }

            response.getSubobjects().stream().forEach(this::processSubobject);
        }

        private void processSubobject(T subobject) {
            Long objectId = subobject.getObjectId();
            // Entries without an object id are neither stored nor counted, so if the reported
            // total includes them the check below fails and a retry follows.
            if (objectId == null) {
                return;
            }

            // A repeat seen on a later page is kept aside for logging instead of being counted, so
            // duplicates cannot inflate the unique count.
            if (!subobjectCollection.contains(subobject)) {
                subobjectCollection.add(objectId, subobject);
                totalUniqueSubobjectCount += 1;
            } else {
                duplicateSubobjects.add(subobject);
            }
        }

        protected boolean subobjectCollectionIsCorrect() {
            if (expectedTotalSubobjectCount != totalUniqueSubobjectCount) {
                LOGGER.warn("Expected to find {} unique {}s but found {}.", expectedTotalSubobjectCount,
                        getSubobjectTypeName(), totalUniqueSubobjectCount);
            }
            if (!duplicateSubobjects.isEmpty()) {
                LOGGER.warn("Expected no duplicated {}s but found {}(s) {} multiple times.",
                        getSubobjectTypeName(), getSubobjectTypeName(),
                        duplicateSubobjects);
            }

            // Both conditions must hold: a total of 10 with 10 unique entries but one duplicate
            // still counts as wrong.
            return expectedTotalSubobjectCount == totalUniqueSubobjectCount && duplicateSubobjects.isEmpty();
        }

        protected QaSymphonySubobjectCollection<T> getCollection() {
            return subobjectCollection;
        }
    }

    protected <U extends QaSymphonySubobjectsResult<T>> QaSymphonySubobjectCollection<T> fetchSubobjects(
            Supplier<QaSymphonySubobjectsPageVisitor<U>> pageVisitorSupplier,
            Consumer<QaSymphonySubobjectsPageVisitor<U>> fetchSubobjects) {

        return fetchSubobjectsWithRetries(pageVisitorSupplier, fetchSubobjects, MAX_RETRY_COUNT);
    }

    @VisibleForTesting
    <U extends QaSymphonySubobjectsResult<T>> QaSymphonySubobjectCollection<T> fetchSubobjectsWithRetries(
            Supplier<QaSymphonySubobjectsPageVisitor<U>> pageVisitorSupplier,
            Consumer<QaSymphonySubobjectsPageVisitor<U>> fetchSubobjects, int remainingRetries) {

        // A new visitor per attempt keeps the counts and collection of an earlier attempt out of
        // the retry.
        QaSymphonySubobjectsPageVisitor<U> pageVisitor = pageVisitorSupplier.get();
        fetchSubobjects.accept(pageVisitor);

        // With remainingRetries at 0, the result is returned even if still inconsistent, so after
        // six attempts callers may get a collection whose count differs from the reported total.
        if (!pageVisitor.subobjectCollectionIsCorrect() && remainingRetries > 0) {
            LOGGER.warn("Retrying qTest {} retrieval due to pagination bug.", getSubobjectTypeName());
            waitWithBackoff(remainingRetries);
            return fetchSubobjectsWithRetries(pageVisitorSupplier, fetchSubobjects, remainingRetries - 1);
        }

        return pageVisitor.getCollection();
    }

    private void waitWithBackoff(int remainingRetries) {
        int retryCount = MAX_RETRY_COUNT - remainingRetries;
        try {
            // retryCount grows from 0 to 4 across the retries, so the waits are 2, 4, 8, 16 and 32
            // seconds, 62 seconds in all.
            Thread.sleep((long) (Math.pow(2, retryCount) * 1000) * 2);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the wrapping exception is thrown, so callers
            // further up can still see the interruption.
            Thread.currentThread().interrupt();
            throw new ConnectorInterruptedException(e);
        }
    }
}
