/**
 * Makes every type, parameter and return in this schema package non-null unless it is annotated
 * otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.planview.ppmpro.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
