/**
 * Everything in this package is non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.atlassian.jiraalign.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
