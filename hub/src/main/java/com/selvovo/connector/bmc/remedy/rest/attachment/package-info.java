/**
 * Marks types in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.bmc.remedy.rest.attachment;

import org.eclipse.jdt.annotation.NonNullByDefault;
