/**
 * Same non-null default for the types in this values package.
 */
@NonNullByDefault
package com.selvovo.connector.tricentis.tosca.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
