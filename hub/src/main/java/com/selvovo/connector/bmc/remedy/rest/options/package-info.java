/**
 * Marks unannotated types in this package non-null by default for null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.bmc.remedy.rest.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
