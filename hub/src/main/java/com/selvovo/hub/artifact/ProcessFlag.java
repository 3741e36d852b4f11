package com.selvovo.hub.artifact;

/**
 * The string of each constant equals its name, so toString matches name().
 */
public enum ProcessFlag {

	/** Indicates that an update for this artifact has been applied from a twinless event. */
	TWINLESS_UPDATE_APPLIED("TWINLESS_UPDATE_APPLIED"),

	/**
	 * Indicates that an artifact was saved in the artifact storage but does not belong to the integration.
	 */
	NOT_IN_INTEGRATION("NOT_IN_INTEGRATION");

	private final String flag;

	private ProcessFlag(String flag) {
		this.flag = flag;
	}

	@Override
	public String toString() {
		return flag;
	}

}
