@NonNullByDefault
package com.selvovo.hub.collection.artifacts.containers;

import org.eclipse.jdt.annotation.NonNullByDefault;
