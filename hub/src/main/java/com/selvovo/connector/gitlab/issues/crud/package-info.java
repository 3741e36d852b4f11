/**
 * Makes the CRUD operation types here non-null unless they are annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.gitlab.issues.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
