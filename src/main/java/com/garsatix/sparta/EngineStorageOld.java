/*
 * Declares an empty class with no members or behavior.
 */
package com.garsatix.sparta;

public class EngineStorageOld {
}
