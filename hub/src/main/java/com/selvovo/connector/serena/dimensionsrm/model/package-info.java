/**
 * Turns off non-null-by-default analysis for this package, so unannotated types here count as
 * possibly null.
 */
@NonNullByDefault(false)
package com.selvovo.connector.serena.dimensionsrm.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
