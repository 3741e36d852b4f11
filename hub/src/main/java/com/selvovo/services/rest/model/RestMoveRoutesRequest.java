/*
 * Carries a request to move routes between two integrations, split into left-to-right and
 * right-to-left lists. All four values are fixed at construction. The route lists are copied into
 * immutable lists, so later changes to the caller's lists do not affect the request, and the
 * getters return lists that reject modification.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Represents a request to move routes from one integration to another.
 */
public class RestMoveRoutesRequest {
	private final String sourceIntegrationId;
	private final String targetIntegrationId;
	private final List<RestRoute> leftToRightRoutes;
	private final List<RestRoute> rightToLeftRoutes;

	public RestMoveRoutesRequest(@NonNull String sourceIntegrationId, @NonNull String targetIntegrationId,
			@NonNull List<RestRoute> leftToRightRoutes, @NonNull List<RestRoute> rightToLeftRoutes) {
		this.sourceIntegrationId = checkNotNull(sourceIntegrationId);
		this.targetIntegrationId = checkNotNull(targetIntegrationId);
		// ImmutableList.copyOf throws NullPointerException on a null list or a null element, so
		// every stored route is non-null; an empty list is accepted.
		this.leftToRightRoutes = ImmutableList.copyOf(leftToRightRoutes);
		this.rightToLeftRoutes = ImmutableList.copyOf(rightToLeftRoutes);
	}

	/**
	 * @return the sourceIntegrationId
	 */
	public String getSourceIntegrationId() {
		return sourceIntegrationId;
	}

	/**
	 * @return the targetIntegrationId
	 */
	public String getTargetIntegrationId() {
		return targetIntegrationId;
	}

	/**
	 * @return the leftToRightRoutes
	 */
	public List<RestRoute> getLeftToRightRoutes() {
		return leftToRightRoutes;
	}

	/**
	 * @return the rightToLeftRoutes
	 */
	public List<RestRoute> getRightToLeftRoutes() {
		return rightToLeftRoutes;
	}

}
