/**
 * Makes type references in this search package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.xebialabs.xlrelease.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
