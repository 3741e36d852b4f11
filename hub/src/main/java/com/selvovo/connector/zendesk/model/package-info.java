/**
 * Switches off the non-null default, so unannotated types in this package carry no null guarantee.
 */
@NonNullByDefault(false)
package com.selvovo.connector.zendesk.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
