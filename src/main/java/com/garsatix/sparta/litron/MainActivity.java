package com.garsatix.sparta.litron;

import com.garsatix.sparta.EngineActivity;

/**
 * The game's launcher activity: everything it does comes from EngineActivity.
 */
public class MainActivity extends EngineActivity {
}
