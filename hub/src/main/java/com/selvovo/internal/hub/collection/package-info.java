@NonNullByDefault
package com.selvovo.internal.hub.collection;

import org.eclipse.jdt.annotation.NonNullByDefault;
