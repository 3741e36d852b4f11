package com.selvovo.artifacts;

import com.selvovo.artifacts.types.ContainerLink;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The container links added to and removed from a field.
 */
public class ContainerLinksDelta extends ListDelta<ContainerLink> {

	/**
	 * Only the element type is fixed here. How added and removed links are found is left to
	 * ListDelta.
	 */
	public ContainerLinksDelta(List<ContainerLink> newValues, @Nullable List<ContainerLink> oldValues) {
		super(newValues, oldValues);
	}
}
