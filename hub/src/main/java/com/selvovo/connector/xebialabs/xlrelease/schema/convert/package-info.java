/**
 * Eclipse null analysis treats unannotated types here as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.xebialabs.xlrelease.schema.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
