/**
 * Makes types in the authentication package non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.trello.authentication;

import org.eclipse.jdt.annotation.NonNullByDefault;
