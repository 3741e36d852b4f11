@NonNullByDefault
package com.selvovo.connector.bmc.remedy.schema.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
