/**
 * Every type in this package is non-null unless it is annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.tricentis.tosca.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
