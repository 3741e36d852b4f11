/**
 * Makes unannotated types in the repository package non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.microsoft.projectserver.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
