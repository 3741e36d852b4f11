/**
 * Turns off the Eclipse non-null default here, so unannotated types carry no nullness assumption.
 */
@NonNullByDefault(false)
package com.selvovo.connector.blueprint.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
