@NonNullByDefault
package com.selvovo.hub.scripting.exceptions;

import org.eclipse.jdt.annotation.NonNullByDefault;
