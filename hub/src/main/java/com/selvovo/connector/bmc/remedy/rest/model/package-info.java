/**
 * Treats unannotated types in this package as non-null for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.bmc.remedy.rest.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
