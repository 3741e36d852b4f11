package com.selvovo.services.rest.model;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * State transition configuration in REST form: the model fields it covers, and either the id of
 * the script that performs transitions or a graph of allowed transitions, as the type says.
 */
public class RestStateTransitionConfiguration {

	private String id;
	private String name;
	private RestStateTransitionType type;
	/**
	 * Nothing here enforces the choice the type implies: the script id and the graph may both be
	 * set, or neither.
	 */
	private String stateTransitionScriptId;
	/**
	 * The list is stored by reference. Null is kept as null, so readers must tell it apart from an
	 * empty list.
	 */
	private List<RestFieldDescriptor> modelFields;
	private RestStateTransitionGraph graph;

	@Nullable
	public String getId() {
		return id;
	}

	public void setId(@Nullable String id) {
		this.id = id;
	}

	@Nullable
	public String getName() {
		return name;
	}

	public void setName(@Nullable String name) {
		this.name = name;
	}

	@Nullable
	public RestStateTransitionType getType() {
		return type;
	}

	public void setType(@Nullable RestStateTransitionType type) {
		this.type = type;
	}

	@Nullable
	public String getStateTransitionScriptId() {
		return stateTransitionScriptId;
	}

	public void setStateTransitionScriptId(@Nullable String stateTransitionScriptId) {
		this.stateTransitionScriptId = stateTransitionScriptId;
	}

	@Nullable
	public List<RestFieldDescriptor> getModelFields() {
		return modelFields;
	}

	public void setModelFields(@Nullable List<RestFieldDescriptor> modelFields) {
		this.modelFields = modelFields;
	}

	@Nullable
	public RestStateTransitionGraph getGraph() {
		return graph;
	}

	public void setGraph(@Nullable RestStateTransitionGraph graph) {
		this.graph = graph;
	}

}
