/*
 * Holds the move data models passed to MoveIntegrationDataProcess.run. The constructor copies them
 * into an immutable list, so later changes to the caller's list do not reach the process.
 */
package com.selvovo.internal.hub.integration.data.move;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.integration.data.move.MoveIntegrationDataModel;

import java.util.List;

class MoveIntegrationDataProcessModel {
	private final List<MoveIntegrationDataModel> models;

	MoveIntegrationDataProcessModel(List<MoveIntegrationDataModel> models) {
		this.models = ImmutableList.copyOf(models);
	}

	public List<MoveIntegrationDataModel> getModels() {
		return models;
	}
}
