/**
 * Everything in this package is non-null unless marked Nullable, so null returns and parameters
 * must be annotated.
 */
@NonNullByDefault
package com.selvovo.connector.tricentis.tosca;

import org.eclipse.jdt.annotation.NonNullByDefault;
