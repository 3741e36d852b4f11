/**
 * Disables the Eclipse non-null default, so members here may be null.
 */
@NonNullByDefault(false)
package com.selvovo.connector.planview.model.timereported;

import org.eclipse.jdt.annotation.NonNullByDefault;
