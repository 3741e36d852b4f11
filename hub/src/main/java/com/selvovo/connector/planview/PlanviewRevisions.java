/*
 * Builds composite revisions for an artifact from its modified date and, when it has worklogs,
 * from their count and modified date as well, so a change in any of these changes the revision.
 */
package com.selvovo.connector.planview;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.CompositeRevisionBuilder;
import com.selvovo.artifacts.types.Revision;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewRevisions {
    public static Revision createRevision(Date artifactModified, @Nullable Date worklogModified, int worklogCount) {
        // A count of zero or below ignores worklogModified; a positive count requires it and
        // throws IllegalArgumentException when it is null.
        if (worklogCount > 0) {
            Preconditions.checkArgument(worklogModified != null, "Must provide a 'Modified Date' for a worklog count > 0");
            return createRevisionWithWorklogs(artifactModified, worklogModified, worklogCount);
        }

        return Revision.composite().add(artifactModified).create();
    }

    private static Revision createRevisionWithWorklogs(Date artifactModified, @Nullable Date worklogModified,
            int worklogCount) {
        CompositeRevisionBuilder builder = Revision.composite();
        builder.add(artifactModified);
        // The order is artifact date, count as text, then worklog date; e.g. a count of 3 adds "3"
        // between the two dates.
        builder.add(Integer.toString(worklogCount));
        builder.add(worklogModified);
        return builder.create();
    }

    private PlanviewRevisions() {
    }
}
