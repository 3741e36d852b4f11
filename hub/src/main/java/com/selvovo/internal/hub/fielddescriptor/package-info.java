@NonNullByDefault
package com.selvovo.internal.hub.fielddescriptor;

import org.eclipse.jdt.annotation.NonNullByDefault;
