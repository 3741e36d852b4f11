/**
 * Treats every type in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.uipath.crud.defect;

import org.eclipse.jdt.annotation.NonNullByDefault;
