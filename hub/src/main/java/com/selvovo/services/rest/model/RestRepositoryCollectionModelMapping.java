package com.selvovo.services.rest.model;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The model mapping of a repository collection: its id and the ids of the state transition
 * configurations it uses.
 */
public class RestRepositoryCollectionModelMapping {

	private String id;

	private List<String> stateTransitionConfigurationIds;

	@Nullable
	public String getId() {
		return id;
	}

	public void setId(@Nullable String id) {
		this.id = id;
	}

	@Nullable
	public List<String> getStateTransitionConfigurationIds() {
		return stateTransitionConfigurationIds;
	}

	/**
	 * The list is kept by reference, not copied; null stays null and is not turned into an empty
	 * list.
	 */
	public void setStateTransitionConfigurationIds(@Nullable List<String> stateTransitionConfigurationIds) {
		this.stateTransitionConfigurationIds = stateTransitionConfigurationIds;
	}

}
