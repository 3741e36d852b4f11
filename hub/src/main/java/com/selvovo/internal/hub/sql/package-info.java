@NonNullByDefault
package com.selvovo.internal.hub.sql;

import org.eclipse.jdt.annotation.NonNullByDefault;
