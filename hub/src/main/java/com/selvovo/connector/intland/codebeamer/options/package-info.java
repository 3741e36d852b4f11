@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
