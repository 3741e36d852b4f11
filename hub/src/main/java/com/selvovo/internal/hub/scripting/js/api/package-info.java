@NonNullByDefault
package com.selvovo.internal.hub.scripting.js.api;

import org.eclipse.jdt.annotation.NonNullByDefault;
