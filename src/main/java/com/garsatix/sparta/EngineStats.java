/*
 * Has no fields or behaviour; its constructor takes an EngineActivity and does nothing with it.
 */
package com.garsatix.sparta;

public class EngineStats {

    EngineStats(EngineActivity thisActivity) {

    }
}
