/*
 * Computes a composite revision for GitLab epics from their update time, downvote and upvote
 * counts and labels. The converter applies only where the GitLabIsEpicType condition holds.
 */
package com.selvovo.connector.gitlab.issues.convert.values.epics;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsEpicType;
import com.selvovo.connector.gitlab.issues.model.GitLabEpic;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(GitLabIsEpicType.class)
public class GitLabEpicCompositeRevisionBuilder implements ToEntityValueConverter<GitLabEpic, Revision> {

    @Override
    public @Nullable Revision toEntityValue(Entity entity, Field<Revision> field, GitLabEpic epic) {
        // updated_at, downvotes and upvotes must be present: checkNotNull throws
        // NullPointerException for a missing one instead of adding an empty part. Keep the order
        // of parts fixed, since reordering changes every computed revision.
        Revision revision = Revision.composite()
                .add(Preconditions.checkNotNull(epic.getValueById("updated_at")).toString())
                .add(Preconditions.checkNotNull(epic.getValueById("downvotes")).toString())
                .add(Preconditions.checkNotNull(epic.getValueById("upvotes")).toString())
                .add(getLabels(epic))
                .create();

        return revision;
    }

    private String getLabels(GitLabEpic epic) {
        // Labels are joined in the order getLabels returns them, e.g. bug and ui give "bug,ui"; an
        // epic with no labels gives "".
        return Joiner.on(",").join(epic.getLabels());
    }

}
