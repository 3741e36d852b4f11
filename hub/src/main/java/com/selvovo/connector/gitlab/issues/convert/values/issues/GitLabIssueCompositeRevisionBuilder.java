/*
 * Computes a composite revision for GitLab issues from update time, note count, downvotes,
 * upvotes, the single assignee, labels and the assignee list. The converter applies only where the
 * GitLabIsIssueType condition holds.
 */
package com.selvovo.connector.gitlab.issues.convert.values.issues;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsIssueType;
import com.selvovo.connector.gitlab.issues.model.GitLabIssue;
import com.selvovo.connector.gitlab.issues.model.GitLabUser;

import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(GitLabIsIssueType.class)
public class GitLabIssueCompositeRevisionBuilder implements ToEntityValueConverter<GitLabIssue, Revision> {

    @Override
    public @Nullable Revision toEntityValue(Entity entity, Field<Revision> field, GitLabIssue issue) {
        // The single assignee may be absent, which is checked below; a present value is cast to
        // GitLabUser.
        GitLabUser assignee = (GitLabUser) issue.getValueById("assignee");
        // The four counters and timestamps are required, and checkNotNull throws
        // NullPointerException if one is missing. A missing assignee adds "" instead, so
        // unassigned issues still get a revision. Keep the order of parts fixed, since reordering
        // changes every computed revision.
        Revision revision = Revision.composite()
                .add(Preconditions.checkNotNull(issue.getValueById("updated_at")).toString())
                .add(Preconditions.checkNotNull(issue.getValueById("user_notes_count")).toString())
                .add(Preconditions.checkNotNull(issue.getValueById("downvotes")).toString())
                .add(Preconditions.checkNotNull(issue.getValueById("upvotes")).toString())
                .add(assignee == null ? "" : Long.toString(assignee.getId()))
                .add(getLabels(issue))
                .add(getAssignees(issue))
                .create();

        return revision;
    }

    private String getLabels(GitLabIssue issue) {
        // Labels are joined in list order, e.g. bug and ui give "bug,ui"; no labels give "".
        return Joiner.on(",").join(issue.getLabels());
    }

    private String getAssignees(GitLabIssue issue) {
        // Assignee ids are joined in list order, e.g. users 7 and 12 give "7,12"; an empty list
        // gives "".
        return issue.getAssignees().stream()
                .map(u -> Long.toString(u.getId()))
                .collect(Collectors.joining(","));
    }
}
