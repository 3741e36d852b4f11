@NonNullByDefault
package com.selvovo.connector.hp.ppm.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
