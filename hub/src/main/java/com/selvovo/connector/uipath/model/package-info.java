/**
 * Turns off the non-null default for the model package, so unannotated members here may be null.
 */
@NonNullByDefault(false)
package com.selvovo.connector.uipath.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
