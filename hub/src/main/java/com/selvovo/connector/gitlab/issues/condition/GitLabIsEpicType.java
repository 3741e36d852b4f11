/*
 * Holds when an entity's TYPE attribute equals the epic value defined by
 * GitLabListArtifactTypesOperation; the static check also accepts a bare type value.
 */
package com.selvovo.connector.gitlab.issues.condition;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.options.GitLabListArtifactTypesOperation;

import org.eclipse.jdt.annotation.Nullable;

public class GitLabIsEpicType implements OperationCondition {
	@Override
	public boolean isSatisfied(Entity entity) {
		return isEpicType(entity.getAttribute(ArtifactFields.TYPE));
	}

	/**
	 * A null type yields false, and equals is called on the EPIC constant.
	 */
	public static boolean isEpicType(@Nullable ValueWithLabel type) {
		return (type != null) && GitLabListArtifactTypesOperation.EPIC.equals(type);
	}
}
