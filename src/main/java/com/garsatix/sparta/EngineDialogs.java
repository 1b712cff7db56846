/*
 * Declares one dialog method, and its body is empty.
 */
package com.garsatix.sparta;

public class EngineDialogs {
void showTegraZoneDialog() {
	}
}
