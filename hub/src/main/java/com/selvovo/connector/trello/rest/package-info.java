/**
 * Everything in this package is non-null unless annotated Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.trello.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
