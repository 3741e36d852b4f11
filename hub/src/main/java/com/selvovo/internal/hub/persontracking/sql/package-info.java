@NonNullByDefault
package com.selvovo.internal.hub.persontracking.sql;

import org.eclipse.jdt.annotation.NonNullByDefault;
