@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
