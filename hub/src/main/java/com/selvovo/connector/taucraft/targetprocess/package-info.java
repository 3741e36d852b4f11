@NonNullByDefault
package com.selvovo.connector.taucraft.targetprocess;

import org.eclipse.jdt.annotation.NonNullByDefault;
