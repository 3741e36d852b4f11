package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.gson.annotations.SerializedName;

public class TargetprocessRelation extends TargetprocessEntity {
	@SerializedName("Master")
	private TargetprocessAssignableEntity primary;

	@SerializedName("Slave")
	private TargetprocessAssignableEntity secondary;

	@SerializedName("RelationType")
	private TargetprocessNamedEntity relationType;

	public TargetprocessAssignableEntity getPrimary() {
		return primary;
	}

	public TargetprocessAssignableEntity getSecondary() {
		return secondary;
	}

	public TargetprocessNamedEntity getRelationType() {
		return relationType;
	}

	/**
	 * Gson needs this no-argument constructor; entities built this way can have null parts.
	 */
	public TargetprocessRelation() {
		// For deserialization via Gson
	}

	/**
	 * Construct a relation in which a primary object has a typed relationship
	 * to a secondary object.
	 *
	 * @param relationTypeId
	 * @param primaryId
	 * @param secondaryId
	 */
	public TargetprocessRelation(Long relationTypeId, Long primaryId, Long secondaryId) {
		// Only the ids are set here, so the names and every other property of these entities stay
		// null.
		relationType = new TargetprocessNamedEntity();
		relationType.setId(relationTypeId);

		primary = new TargetprocessAssignableEntity();
		primary.setId(primaryId);

		secondary = new TargetprocessAssignableEntity();
		secondary.setId(secondaryId);
	}
}
