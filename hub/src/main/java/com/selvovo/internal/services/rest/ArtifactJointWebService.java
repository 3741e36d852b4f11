/*
 * Exposes artifact joints over REST under the artifact joints base path and hands every call to
 * ArtifactJointController. Create, update and partition-type options validate their input with
 * WebServicePreconditions before delegating, and the other endpoints pass their arguments straight
 * through.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.internal.services.rest.controllers.ArtifactJointController;
import com.selvovo.services.rest.model.RestArtifactJoint;
import com.selvovo.services.rest.model.RestCollectionPartition;
import com.selvovo.services.rest.model.RestEditConsequence;
import com.selvovo.services.rest.model.RestListArtifactJointTypesRequest;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(ArtifactJointWebService.BASE_PATH)
public class ArtifactJointWebService {

	/**
	 * A compile-time constant so that the class-level RequestMapping annotation can use it.
	 */
	static final String BASE_PATH = "/api/artifact-joints";
	private final ArtifactJointController controller;

	@Inject
	ArtifactJointWebService(ArtifactJointController controller) {
		this.controller = controller;
	}

	@GetMapping
	public List<RestArtifactJoint> list() {
		return controller.list();
	}

	@GetMapping("/{artifactJointId}")
	public RestArtifactJoint retrieve(@PathVariable String artifactJointId) {
		return controller.retrieve(artifactJointId);
	}

	@GetMapping("/collection/{enclosingCollectionId}")
	public List<RestArtifactJoint> listCollectionArtifactJoints(@PathVariable String enclosingCollectionId) {
		return controller.listCollectionArtifactJoints(enclosingCollectionId);
	}

	@PostMapping
	public RestArtifactJoint create(@RequestParam String enclosingCollectionId,
			@RequestBody RestArtifactJoint artifactJoint) {
		// Create needs both the enclosing collection id and a joint body.
		WebServicePreconditions.validateNotNull(enclosingCollectionId, "must provide enclosingCollectionId");
		WebServicePreconditions.validateNotNull(artifactJoint, "must provide artifactJoint");
		// A body that already carries an id is refused here, before the controller is called.
		WebServicePreconditions.validate(artifactJoint.getId() == null, "artifactJoint must not have an id");

		return controller.create(enclosingCollectionId, artifactJoint);
	}

	@PostMapping("/{artifactJointId}")
	public RestArtifactJoint update(@PathVariable String artifactJointId, @RequestBody RestArtifactJoint artifactJoint) {
		WebServicePreconditions.validateNotNull(artifactJoint, "must provide artifactJoint");
		// The path id must equal the body id; a body without an id fails this check, because the
		// path id is never null.
		WebServicePreconditions.validate(artifactJointId.equals(artifactJoint.getId()),
				"artifactJoint id must be equal to artifactJointId");
		// Only the body reaches the controller; the path id is used just for the check above.
		return controller.update(artifactJoint);
	}

	@DeleteMapping("/{artifactJointId}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void delete(@PathVariable String artifactJointId) {
		controller.delete(artifactJointId);
	}

	/**
	 * Takes the full proposed joint in the body and does no validation before asking the
	 * controller for the consequences of the update.
	 */
	@PostMapping("/update-consequences")
	public List<RestEditConsequence> getUpdateConsequences(@RequestBody RestArtifactJoint artifactJoint) {
		return controller.getUpdateConsequences(artifactJoint);
	}

	@GetMapping("/{artifactJointId}/delete-consequences")
	public List<RestEditConsequence> getDeleteConsequences(@PathVariable String artifactJointId) {
		// Delete consequences need only the joint id, so this is a GET, while update consequences
		// need a POST body.
		return controller.getDeleteConsequences(artifactJointId);
	}

	/**
	 * Uses PUT with a request body to carry the collection and the joint for a read-only query.
	 */
	@PutMapping("/partition-type-options")
	public List<RestCollectionPartition> listCollectionPartitionTypeOptions(
			@RequestBody RestListArtifactJointTypesRequest request) {
		// Both parts of the request must be present before the controller lists the partition type
		// options.
		WebServicePreconditions.validateNotNull(request.getCollection(), "must provide collection");
		WebServicePreconditions.validateNotNull(request.getArtifactJoint(), "must provide artifactJoint");
		return controller.listCollectionPartitionTypeOptions(request.getCollection(), request.getArtifactJoint());
	}

}
