/**
 * Makes types in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.gurock.testrail;

import org.eclipse.jdt.annotation.NonNullByDefault;
