/**
 * Treats types in these model classes as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.services.artifact.models;

import org.eclipse.jdt.annotation.NonNullByDefault;
