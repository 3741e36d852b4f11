@NonNullByDefault
package com.selvovo.internal.hub.scripting.js.comments;

import org.eclipse.jdt.annotation.NonNullByDefault;
