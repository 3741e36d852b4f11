@NonNullByDefault
package com.selvovo.internal.hub.configuration.reflection;

import org.eclipse.jdt.annotation.NonNullByDefault;
