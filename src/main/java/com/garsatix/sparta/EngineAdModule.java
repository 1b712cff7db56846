/*
 * Base for ad modules: it tracks whether an ad is on screen and counts showOnCount calls so an ad
 * appears only on every Nth call.
 */
package com.garsatix.sparta;

abstract class EngineAdModule {

    private boolean visible;
    private int showCounter;

    boolean adIsVisible() {
        return visible;
    }

    abstract boolean adIsLoaded();
    abstract void adLoad();
    abstract void adHide();
    abstract boolean adShow();

    void onShowStarted() {
        showCounter = 0;
        visible = true;
    }

    void onShowFinished() {
        visible = false;
    }

    void onLoaded() {

    }

    /**
     * With countToShow 3, calls one and two return false and the third shows a loaded ad, whose
     * onShowStarted zeroes the counter. If no ad is loaded, a load is requested and the next call
     * retries. Zero or less only resets the count.
     */
    boolean showOnCount(int countToShow) {
        boolean result = false;

        if (countToShow <= 0)
            showCounter = 0;
        else {
            showCounter++;
            if (showCounter >= countToShow) {
                if (adIsLoaded()) {
                    adShow();
                    result = true;
                } else {
                    adLoad();
                }
            }
        }

        return result;
    }
}
