/**
 * Disables the Eclipse non-null default here, so JAXB-populated fields may be null.
 */
@NonNullByDefault(false)
package com.selvovo.connector.planview.model.project;

import org.eclipse.jdt.annotation.NonNullByDefault;
