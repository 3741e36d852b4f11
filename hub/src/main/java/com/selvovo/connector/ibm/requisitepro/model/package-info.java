/**
 * Turns off the Eclipse null-analysis non-null default for this model package, so unannotated
 * types here may be null.
 */
@NonNullByDefault(false)
package com.selvovo.connector.ibm.requisitepro.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
