@NonNullByDefault
package com.selvovo.connector.taucraft.targetprocess.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
