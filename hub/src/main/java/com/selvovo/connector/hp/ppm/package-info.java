@NonNullByDefault
package com.selvovo.connector.hp.ppm;

import org.eclipse.jdt.annotation.NonNullByDefault;
