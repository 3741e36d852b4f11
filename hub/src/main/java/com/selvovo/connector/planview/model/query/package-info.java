/**
 * Disables the Eclipse non-null default for this package, so fields and results here may be null.
 */
@NonNullByDefault(false)
package com.selvovo.connector.planview.model.query;

import org.eclipse.jdt.annotation.NonNullByDefault;
