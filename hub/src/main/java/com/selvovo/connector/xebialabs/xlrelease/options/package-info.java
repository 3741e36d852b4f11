/**
 * Everything in this package is non-null unless it is marked nullable.
 */
@NonNullByDefault
package com.selvovo.connector.xebialabs.xlrelease.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
