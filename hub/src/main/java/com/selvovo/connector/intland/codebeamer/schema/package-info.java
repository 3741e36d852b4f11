@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
