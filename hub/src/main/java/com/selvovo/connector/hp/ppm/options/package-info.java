@NonNullByDefault
package com.selvovo.connector.hp.ppm.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
