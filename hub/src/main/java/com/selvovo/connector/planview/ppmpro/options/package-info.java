/**
 * Makes every type and member in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.planview.ppmpro.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
