@NonNullByDefault
package com.selvovo.internal.hub.mapping.serialization;

import org.eclipse.jdt.annotation.NonNullByDefault;
