/**
 * Disables default non-null analysis for unannotated elements in this package.
 */
@NonNullByDefault(false)
package com.selvovo.connector.tricentis.tosca.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
