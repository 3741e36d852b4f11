@NonNullByDefault
package com.selvovo.hub.fielddescriptor;

import org.eclipse.jdt.annotation.NonNullByDefault;
