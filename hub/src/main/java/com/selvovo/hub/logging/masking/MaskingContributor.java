package com.selvovo.hub.logging.masking;

import java.util.List;

/**
 * Spi for contributing extra sensitive regions to secrets filter services.
 */
public interface MaskingContributor {

	/**
	 * By default a contributor masks messages from every logger.
	 */
	default boolean appliesTo(String loggerName) {
		return true;
	}

	/**
	 * Attempt to discover sensitive regions in the message, and return regions whose text should be masked. It is not
	 * necessary to determine that a given region is preceded by a sensitive key.
	 */
	List<MaskRegion> mask(String message);
}
