/**
 * Makes type references in this transition package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.xebialabs.xlrelease.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;
