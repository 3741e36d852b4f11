@NonNullByDefault
package com.selvovo.internal.hub.scripting.js.api.person;

import org.eclipse.jdt.annotation.NonNullByDefault;
