/**
 * Turns off the non-null default for the model package, so Gson-filled fields and getters carry no
 * nullness constraint unless annotated.
 */
@NonNullByDefault(false)
package com.selvovo.connector.gurock.testrail.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
