/**
 * Turns off the non-null default for these model classes, so fields Gson leaves unset are not
 * assumed non-null.
 */
@NonNullByDefault(false)
package com.selvovo.connector.trello.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
