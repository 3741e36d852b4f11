/**
 * Unannotated types in this package default to non-null for null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.bmc.remedy.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
