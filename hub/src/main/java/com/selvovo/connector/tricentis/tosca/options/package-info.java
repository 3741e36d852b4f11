/**
 * Unannotated type uses in this package are treated as non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.tricentis.tosca.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
