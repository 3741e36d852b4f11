@NonNullByDefault
package com.selvovo.internal.hub.sql.support;

import org.eclipse.jdt.annotation.NonNullByDefault;
