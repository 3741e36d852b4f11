@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.markup;

import org.eclipse.jdt.annotation.NonNullByDefault;
