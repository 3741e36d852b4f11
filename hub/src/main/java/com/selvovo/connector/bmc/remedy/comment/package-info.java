/**
 * Types in this package are non-null unless marked otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.bmc.remedy.comment;

import org.eclipse.jdt.annotation.NonNullByDefault;
