@NonNullByDefault
package com.selvovo.connector.ptc.integrity.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
