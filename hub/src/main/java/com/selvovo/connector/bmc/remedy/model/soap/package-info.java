@NonNullByDefault
package com.selvovo.connector.bmc.remedy.model.soap;

import org.eclipse.jdt.annotation.NonNullByDefault;
