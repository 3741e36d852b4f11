/*
 * Builds the sort order for application errors. Errors that block or suspend services come first.
 * Ties among those errors are broken by whether the error affects all integrations. Any remaining
 * tie puts the most recently created error first. The nested ErrorImpactComparator supplies the
 * first two keys, and create() chains the reversed creation-time comparison after it.
 */
package com.selvovo.internal.services.rest.filters;

import com.google.common.base.Preconditions;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.internal.services.rest.converters.ApplicationErrorInspector;

import java.util.Comparator;

import org.eclipse.jdt.annotation.Nullable;

public class PriorizedApplicationErrorComparator {

    static class ErrorImpactComparator implements Comparator<ApplicationError> {
        private final ApplicationErrorInspector errorInspector = new ApplicationErrorInspector();

        @Override
        public int compare(@Nullable ApplicationError o1, @Nullable ApplicationError o2) {
            ApplicationError first = Preconditions.checkNotNull(o1);
            ApplicationError second = Preconditions.checkNotNull(o2);

            int comparisonResult = compareErrorImpact(first, second);
            // The tie-break runs only when both errors have priority 0, that is, both block or
            // suspend services. Two lower-impact errors go straight to the date key. Example: for
            // two BLOCKS_SERVICES errors where only the first affects all integrations, the
            // tie-break compares 0 with 1, so the first error sorts earlier.
            if (comparisonResult == 0 && suspendsOrBlocksServices(first.getImpact())) {
                comparisonResult = compareCauseContext(first, second);
            }
            return comparisonResult;
        }

        private int compareErrorImpact(ApplicationError first, ApplicationError second) {
            return Integer.compare(priorityOf(first.getImpact()), priorityOf(second.getImpact()));
        }

        private int compareCauseContext(ApplicationError first, ApplicationError second) {
            return Integer.compare(impactPriorityOf(first), impactPriorityOf(second));
        }

        private int impactPriorityOf(ApplicationError error) {
            if (errorInspector.affectsAllIntegrations(error)) {
                return 0;
            }
            return 1;
        }

        private int priorityOf(ErrorImpact impact) {
            if (suspendsOrBlocksServices(impact)) {
                return 0;
            }
            return 1;
        }

        private boolean suspendsOrBlocksServices(ErrorImpact impact) {
            switch (impact) {
            case BLOCKS_SERVICES:
            case SUSPENDS_SERVICES:
                return true;
            default:
                return false;
            }
        }
    }

    public static Comparator<ApplicationError> create() {
        // reversed() puts later getCreated values first. Comparator.comparing throws
        // NullPointerException if a creation time is null.
        return new ErrorImpactComparator().thenComparing(Comparator.comparing(ApplicationError::getCreated).reversed());
    }

    private PriorizedApplicationErrorComparator() {
    }
}
