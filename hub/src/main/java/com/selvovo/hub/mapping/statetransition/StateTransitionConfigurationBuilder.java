/*
 * Collects mutable settings for a StateTransitionConfiguration; create() passes the builder to the
 * configuration's constructor, which copies each value. Setting a non-empty script id forces type
 * SCRIPT, and setting a non-null graph forces type GRAPH, so the later of those calls decides the
 * type unless type() is called afterwards. validate() reports problems without throwing: a missing
 * name or type, a graph on a script-type configuration or a script on a graph-type one, errors
 * from the graph, and field counts that don't fit the type. The model-field setters throw at once
 * on a null list or array, or on a descriptor whose template is outside SmartFields.ALL_TEMPLATES.
 */
package com.selvovo.hub.mapping.statetransition;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.SmartFields;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptors;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class StateTransitionConfigurationBuilder {

    /**
     * Never null or empty when set through id(); otherwise it is a random UUID string or the
     * copied configuration's id.
     */
    private String id;

    @Nullable
    private String stateTransitionScriptId;

    private List<FieldDescriptor<?>> modelFields;

    @Nullable
    private String name;

    @Nullable
    private StateTransitionConfigurationType type;

    @Nullable
    private StateTransitionGraph graph;

    /**
     * A fresh builder gets a random UUID so each new configuration has a distinct id unless id()
     * replaces it; type and name start null.
     */
    StateTransitionConfigurationBuilder() {
        this.id = UUID.randomUUID().toString();
        this.stateTransitionScriptId = null;
        this.modelFields = ImmutableList.of();
        this.graph = null;
    }

    /**
     * Copies every value, including the id, so create() on the copy yields an equivalent
     * configuration; StateTransitionConfiguration.copy() and validate() go through this
     * constructor.
     */
    StateTransitionConfigurationBuilder(final StateTransitionConfiguration configuration) {
        this.id = configuration.getId();
        this.type = configuration.getType();
        this.name = configuration.getName();
        this.stateTransitionScriptId = configuration.getStateTransitionScriptId();
        this.modelFields = ImmutableList.copyOf(configuration.getModelFields());
        this.graph = configuration.getGraph();
    }

    public String getId() {
        return id;
    }

    public StateTransitionConfigurationBuilder id(final String id) {
        Preconditions.checkNotNull(id, "Must provide an id");
        // The null case is already rejected above with NullPointerException; this line rejects ""
        // with IllegalArgumentException.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(id), "The provided id must not be empty");
        this.id = id;
        return this;
    }

    @Nullable
    public StateTransitionConfigurationType getType() {
        return type;
    }

    /**
     * This doesn't clear a script id or a graph, so a type that conflicts with them is only caught
     * by validate().
     */
    public StateTransitionConfigurationBuilder type(@Nullable final StateTransitionConfigurationType type) {
        this.type = type;
        return this;
    }

    @Nullable
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            user-friendly name of the transition configuration
     */
    public StateTransitionConfigurationBuilder name(@Nullable final String name) {
        this.name = name;
        return this;
    }

    public StateTransitionConfigurationBuilder stateTransitionScriptId(@Nullable final String scriptId) {
        // An empty string is stored as null, so stateTransitionScriptId("") clears the script.
        // Only a non-empty id also sets type SCRIPT; clearing it leaves the type as it was.
        this.stateTransitionScriptId = Strings.emptyToNull(scriptId);
        return this.stateTransitionScriptId != null ? type(StateTransitionConfigurationType.SCRIPT) : this;
    }

    @Nullable
    public String getStateTransitionScriptId() {
        return stateTransitionScriptId;
    }

    public StateTransitionConfigurationBuilder modelFields(final List<FieldDescriptor<?>> modelFields) {
        checkModelFields(modelFields);
        // peek runs checkValidTemplate on each descriptor while collecting, so a bad template
        // throws IllegalArgumentException before assignment and the previous list stays in place.
        // The result is an immutable copy, so later changes to the caller's list don't reach the
        // builder.
        this.modelFields = modelFields.stream()
                .peek(this::checkValidTemplate)
                .collect(ImmutableList.toImmutableList());
        return this;
    }

    public StateTransitionConfigurationBuilder modelFields(final Field<?>... modelFields) {
        // The null check runs before FieldDescriptors.fromFields so a null array fails with the
        // modelFields message.
        checkModelFields(modelFields);
        return modelFields(FieldDescriptors.fromFields(modelFields));
    }

    public StateTransitionConfigurationBuilder modelFields(final FieldDescriptor<?>... modelFields) {
        checkModelFields(modelFields);
        // The list overload checks again and makes the immutable copy, so the wrapper over the
        // caller's array isn't kept.
        return modelFields(Arrays.asList(modelFields));
    }

    public List<FieldDescriptor<?>> getModelFields() {
        return modelFields;
    }

    public StateTransitionConfigurationBuilder graph(@Nullable final StateTransitionGraph graph) {
        this.graph = graph;
        // Only a non-null graph forces type GRAPH; graph(null) clears the graph but leaves the
        // type unchanged.
        return this.graph != null ? type(StateTransitionConfigurationType.GRAPH) : this;
    }

    @Nullable
    public StateTransitionGraph getGraph() {
        return graph;
    }

    public StateTransitionConfiguration create() {
        return new StateTransitionConfiguration(this);
    }

    /**
     * Collects every problem rather than stopping at the first. For example, name "A", type GRAPH,
     * no script or graph, and two fields labelled X and Y give exactly one error: "Graph-based
     * configuration must have exactly one field, found X, Y."
     */
    public ValidationStatus validate() {
        final ValidationStatus status = new ValidationStatus();

        if (Strings.isNullOrEmpty(name)) {
            status.addError("Name must be specified.");
        }
        if (type == null) {
            status.addError("Type must be specified.");
        }

        // Because of the else-if, at most one conflict error is added; when the type is null,
        // neither branch applies.
        if (isScript() && graph != null) {
            status.addError("Cannot have a graph for a script-based transition configuration.");

        } else if (isGraph() && stateTransitionScriptId != null) {
            status.addError("Cannot have a script for a graph-based transition configuration.");

        }

        // Graph errors are merged whatever the type, so a graph with type SCRIPT yields both the
        // conflict error and any errors from the graph itself.
        if (graph != null) {
            status.merge(graph.validate());
        }

        // A script-based configuration needs at least one field and a graph-based one exactly one;
        // with a null type, no field-count rule is checked.
        if (isScript() && modelFields.isEmpty()) {
            status.addError("Script-based configuration must have at least one field, found no fields.");

        } else if (isGraph()) {
            validateModelFieldForGraphs(modelFields, status);
        }

        return status;
    }

    /**
     * Takes Object so that the list overload and both array overloads can share one null check and
     * message.
     */
    private static void checkModelFields(final Object modelFields) {
        Preconditions.checkNotNull(modelFields, "Must provide modelFields");
    }

    private boolean isScript() {
        return StateTransitionConfigurationType.SCRIPT.equals(type);
    }

    private boolean isGraph() {
        return StateTransitionConfigurationType.GRAPH.equals(type);
    }

    private void validateModelFieldForGraphs(final List<FieldDescriptor<?>> fields, final ValidationStatus status) {
        // Zero fields reports "no fields"; two or more list their labels joined by ", ".
        if (fields.size() != 1) {
            String reason = "no fields";
            if (fields.size() > 1) {
                reason = fields.stream()
                        .map(FieldDescriptor::getLabel)
                        .collect(Collectors.joining(", "));
            }
            status.addError(MessageFormat
                    .format("Graph-based configuration must have exactly one field, found {0}.", reason));
        }
    }

    /**
     * Descriptors with no template pass. A descriptor with a template must name one in
     * SmartFields.ALL_TEMPLATES, otherwise IllegalArgumentException is thrown.
     */
    private void checkValidTemplate(final FieldDescriptor<?> descriptor) {
        if (descriptor.getFieldTemplate().isPresent()) {
            Preconditions.checkArgument(SmartFields.ALL_TEMPLATES.contains(descriptor.getFieldTemplate().get()),
                    "modelFields must be from an %s, and may only map to %s",
                    ArtifactModel.class.getSimpleName(), SmartFields.class.getSimpleName());
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(StateTransitionConfigurationBuilder.class).add("id", getId()).toString();
    }

}
