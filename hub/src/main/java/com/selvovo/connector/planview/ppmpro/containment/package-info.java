/**
 * Makes non-null the default for types in the containment package.
 */
@NonNullByDefault
package com.selvovo.connector.planview.ppmpro.containment;

import org.eclipse.jdt.annotation.NonNullByDefault;
