@NonNullByDefault
package com.selvovo.internal.hub.collection.artifacts.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
