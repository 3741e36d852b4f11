/**
 * Makes type uses in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.tricentis.tosca.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
