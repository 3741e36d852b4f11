/**
 * Treats unannotated types in this package as non-null for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.bmc.remedy.rest.model.post1808;

import org.eclipse.jdt.annotation.NonNullByDefault;
