/*
 * Builds a Comment from a map supplied by a script. transform first drops keys that are not
 * strings naming a field of the comment schema, then passes the filtered map to the base
 * map-to-entity logic, which works on the CommentBuilder from createWorkingCopy and ends with
 * createEntity. The context's target must hold an Artifact or a LogicalArtifact. A concrete
 * Artifact takes precedence and routes builder creation and option lookup through that artifact's
 * repository service; otherwise the logical artifact's working copy and the artifact model service
 * are used.
 */
package com.selvovo.internal.hub.scripting.js.comments;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.MapToEntityTransformation;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.scripting.js.ScriptValueTransformationRegistryProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MapToCommentTransformation extends MapToEntityTransformation<CommentBuilder, Comment> {

    /**
     * Maps a repository handle to its ArtifactService, used for builders and options when the
     * target is a concrete artifact.
     */
    private final ArtifactServiceLocator artifactServiceLocator;
    private final ArtifactModelService artifactModelService;
    private final Provider<ScriptValueTransformationRegistryProvider> registryProvider;

    @Inject
    MapToCommentTransformation(ArtifactServiceLocator artifactServiceLocator,
            ArtifactModelService artifactModelService,
            Provider<ScriptValueTransformationRegistryProvider> registryProvider) {
        super("copy", "Copy", ValueType.create(Comment.class));
        this.artifactServiceLocator = Preconditions.checkNotNull(artifactServiceLocator);
        this.artifactModelService = Preconditions.checkNotNull(artifactModelService);
        this.registryProvider = Preconditions.checkNotNull(registryProvider);
    }

    @Override
    public @Nullable Comment transform(ValueTransformationContext context, @Nullable Map value)
            throws ValidationException {
        // Filtering runs before super.transform, so unknown keys never reach the base logic, and a
        // null map passes through as null. Example: keys "a", 7 and "b", where only "a" is a
        // schema field, leave a map holding just "a".
        Map filteredValue = filterUnknownFields(context, value);
        return super.transform(context, filteredValue);
    }

    @Override
    protected Comment createEntity(CommentBuilder workingCopy) {
        return workingCopy.create();
    }

    @Override
    protected CommentBuilder createWorkingCopy(ValueTransformationContext context) {
        // Throws IllegalStateException when the target has neither kind of artifact, before any
        // builder is created.
        checkContext(context);
        return newCommentBuilder(context);
    }

    /**
     * Returns the to-entity registry for field values, fetched from the provider on each call.
     */
    protected ValueTransformationRegistry valueTransformationRegistry() {
        return registryProvider.get().getToEntityRegistry();
    }

    /**
     * Options follow the same precedence as builder creation: the target artifact's repository
     * service when present, else the artifact model service. checkContext runs first, so a context
     * with neither target throws instead of falling back.
     */
    protected OptionsProvider optionsProvider(ValueTransformationContext context) {
        checkContext(context);
        Optional<Artifact> targetArtifact = getTargetArtifact(context);
        if (targetArtifact.isPresent()) {
            return artifactServiceLocator.getArtifactService(targetArtifact.get().getRepositoryHandle());
        }
        return artifactModelService;
    }

    @Nullable
    private Map<?, ?> filterUnknownFields(ValueTransformationContext context, @Nullable Map<?, ?> value) {
        if (value == null) {
            return null;
        }
        // The result is a new HashMap, so the caller's map is left unchanged; values of kept keys
        // are copied as they are, nulls included.
        Map<Object, Object> filtered = new HashMap<>();
        // hasField is evaluated once here, so one builder is created per filter call, not one per
        // key.
        List<Object> keys = value.keySet().stream().filter(hasField(context)).collect(Collectors.toList());
        keys.forEach(key -> filtered.put(key, value.get(key)));
        return filtered;
    }

    private Predicate<Object> hasField(ValueTransformationContext context) {
        // A builder is created only to read its schema; this also runs checkContext, so filtering
        // fails early on a context with no target.
        Schema schema = createWorkingCopy(context).getSchema();
        // Non-string keys are dropped; a string key is kept only if the schema returns a field for
        // it.
        return key -> String.class.isInstance(key)
                && schema.getFieldByIdentity(String.class.cast(key)) != null;
    }

    private void checkContext(ValueTransformationContext context) {
        // Either kind of target passes the check; if both are present, the Artifact is the one
        // used elsewhere.
        Preconditions.checkState(getTargetArtifact(context).isPresent() || getTargetLogicalArtifact(context).isPresent(),
                "context must contain one of targetArtifact or targetLogicalArtifact");
    }

    private CommentBuilder newCommentBuilder(ValueTransformationContext context) {
        Optional<Artifact> targetArtifact = getTargetArtifact(context);
        // A concrete artifact is preferred over the logical one.
        if (targetArtifact.isPresent()) {
            return newCommentBuilder(targetArtifact.get());
        }
        // The get() relies on checkContext having confirmed that a logical artifact is present
        // whenever no artifact is.
        return getTargetLogicalArtifact(context).get().createWorkingCopy().newCommentBuilder();
    }

    private CommentBuilder newCommentBuilder(Artifact artifact) {
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(artifact.getRepositoryHandle());
        // The builder comes from the artifact's own repository service and is tied to a working
        // copy taken from the artifact.
        return artifactService.newCommentBuilder(artifact.createWorkingCopy());
    }

    private Optional<Artifact> getTargetArtifact(ValueTransformationContext context) {
        // Empty when the context has no target or the target holds no artifact.
        return context.getTarget().flatMap(EntityContext::getArtifact);
    }

    private Optional<LogicalArtifact> getTargetLogicalArtifact(ValueTransformationContext context) {
        return context.getTarget().flatMap(EntityContext::getLogicalArtifact);
    }

}
