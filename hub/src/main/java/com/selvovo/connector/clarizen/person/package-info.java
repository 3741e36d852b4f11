/**
 * Marks this package's types as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.clarizen.person;

import org.eclipse.jdt.annotation.NonNullByDefault;
