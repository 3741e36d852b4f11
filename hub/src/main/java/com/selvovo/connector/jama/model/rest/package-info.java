/**
 * Turns off the Eclipse non-null default here, so unannotated REST model members carry no null
 * contract.
 */
@NonNullByDefault(false)
package com.selvovo.connector.jama.model.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
