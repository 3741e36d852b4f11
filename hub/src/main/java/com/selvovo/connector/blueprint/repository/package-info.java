/**
 * Unannotated parameters, returns and fields in this package are treated as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.blueprint.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
