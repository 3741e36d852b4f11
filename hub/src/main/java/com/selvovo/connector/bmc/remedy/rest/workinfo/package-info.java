/**
 * Parameters, return types and fields in this package count as non-null unless they are annotated
 * otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.bmc.remedy.rest.workinfo;

import org.eclipse.jdt.annotation.NonNullByDefault;
