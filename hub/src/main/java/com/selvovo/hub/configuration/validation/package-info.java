@NonNullByDefault
package com.selvovo.hub.configuration.validation;

import org.eclipse.jdt.annotation.NonNullByDefault;
