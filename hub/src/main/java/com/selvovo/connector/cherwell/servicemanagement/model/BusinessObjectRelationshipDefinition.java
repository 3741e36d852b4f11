package com.selvovo.connector.cherwell.servicemanagement.model;

import static com.google.common.base.Preconditions.checkNotNull;
import com.google.common.base.Strings;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represent the definition of a relationship on a business object, not the instance of the relationship with actual
 * related objects.
 */
@SuppressWarnings("unused")
public class BusinessObjectRelationshipDefinition {
	@Nullable
	private String description;
	@Nullable
	private String cardinality;
	@Nullable
	private String target;
	@Nullable
	private String displayName;
	@Nullable
	private String relationshipId;

	/**
	 * Cardinality, display name, id and target are required; these getters throw if the server
	 * omitted them.
	 */
	public String getCardinality() {
		return checkNotNull(this.cardinality);
	}

	public String getDescription() {
		return Strings.nullToEmpty(this.description);
	}

	public String getDisplayName() {
		return checkNotNull(this.displayName);
	}

	public String getRelationshipId() {
		return checkNotNull(this.relationshipId);
	}

	public String getTarget() {
		return checkNotNull(this.target);
	}
}
