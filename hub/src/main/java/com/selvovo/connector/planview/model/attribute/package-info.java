/**
 * Turns off non-null-by-default analysis for this package's JAXB model types.
 */
@NonNullByDefault(false)
package com.selvovo.connector.planview.model.attribute;

import org.eclipse.jdt.annotation.NonNullByDefault;
