/*
 * Resolves a label to exactly one artifact handle in the target entity's repository.
 * getArtifactByLabel reads the repository id from the context's target and visits cached summary
 * entries for that label. It keeps each entry that passes both the search-scope filter and the
 * target field's attribute-value constraint. One survivor is returned; several or none become a
 * ValidationException. The conflict message lists the formatted labels of the collected handles.
 * The instance holds only its three injected collaborators, so calls share no mutable state.
 */
package com.selvovo.internal.hub.transform.options;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.constraint.ArtifactLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.ContainerLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.transform.artifact.ArtifactSummaryCacheEntry;
import com.selvovo.hub.transform.artifact.ArtifactSummaryCacheStorageService;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ArtifactByLabelSearcher {

    /**
     * Once ten handles are collected, the visitor returns false to end the visit. A conflict
     * message therefore lists at most ten artifacts, even if more match.
     */
    private final static int MAX_HANDLES_TO_COLLECT = 10;

    private final ArtifactSummaryCacheStorageService artifactSummaryCacheStorageService;
    private final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider;
    private final ValueMappingValueFormatter valueMappingValueFormatter;

    /**
     * Never returns null: every path either returns the single matching handle or throws. A
     * context with no target or no repository handle falls straight through to the not-found
     * exception.
     */
    ArtifactHandle getArtifactByLabel(ValueTransformationContext context, String summary,
            Optional<ValueToArtifactHandleMappingConfiguration.SearchScope> searchScope) {
        Optional<String> repositoryId = getRepositoryId(context);
        if (repositoryId.isPresent()) {
            // visiting summaries that match the provided label and identify if only one is allowed, else throw a
            // conflict exception
            List<ArtifactHandle> handles = new ArrayList<>();
            artifactSummaryCacheStorageService.visit(summary, repositoryId.get(), entry -> {
                // Both filters must hold. An entry that is out of scope or that breaks the target
                // field's constraint is skipped but still lets the visit continue.
                if (inScope(searchScope, entry) && matchesContraints(context, entry)) {
                    handles.add(entry.getArtifactHandle());
                }
                // keep visiting if we have not collected enough artifacts
                return handles.size() < MAX_HANDLES_TO_COLLECT;
            });
            // The conflict check comes before the single-match check. With two matches the caller
            // gets an error naming both, never an arbitrary pick.
            if (handles.size() > 1) {
                throw createMultipleArtifactWithSameSummaryException(summary, handles);
            }
            if (handles.size() == 1) {
                return handles.get(0);
            }
        }
        // Reached both when no repository id is available and when the visit collected nothing, so
        // the two cases produce the same message.
        throw createNoArtifactsFoundException(summary);
    }

    /**
     * An entry is out of scope only if some schema scope defines one of the entry's fields, fixes
     * an attribute for it, and that attribute's id differs from the entry's stored value. For
     * example, a scope fixing status to "open" rejects an entry whose status is "closed". Without
     * a scope, every entry passes.
     */
    private boolean inScope(Optional<ValueToArtifactHandleMappingConfiguration.SearchScope> searchScope,
            ArtifactSummaryCacheEntry entry) {
        if (searchScope.isPresent() && searchScope.get() != null) {
            for (FieldTemplate<ValueWithLabel> field : entry.getFields().keySet()) {
                for (ArtifactSchemaScope scope : searchScope.get().getSchemaScopes()) {
                    // Scopes whose schema lacks the field, or that leave its attribute unset,
                    // impose nothing on that field.
                    if (scope.getSchema().hasField(field)) {
                        if (scope.getAttribute(field) != null
                                && !scope.getAttribute(field).getId().equals(entry.getFields().get(field))) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * With no target field, or a field without a target-attribute constraint, every entry passes.
     * Otherwise the entry's value for the constrained field template must be one of the allowed
     * values.
     */
    private boolean matchesContraints(ValueTransformationContext context, ArtifactSummaryCacheEntry entry) {
        Optional<Field<?>> field = context.getTarget().flatMap(EntityContext::getField);
        if (!field.isPresent()) {
            return true;
        }
        return getConstraint(field.get()).map(c -> c.getValues().contains(entry.getFields().get(c.getFieldTemplate())))
                .orElse(true);
    }

    /**
     * The artifact-link constraint is checked first, so if a field carries both kinds, the
     * container-link one is ignored.
     */
    private Optional<LinkRequiresAttributeValue> getConstraint(Field<?> field) {
        FieldConstraints constraints = field.getConstraints();
        if (constraints.hasConstraint(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)) {
            return Optional
                    .of(constraints.getConfiguration(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE));

        }
        if (constraints.hasConstraint(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)) {
            return Optional
                    .of(constraints.getConfiguration(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE));

        }
        return Optional.empty();
    }

    /**
     * Empty when the context has no target or the target has no repository handle; the id comes
     * from that handle.
     */
    private Optional<String> getRepositoryId(ValueTransformationContext context) {
        return context.getTarget().flatMap(EntityContext::getRepositoryHandle).map(ArtifactRepositoryHandle::getId);
    }

    /**
     * The exception is only built here; the caller throws it. {0} takes the summary and {1} takes
     * the comma-separated artifact labels.
     */
    private ValidationException createMultipleArtifactWithSameSummaryException(String summary,
            List<ArtifactHandle> artifacts) {
        return ValidationStatus
                .builder()
                .add("Multiple artifacts found with the " + "summary \"{0}\". Found Artifacts are: {1}.", summary,
                        artifactsLabel(artifacts)).toException();
    }

    private ValidationException createNoArtifactsFoundException(String summary) {
        return ValidationStatus
                .builder()
                .add("No artifacts found with the " + "summary \"{0}\".", summary)
                .toException();
    }

    /**
     * Joins the formatted labels with ", ", so two handles produce "A, B".
     */
    private String artifactsLabel(List<ArtifactHandle> artifacts) {
        return artifacts.stream().map(this::artifactLabel).collect(Collectors.joining(", "));
    }

    /**
     * Formatting goes through the shared formatter together with the summary provider, so conflict
     * messages show artifacts the same way the mapping builders do.
     */
    private String artifactLabel(@Nullable ArtifactHandle artifacts) {
        return valueMappingValueFormatter.format(artifacts, artifactHandleWithSummaryProvider);
    }

    /**
     * Spring supplies the collaborators; no null checks are made here.
     */
    public ArtifactByLabelSearcher(ArtifactSummaryCacheStorageService artifactSummaryCacheStorageService,
            ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            ValueMappingValueFormatter valueMappingValueFormatter) {
        this.artifactSummaryCacheStorageService = artifactSummaryCacheStorageService;
        this.artifactHandleWithSummaryProvider = artifactHandleWithSummaryProvider;
        this.valueMappingValueFormatter = valueMappingValueFormatter;
    }
}
