package com.selvovo.internal.services.rest.model;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.stereotype.Component;

/**
 * Whether exporting artifact pairs is enabled on this instance. Disabled at start and held in
 * memory only, so a restart disables it again.
 */
@Component
public class ArtifactAssociatonExportState {

	/**
	 * AtomicBoolean lets request threads set and read the flag without locking.
	 */
	private final AtomicBoolean enabled = new AtomicBoolean(false);

	public boolean isEnabled() {
		return enabled.get();
	}

	public void setEnabled(boolean enabled) {
		this.enabled.set(enabled);
	}
}
