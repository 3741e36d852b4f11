@NonNullByDefault
package com.selvovo.connector.hp.ppm.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
