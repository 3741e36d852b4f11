@NonNullByDefault
package com.selvovo.connector.ptc.integrity.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
