/*
 * Turns a source RequirementOut and its targets into an UnlinkObjectsRequest, with the source as
 * parent and the targets as children.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.connector.serena.dimensionsrm.model.RequirementOut;

import java.util.List;

public class UnlinkObjectsRequestFactory implements LinkRequestFactory {

    @Override
    public UpdateRelationshipRequest create(RequirementOut source, String targetClass, List<RequirementOut> targets) {
        // targetClass becomes the child class name and getStringListForTargets, inherited from
        // LinkRequestFactory, supplies the child PUID list.
        return new UnlinkObjectsRequest(source.getClassName(), source.getPUID(), targetClass,
                getStringListForTargets(targets));
    }
}
