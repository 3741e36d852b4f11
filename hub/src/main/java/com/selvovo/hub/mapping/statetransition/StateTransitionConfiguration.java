package com.selvovo.hub.mapping.statetransition;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.configuration.annotations.Label;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.scripting.ScriptModel;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Configures a single state transition
 * 
 * See {@link StateTransitionConfigurationBuilder} for the initializable fields.
 * 
 */
public class StateTransitionConfiguration {

    private final String id;

    @Nullable
    private final String name;

    @Nullable
    private final StateTransitionConfigurationType type;

    @Nullable
    private final String stateTransitionScriptId;

    private final List<FieldDescriptor<?>> modelFields;

    @Nullable
    private final StateTransitionGraph graph;

    /**
     * Copies the builder's list so later builder changes cannot alter this configuration; the
     * result is immutable.
     */
    StateTransitionConfiguration(final StateTransitionConfigurationBuilder builder) {
        Preconditions.checkNotNull(builder);
        this.id = builder.getId();
        this.name = builder.getName();
        this.type = builder.getType();
        this.stateTransitionScriptId = builder.getStateTransitionScriptId();
        this.modelFields = ImmutableList.copyOf(builder.getModelFields());
        this.graph = builder.getGraph();
    }

    @Id
    public String getId() {
        return id;
    }

    /**
     * Represents the type of the transition, in other words whether it is graphical or script-based.
     */
    @Nullable
    public StateTransitionConfigurationType getType() {
        return type;
    }

    @Label
    @Nullable
    public String getName() {
        return name;
    }

    /**
     * @return an id for the script that is run on each transition for this configuration.
     */
    @References(target = ScriptModel.class, targetDeleteConsequence = EntityAction.UPDATE)
    @Nullable
    public String getStateTransitionScriptId() {
        return stateTransitionScriptId;
    }

    /**
     * @return the list of fields that should be mapped between the source and target artifacts.
     */
    public List<FieldDescriptor<?>> getModelFields() {
        return modelFields;
    }

    /**
     * @return If present, the configuration for the graph-based style of transition.
     */
    @Nullable
    public StateTransitionGraph getGraph() {
        return graph;
    }

    /**
     * The builder starts with every value of this configuration, including its id, so create() on
     * it yields an edited copy with the same identity.
     */
    public StateTransitionConfigurationBuilder copy() {
        return new StateTransitionConfigurationBuilder(this);
    }

    public static StateTransitionConfigurationBuilder builder() {
        return new StateTransitionConfigurationBuilder();
    }

    /**
     * Delegates to the builder so both share one set of rules.
     */
    public ValidationStatus validate() {
        return copy().validate();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(StateTransitionConfiguration.class)
                .add("id", getId())
                .add("type", getType())
                .add("name", getName())
                .add("scriptId", stateTransitionScriptId)
                .add("modelFields", modelFields)
                .add("graph", graph)
                .toString();
    }

    /**
     * @return true if a script or a graph is configured and the provided model field is one of this configuration's
     *         model fields, false otherwise
     */
    public boolean hasConfigurationFor(final Field<?> modelField) {
        // A configuration with neither a script id nor a graph never claims a field, even if it is
        // listed. The field is compared by its descriptor, so equality depends on
        // FieldDescriptor.from.
        return (hasScriptConfigured() || hasGraphConfigured())
                && modelFields.contains(FieldDescriptor.from(modelField));
    }

    public boolean isScripted() {
        // False when the type is null or GRAPH.
        return StateTransitionConfigurationType.SCRIPT.equals(getType());
    }

    private boolean hasScriptConfigured() {
        return stateTransitionScriptId != null;
    }

    private boolean hasGraphConfigured() {
        return graph != null;
    }
}
