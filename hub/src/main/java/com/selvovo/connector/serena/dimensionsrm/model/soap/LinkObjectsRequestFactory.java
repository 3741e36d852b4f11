/*
 * Builds LinkObjects requests: the source requirement's class name and PUID become the parent, and
 * the targets' PUIDs become the children under targetClass.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.connector.serena.dimensionsrm.model.RequirementOut;

import java.util.List;

public class LinkObjectsRequestFactory implements LinkRequestFactory {
	@Override
	public UpdateRelationshipRequest create(RequirementOut source, String targetClass, List<RequirementOut> targets) {
		return new LinkObjectsRequest(source.getClassName(), source.getPUID(), targetClass,
				getStringListForTargets(targets));
	}
}
