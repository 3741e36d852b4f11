/**
 * Disables the non-null default, so only explicit annotations here constrain nullness.
 */
@NonNullByDefault(false)
package com.selvovo.connector.servicenow.servicedesk.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
