/*
 * Applies an artifact delta to Remedy over SOAP in two steps. First a field modification request
 * is sent, but only if the delta changed some field other than comments. Then any new comments
 * from the delta are posted. A comment-only edit therefore skips the modification call entirely.
 */
package com.selvovo.connector.bmc.remedy.crud;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.bmc.remedy.RemedyUseSoapApi;
import com.selvovo.connector.bmc.remedy.comment.RemedyCommentCreationHandler;

import java.util.Set;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(RemedyUseSoapApi.class)
public class RemedyUpdateArtifactOperation extends UpdateArtifactOperation {

    @Inject
    private SoapClient soapClient;

    @Inject
    private ArtifactService service;

    @Override
    protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {
        // The full update request is sent only for non-comment changes, because comments are
        // handled separately below.
        if (hasRelevantChanges(artifactDelta.getChangedFields())) {
            new RemedyUpdateHandler(soapClient, service).performUpdate(artifactDelta);
        }
        // New comments are posted on every update, even when no other field changed.
        Artifact artifact = artifactDelta.toArtifact();
        new RemedyCommentCreationHandler(soapClient, service).postNewComments(artifactDelta.getCommentsDelta(),
                artifact);
    }

    private boolean hasRelevantChanges(Set<Field<?>> changedFields) {
        // This is true when at least one changed field is not a comment. For example, changes
        // {COMMENTS} filter to an empty list and give false, while {COMMENTS, a status field}
        // leave one entry and give true.
        return !FluentIterable.from(changedFields).filter(new Predicate<Field<?>>() {
            @Override
            public boolean apply(@Nullable Field<?> input) {
                Set<FieldTemplate<?>> excludedFields = ImmutableSet.<FieldTemplate<?>> of(ArtifactFields.COMMENTS);
                // Null entries are dropped, so they never count as a relevant change.
                return input != null && !excludedFields.contains(input.getFieldTemplate());
            }
        }).toList().isEmpty();
    }

}
