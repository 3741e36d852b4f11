/*
 * Keeps a requirement's artifact links in step with Dimensions RM. update gathers the link-list
 * deltas of every ArtifactLink field in the schema. It sends link requests for added targets, then
 * unlink requests for removed ones. Targets are grouped by class name, and one request per class
 * is built by the given LinkRequestFactory and sent through SdrmSoapOperation. Replies are read as
 * plain SoapBody and their value is discarded.
 */
package com.selvovo.connector.serena.dimensionsrm.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ListDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementOut;
import com.selvovo.connector.serena.dimensionsrm.model.soap.LinkObjectsRequestFactory;
import com.selvovo.connector.serena.dimensionsrm.model.soap.LinkRequestFactory;
import com.selvovo.connector.serena.dimensionsrm.model.soap.UnlinkObjectsRequestFactory;
import com.selvovo.connector.serena.dimensionsrm.model.soap.UpdateRelationshipRequest;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;
import com.selvovo.connector.serena.dimensionsrm.soap.SdrmSoapOperation;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SdrmRelationshipUpdater {
	private final SoapClient client;
	private final ArtifactRepository repository;

	public SdrmRelationshipUpdater(SoapClient client, ArtifactRepository repository) {
		this.client = client;
		this.repository = repository;
	}

   public void update(ArtifactDelta artifactDelta, RequirementOut newRequirement) {
      List<ArtifactLinksDelta> links = getArtifactLinkDeltas(artifactDelta);
      Artifact artifact = artifactDelta.toArtifact();

      // Added links are sent before removed links; either step sends nothing when its list is
      // empty.
      updateArtifactLinks(links, artifact, newRequirement);
      removeArtifactLinks(links, artifact, newRequirement);
   }
	
	private List<ArtifactLinksDelta> getArtifactLinkDeltas(ArtifactDelta delta) {
		// Only fields whose component type is ArtifactLink are kept, so the unchecked cast to a
		// list-of-links field holds for each one.
		return delta.toArtifact().getSchema().getFields().stream().filter(FieldPredicates.ofType(ArtifactLink.class))
				.map(f -> (Field<List<ArtifactLink>>) f).map(delta::getArtifactLinksDelta).collect(Collectors.toList());
	}

	private void updateArtifactLinks(List<ArtifactLinksDelta> links, Artifact artifact, RequirementOut newRequirement) {
		// Added targets from all link fields are merged into one list, so a target added in two
		// fields appears twice in it.
		List<ArtifactLink> requirementsToLink = links.stream().map(ListDelta::getNewValues).flatMap(Collection::stream)
				.collect(Collectors.toList());
		updateRelationships(requirementsToLink, artifact, newRequirement, new LinkObjectsRequestFactory());
	
	}

	private void removeArtifactLinks(List<ArtifactLinksDelta> links, Artifact artifact, RequirementOut newRequirement) {
		List<ArtifactLink> requirementsToUnlink = links.stream().map(ListDelta::getRemovedValues).flatMap(Collection::stream)
				.collect(Collectors.toList());
		updateRelationships(requirementsToUnlink, artifact, newRequirement, new UnlinkObjectsRequestFactory());
	}
	
	 private void updateRelationships(List<ArtifactLink> artifactLinks, Artifact artifact, RequirementOut newRequirement, LinkRequestFactory createLinkRequest) {
	       if (!artifactLinks.isEmpty()) {
	          // Grouping by class name means three targets of class A and one of class B give two
	          // requests, one listing three targets and one listing one.
	          Map<String, List<RequirementOut>> requirementsByClass = artifactLinks
	                .stream()
	                .map(this::toRequirementOut)
	                .collect(Collectors.groupingBy(RequirementOut::getClassName));
	          
               for (Map.Entry<String, List<RequirementOut>> entrySet : requirementsByClass.entrySet()) {
                  String targetClassName = entrySet.getKey();
                  List<RequirementOut> targets = entrySet.getValue();
                  performRelationshipRequest(artifact, createLinkRequest.create(newRequirement, targetClassName, targets));
               }
	       }
	 }
	   
	 private RequirementOut toRequirementOut(ArtifactLink link) {
		   // Each target handle needs both ID and CLASS attributes; the class is used by its
		   // label.
		   String puid = link.getTarget().getAttributeChecked(SdrmFields.ID);
         String className = link.getTarget().getAttributeChecked(SdrmFields.CLASS).getLabel();
         return new RequirementOut(puid, className);
	  }
	  
    private void performRelationshipRequest(Artifact artifact, UpdateRelationshipRequest request) {
      // The reply is read as a plain SoapBody and its value is not used.
      new SdrmSoapOperation().execute(client, repository, artifact, request, SoapBody.class);
    }   
}
