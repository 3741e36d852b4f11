package com.selvovo.connector.hp.nga.url;

/**
 * Enum along with the <b>HpNgaOrderByField</b> class to express ordering of HpNga REST query parameters.
 */
public enum HpNgaOrderByDirection {
	/**
	 * DESCENDING becomes a '-' prefix on the field ID in the order_by parameter; ASCENDING adds no
	 * prefix.
	 */
	ASCENDING, DESCENDING
}
