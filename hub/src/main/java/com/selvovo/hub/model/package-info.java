@NonNullByDefault
package com.selvovo.hub.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
