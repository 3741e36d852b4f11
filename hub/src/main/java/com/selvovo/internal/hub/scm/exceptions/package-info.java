@NonNullByDefault
package com.selvovo.internal.hub.scm.exceptions;

import org.eclipse.jdt.annotation.NonNullByDefault;
