/**
 * Treats types in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.xebialabs.xlrelease.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
