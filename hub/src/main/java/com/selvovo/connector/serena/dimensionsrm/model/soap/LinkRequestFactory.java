/*
 * Builds relationship-update requests from a source requirement and a list of targets.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.connector.serena.dimensionsrm.model.RequirementOut;
import com.selvovo.connector.serena.dimensionsrm.model.StringList;

import java.util.List;
import java.util.stream.Collectors;

public interface LinkRequestFactory {
	public UpdateRelationshipRequest create(RequirementOut source, String targetClass, List<RequirementOut> targets);

	default StringList getStringListForTargets(List<RequirementOut> targets) {
		// Keeps the targets' order. An empty target list gives an empty StringList, and a target
		// with a null PUID adds a null item.
		return new StringList(targets.stream().map(RequirementOut::getPUID).collect(Collectors.toList()));
	}
}
