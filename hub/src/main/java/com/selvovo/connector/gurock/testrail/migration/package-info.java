/**
 * Makes types in the migration package non-null unless they are annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.gurock.testrail.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
