@NonNullByDefault
package com.selvovo.hub.collection;

import org.eclipse.jdt.annotation.NonNullByDefault;
