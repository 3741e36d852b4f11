/**
 * Parameters and returns in this package are non-null unless annotated Nullable.
 */
@NonNullByDefault
package com.selvovo.hub.association.teststep;

import org.eclipse.jdt.annotation.NonNullByDefault;
