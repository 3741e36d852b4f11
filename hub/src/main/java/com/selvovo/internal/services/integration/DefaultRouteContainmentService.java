/*
 * Writes a route target's container links into an artifact working copy and reports which
 * container attributes could not be placed. Applying a route target first clears the writable
 * container link fields named in its containment schema. It then sets each attribute whose field
 * resolves in the working copy, and the unresolved ones come back in the result. Passing that
 * result back in retries only the missing attributes, without clearing anything.
 */
package com.selvovo.internal.services.integration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.services.integration.ContainmentApplicationResult;
import com.selvovo.services.integration.RouteContainmentService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class DefaultRouteContainmentService implements RouteContainmentService {

	/**
	 * Immutable snapshot of the attributes whose fields did not resolve in the working copy.
	 */
	static class Result implements ContainmentApplicationResult {
		private final List<ContainerAttribute> missingAttributes;

		Result(List<ContainerAttribute> missingAttributes) {
			this.missingAttributes = ImmutableList.copyOf(checkNotNull(missingAttributes));
		}

		@Override
		public List<ContainerAttribute> getMissingAttributes() {
			return missingAttributes;
		}

	}

	@Override
	public ContainmentApplicationResult applyContainmentAttributes(ArtifactWorkingCopy workingCopy,
			RouteTarget routeTarget) {
		checkWorkingCopy(workingCopy);
		checkNotNull(routeTarget, "Must provide a routeTarget");

		return apply(workingCopy, routeTarget);
	}

	@Override
	public ContainmentApplicationResult applyContainmentAttributes(ArtifactWorkingCopy workingCopy,
			ContainmentApplicationResult containmentResult) {
		checkWorkingCopy(workingCopy);
		checkNotNull(containmentResult, "Must provide a containmentResult");

		return new Result(applyContainerAttributes(workingCopy, containmentResult.getMissingAttributes()));
	}

	private ContainmentApplicationResult apply(ArtifactWorkingCopy artifactWorkingCopy, RouteTarget routeTarget) {
		// Clearing before setting means container links from an earlier route that the new target
		// does not set end up empty, not stale.
		clearContainmentFields(artifactWorkingCopy, routeTarget.getContainmentSchema());
		return new Result(applyContainerAttributes(artifactWorkingCopy, routeTarget.getContainerAttributes()));
	}

	private void clearContainmentFields(ArtifactWorkingCopy artifactWorkingCopy, Schema containmentSchema) {
		// Fields are matched by identity, not by instance; containment fields absent from the
		// working copy's schema, and read-only fields, are skipped.
		FieldIterable.from(containmentSchema).type(ContainerLink.class).stream()
				.map(field -> artifactWorkingCopy.getSchema().getFieldByIdentity(field.getIdentity()))
				.filter(Objects::nonNull).filter(field -> !field.isReadOnly())
				.forEach(artifactWorkingCopy::clearAttribute);
	}

	private List<ContainerAttribute> applyContainerAttributes(ArtifactWorkingCopy artifactWorkingCopy,
			List<ContainerAttribute> containerAttributes) {
		// Starts with every attribute marked missing and removes each one whose field resolves. A
		// resolved read-only field is not written but still counts as placed. Example: for [A, B]
		// where only A's field resolves, the result is [B].
		List<ContainerAttribute> missingAttributes = new ArrayList<>(containerAttributes);
		for (ContainerAttribute containerAttribute : containerAttributes) {
			containerAttribute.getField().resolveWithin(artifactWorkingCopy).ifPresent(field -> {
				if (!field.isReadOnly()) {
					artifactWorkingCopy.setAttribute(field, containerAttribute.getContainerLink());
				}
				missingAttributes.remove(containerAttribute);
			});
		}
		return missingAttributes;
	}

	private void checkWorkingCopy(ArtifactWorkingCopy workingCopy) {
		checkNotNull(workingCopy, "Must provide a workingCopy");
	}

}
