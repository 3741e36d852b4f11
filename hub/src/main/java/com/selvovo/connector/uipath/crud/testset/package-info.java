/**
 * Treats every type in this package as non-null unless it is annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.uipath.crud.testset;

import org.eclipse.jdt.annotation.NonNullByDefault;
