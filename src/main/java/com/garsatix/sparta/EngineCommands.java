/*
 * Holds only an empty package-private constructor.
 */
package com.garsatix.sparta;

public class EngineCommands {

		EngineCommands() {
	}
}
