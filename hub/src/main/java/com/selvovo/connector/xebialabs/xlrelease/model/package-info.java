/**
 * Every type in this package is non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.xebialabs.xlrelease.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
