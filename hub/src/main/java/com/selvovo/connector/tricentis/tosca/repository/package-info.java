/**
 * Unannotated type uses in this package default to non-null.
 */
@NonNullByDefault
package com.selvovo.connector.tricentis.tosca.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
