@NonNullByDefault
package com.selvovo.internal.hub.collection.artifacts.error;

import org.eclipse.jdt.annotation.NonNullByDefault;
