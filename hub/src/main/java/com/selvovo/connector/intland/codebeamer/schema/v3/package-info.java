@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.schema.v3;

import org.eclipse.jdt.annotation.NonNullByDefault;
