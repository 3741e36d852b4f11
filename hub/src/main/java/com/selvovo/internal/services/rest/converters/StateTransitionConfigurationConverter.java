/*
 * Converts state transition configurations between the service and REST models in both directions.
 * This covers model fields, the type enum, and the transition graph with its per-edge field and
 * constant parameters. Outbound, each nested object is copied into a new REST bean through
 * setters. Inbound, service builders are filled, optional REST values are set only when present,
 * and field identities are resolved against the supplied Schema. Value transformations go through
 * ValueTransformationConverter, which needs the repository handle on the inbound path. The two
 * type enums are matched by constant name.
 */
package com.selvovo.internal.services.rest.converters;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfigurationBuilder;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfigurationType;
import com.selvovo.hub.mapping.statetransition.StateTransitionConstantParameter;
import com.selvovo.hub.mapping.statetransition.StateTransitionConstantParameterBuilder;
import com.selvovo.hub.mapping.statetransition.StateTransitionFieldParameter;
import com.selvovo.hub.mapping.statetransition.StateTransitionFieldParameterBuilder;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraph;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraphBuilder;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraphEdge;
import com.selvovo.internal.services.rest.converters.transformations.ValueTransformationConverter;
import com.selvovo.services.rest.model.RestStateTransitionConfiguration;
import com.selvovo.services.rest.model.RestStateTransitionGraph;
import com.selvovo.services.rest.model.RestStateTransitionGraphEdge;
import com.selvovo.services.rest.model.RestStateTransitionGraphEdgeConstantParameter;
import com.selvovo.services.rest.model.RestStateTransitionGraphEdgeFieldParameter;
import com.selvovo.services.rest.model.RestStateTransitionType;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class StateTransitionConfigurationConverter {
	private final FieldDescriptorConverter fieldDescriptorConverter;
	private final ValueTransformationConverter valueTransformationConverter;

	@Inject
	StateTransitionConfigurationConverter(FieldDescriptorConverter fieldDescriptorConverter,
			ValueTransformationConverter valueTransformationConverter) {
		this.fieldDescriptorConverter = checkNotNull(fieldDescriptorConverter);
		this.valueTransformationConverter = checkNotNull(valueTransformationConverter);
	}

	/**
	 * A null configuration throws NullPointerException with the given message. The model field
	 * list must be non-null because it is streamed, while a null type or graph becomes null.
	 */
	public RestStateTransitionConfiguration toRest(StateTransitionConfiguration stateTransitionConfiguration) {
		checkNotNull(stateTransitionConfiguration, "Must provide a stateTransitionModel");

		RestStateTransitionConfiguration rest = new RestStateTransitionConfiguration();
		rest.setId(stateTransitionConfiguration.getId());
		rest.setName(stateTransitionConfiguration.getName());
		rest.setType(toRestType(stateTransitionConfiguration.getType()));
		rest.setStateTransitionScriptId(stateTransitionConfiguration.getStateTransitionScriptId());
		rest.setModelFields(stateTransitionConfiguration.getModelFields().stream()
				.map(fieldDescriptorConverter::toRestModelFieldDescriptor).collect(Collectors.toList()));
		rest.setGraph(toRestGraph(stateTransitionConfiguration.getGraph()));
		return rest;
	}

	/**
	 * All three arguments are required. The schema resolves field identities, and the repository
	 * handle is used only for value transformations.
	 */
	public StateTransitionConfiguration toService(RestStateTransitionConfiguration restStateTransitionModel,
			Schema schema, ArtifactRepositoryHandle repositoryHandle) {
		checkNotNull(restStateTransitionModel, "Must provide a restStateTransitionModel");
		checkNotNull(schema, "Must provide a schema");
		checkNotNull(repositoryHandle, "Must provide an repositoryHandle");

		StateTransitionConfigurationBuilder builder = StateTransitionConfiguration.builder();
		// The id is set only when present, so a configuration without an id leaves the builder's
		// id untouched.
		Optional.ofNullable(restStateTransitionModel.getId()).ifPresent(builder::id);
		// Name, type and script id are passed on even when null.
		builder.name(restStateTransitionModel.getName());
		builder.type(toServiceType(restStateTransitionModel.getType()));
		builder.stateTransitionScriptId(restStateTransitionModel.getStateTransitionScriptId());
		// A null model field list leaves the builder's model fields untouched. An empty list sets
		// them to empty.
		Optional.ofNullable(restStateTransitionModel.getModelFields()).ifPresent(fields -> {
			List<FieldDescriptor<?>> modelFields = fields.stream()
					.map(field -> fieldDescriptorConverter.toServiceModelFieldDescriptorByIdentity(field, schema))
					.collect(Collectors.toList());
			builder.modelFields(modelFields);
		});
		// The graph is converted and set only when the REST graph is present.
		Optional.ofNullable(restStateTransitionModel.getGraph())
				.map(graph -> toServiceGraph(graph, schema, repositoryHandle)).ifPresent(builder::graph);
		return builder.create();
	}

	@Nullable
	private RestStateTransitionType toRestType(@Nullable StateTransitionConfigurationType type) {
		if (type == null) {
			return null;
		}
		// Optional.get throws NoSuchElementException if the REST enum has no constant with the
		// same name as the service constant.
		return Arrays.stream(RestStateTransitionType.values()).filter(v -> v.name().equals(type.name())).findFirst()
				.get();
	}

	@Nullable
	private StateTransitionConfigurationType toServiceType(@Nullable RestStateTransitionType restType) {
		if (restType == null) {
			return null;
		}
		// Reverse of toRestType; a name with no matching service constant throws
		// NoSuchElementException.
		return Arrays.stream(StateTransitionConfigurationType.values()).filter(v -> v.name().equals(restType.name()))
				.findFirst().get();
	}

	private StateTransitionGraph toServiceGraph(RestStateTransitionGraph graph, Schema schema,
			ArtifactRepositoryHandle repositoryHandle) {
		StateTransitionGraphBuilder builder = StateTransitionGraph.builder();
		// The edge list must be non-null. Edges keep their order.
		builder.edges(graph.getEdges().stream().map(edge -> toServiceGraphEdge(edge, schema, repositoryHandle))
				.collect(Collectors.toList()));
		return builder.create();
	}

	private StateTransitionGraphEdge toServiceGraphEdge(RestStateTransitionGraphEdge edge, Schema schema,
			ArtifactRepositoryHandle repositoryHandle) {
		// Source, target and transition label are copied as is. Null parameter lists become empty
		// lists in the helpers below.
		return StateTransitionGraphEdge.builder()
				.source(edge.getSource())
				.target(edge.getTarget())
				.transitionLabel(edge.getTransition())
				.fieldParameters(toServiceFieldParameters(edge.getFieldParameters(), schema, repositoryHandle))
				.constantParameters(toServiceConstantParameters(edge.getConstantParameters()))
				.create();
	}

	private List<StateTransitionConstantParameter> toServiceConstantParameters(
			@Nullable List<RestStateTransitionGraphEdgeConstantParameter> restParameters) {
		// A null list becomes an empty immutable list, so the edge builder never receives null
		// here.
		if (restParameters == null) {
			return ImmutableList.of();
		}
		return restParameters.stream().map(this::toServiceConstantParameter).collect(Collectors.toList());
	}

	private StateTransitionConstantParameter toServiceConstantParameter(
			RestStateTransitionGraphEdgeConstantParameter restParameter) {
		StateTransitionConstantParameterBuilder builder = StateTransitionConstantParameter.builder();
		// Label and value are set only when non-null, leaving the builder's defaults otherwise.
		if (restParameter.getParameterLabel() != null) {
			builder.parameterLabel(restParameter.getParameterLabel());
		}
		if (restParameter.getValue() != null) {
			builder.value(restParameter.getValue());
		}
		return builder.create();
	}

	private List<StateTransitionFieldParameter> toServiceFieldParameters(
			@Nullable List<RestStateTransitionGraphEdgeFieldParameter> restParameters, Schema schema, ArtifactRepositoryHandle repositoryHandle) {
		// A null list becomes an empty immutable list, as for constant parameters.
		if (restParameters == null) {
			return ImmutableList.of();
		}
		return restParameters.stream().map(param -> toServiceFieldParameter(param, schema, repositoryHandle)).collect(Collectors.toList());
	}

	private StateTransitionFieldParameter toServiceFieldParameter(
			RestStateTransitionGraphEdgeFieldParameter restParameter, Schema schema, ArtifactRepositoryHandle repositoryHandle) {
		// The label is set even when null. The model field and the transformation are added only
		// when present.
		StateTransitionFieldParameterBuilder builder = StateTransitionFieldParameter.builder().parameterLabel(
				restParameter.getParameterLabel());
		if (restParameter.getModelField() != null) {
			// The model field is looked up by identity in the schema passed to toService.
			builder.modelField(fieldDescriptorConverter.toServiceModelFieldDescriptorByIdentity(
					restParameter.getModelField(), schema));
		}
		if (restParameter.getValueTransformation() != null) {
			builder.valueTransformation(valueTransformationConverter.toValueTransformation(restParameter.getValueTransformation(), repositoryHandle));
		}
		return builder.create();
	}

	@Nullable
	private RestStateTransitionGraph toRestGraph(@Nullable StateTransitionGraph graph) {
		// A null graph maps to null, matching the inbound side, which skips a missing graph.
		if (graph == null) {
			return null;
		}
		RestStateTransitionGraph restGraph = new RestStateTransitionGraph();
		restGraph.setEdges(graph.getEdges().stream().map(this::toRestGraphEdge).collect(Collectors.toList()));
		return restGraph;
	}

	private RestStateTransitionGraphEdge toRestGraphEdge(StateTransitionGraphEdge edge) {
		RestStateTransitionGraphEdge restGraph = new RestStateTransitionGraphEdge();
		restGraph.setSource(edge.getSource());
		restGraph.setTarget(edge.getTarget());
		restGraph.setTransition(edge.getTransitionLabel());
		restGraph.setFieldParameters(toRestFieldParameters(edge.getFieldParameters()));
		restGraph.setConstantParameters(toRestConstantParameters(edge.getConstantParameters()));
		return restGraph;
	}

	private List<RestStateTransitionGraphEdgeConstantParameter> toRestConstantParameters(
			List<StateTransitionConstantParameter> constantParameters) {
		// Expects a non-null list; unlike the inbound side, there is no null-to-empty step here.
		return constantParameters.stream().map(this::toRestConstantParameter).collect(Collectors.toList());
	}

	private RestStateTransitionGraphEdgeConstantParameter toRestConstantParameter(
			StateTransitionConstantParameter parameter) {
		RestStateTransitionGraphEdgeConstantParameter rest = new RestStateTransitionGraphEdgeConstantParameter();
		rest.setParameterLabel(parameter.getParameterLabel());
		rest.setValue(parameter.getValue());
		return rest;
	}

	private List<RestStateTransitionGraphEdgeFieldParameter> toRestFieldParameters(
			List<StateTransitionFieldParameter> fieldParameters) {
		// Expects a non-null list and keeps its order.
		return fieldParameters.stream().map(this::toRestFieldParameter).collect(Collectors.toList());
	}

	private RestStateTransitionGraphEdgeFieldParameter toRestFieldParameter(StateTransitionFieldParameter parameter) {
		RestStateTransitionGraphEdgeFieldParameter rest = new RestStateTransitionGraphEdgeFieldParameter();
		rest.setParameterLabel(parameter.getParameterLabel());
		// The model field and the value transformation are copied only when present; otherwise the
		// REST bean's setters are never called for them.
		Optional.ofNullable(parameter.getModelField()).map(fieldDescriptorConverter::toRestModelFieldDescriptor)
				.ifPresent(rest::setModelField);
		Optional.ofNullable(parameter.getValueTransformation())
				.map(valueTransformationConverter::toRestValueTransformation)
				.ifPresent(rest::setValueTransformation);
		return rest;
	}
}
