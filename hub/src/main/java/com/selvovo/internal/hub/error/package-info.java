@NonNullByDefault
package com.selvovo.internal.hub.error;

import org.eclipse.jdt.annotation.NonNullByDefault;
