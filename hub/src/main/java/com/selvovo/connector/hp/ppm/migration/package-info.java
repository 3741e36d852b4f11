/**
 * Treats types in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.hp.ppm.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
