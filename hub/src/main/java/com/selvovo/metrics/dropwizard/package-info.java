/**
 * Makes Eclipse null analysis treat unannotated types in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.metrics.dropwizard;

import org.eclipse.jdt.annotation.NonNullByDefault;
