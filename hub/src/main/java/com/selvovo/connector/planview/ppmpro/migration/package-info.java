/**
 * Treats types in this package as non-null unless annotated otherwise, for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.planview.ppmpro.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
