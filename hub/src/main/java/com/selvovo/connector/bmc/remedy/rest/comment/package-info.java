/**
 * Makes Eclipse null analysis treat unannotated types here as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.bmc.remedy.rest.comment;

import org.eclipse.jdt.annotation.NonNullByDefault;
