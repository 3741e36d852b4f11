/**
 * Eclipse JDT null analysis treats unannotated types in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.services.integration;

import org.eclipse.jdt.annotation.NonNullByDefault;
