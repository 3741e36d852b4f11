@NonNullByDefault
package com.selvovo.internal.hub.route.sql;

import org.eclipse.jdt.annotation.NonNullByDefault;
