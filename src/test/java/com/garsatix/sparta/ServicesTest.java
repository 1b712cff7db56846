/*
 * Checks ads, analytics and error reporting against the engine calls, the AdMob tag's log and the
 * trackers' recorded hits. The ad counts carry over from one call to the next, so tests that count
 * first bring them to a known point with startCountsOver.
 */
package com.garsatix.sparta;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garsatix.sparta.EngineAnalytics.TrackerName;

import org.acra.ACRA;
import org.acra.ReportField;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ServicesTest extends EngineTestBase {

	static final String VIDEO = "onAdsRewardJni(0, \"restartZone\")";

	/** What the interstitial did, from the AdMob stand-in's log. */
	static List<String> interstitial() {
		// Keeps the text before the first colon, so each entry reads like Interstitial loaded.
		return ShadowLog.getLogsForTag("AdMob").stream().map(log -> log.msg.split(":")[0]).collect(toList());
	}

	/** Counts up to the video turn, after which both counts start over. */
	static void startCountsOver() {
		// Five calls at most are enough to reach the video wherever the counts stood. Calls and
		// log are then cleared so the test sees only its own.
		for (int i = 0; i < 5 && !calls.contains(VIDEO); i++) EngineAds.showFullOnCount(1);
		assertTrue(calls.contains(VIDEO));
		calls.clear();
		ShadowLog.clear();
	}

	/** Calls as the engine does, from its own thread, then runs what that handed to the UI thread. */
	static void fromEngineThread(Runnable call) throws Exception {
		FutureTask<Void> engine = new FutureTask<Void>(call, null);
		new Thread(engine).start();
		// Waits for the call to finish and rethrows, wrapped, anything it threw.
		engine.get();
		// Runs what the call posted to the main looper before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<Map<String, String>> hits(TrackerName tracker) {
		return EngineAnalytics.trackers.get(tracker).hits;
	}

	@Test
	public void videoAdPlaysInItsZoneAndReportsTheReward() {
		launch();
		calls.clear();
		EngineAds.showAds("bonus", 0);
		// Result 0 is sent at once, and the completed video later sends 1 for the same zone.
		assertEquals(Collections.singletonList("onAdsRewardJni(0, \"bonus\")"), calls);
		activity.ads.onVideoCompleted("bonus", true);
		assertEquals("onAdsRewardJni(1, \"bonus\")", last());
	}

	@Test
	public void videoNotFetchedIsRefusedAndUnityAdsStartsAgain() {
		launch();
		activity.ads.onFetchFailed();
		// After a failed fetch, the first video request is refused with no reward call, and the
		// next one succeeds.
		assertFalse(EngineAds.showVideoAds("bonus"));
		assertFalse(calls.contains("onAdsRewardJni(0, \"bonus\")"));
		assertTrue(EngineAds.showVideoAds("bonus"));
	}

	@Test
	public void interstitialIsLoadedWhenDueAndShownOnTheNextDueCall() throws Exception {
		launch();
		startCountsOver();
		fromEngineThread(() -> EngineAds.showAds("2", 3));
		assertEquals(Collections.emptyList(), interstitial());
		// The first call leaves no log, the second loads the interstitial and the third shows it.
		fromEngineThread(() -> EngineAds.showAds("2", 3));
		assertEquals(Arrays.asList("Interstitial loaded"), interstitial());
		fromEngineThread(() -> EngineAds.showAds("2", 3));
		assertEquals(Arrays.asList("Interstitial loaded", "Interstitial shown"), interstitial());
	}

	@Test
	public void countOfZeroStartsOverAndEveryFifthDueCallPlaysAVideo() {
		launch();
		startCountsOver();
		assertFalse(EngineAds.showFullOnCount(2));
		// Zero starts the count over, so neither call of 2 around it becomes due, and nothing is
		// loaded.
		assertFalse(EngineAds.showFullOnCount(0));
		assertFalse(EngineAds.showFullOnCount(2));
		assertEquals(Collections.emptyList(), interstitial());
		for (int i = 0; i < 4; i++) EngineAds.showFullOnCount(1);
		// With a count of 1 every call is due, and the calls alternate between loading and
		// showing.
		assertEquals(Arrays.asList("Interstitial loaded", "Interstitial shown", "Interstitial loaded", "Interstitial shown"), interstitial());
		assertEquals(Collections.emptyList(), calls);
		// The fifth due call since the start-over plays the video instead.
		EngineAds.showFullOnCount(1);
		assertEquals(Collections.singletonList(VIDEO), calls);
	}

	@Test
	public void statsReachTheAppTrackerTheGlobalTrackerOrBoth() {
		launch();
		EngineAnalytics.reportStat(1, "level", "won", "1");
		EngineAnalytics.reportStat(2, "level", "won", "2");
		EngineAnalytics.reportStat(3, "level", "won", "3");
		EngineAnalytics.reportStat(4, "level", "won", "4");
		// Type 1 goes to the app tracker, 2 to the global one, 3 to both and 4 to neither.
		assertEquals(Arrays.asList("1", "3"), hits(TrackerName.APP_TRACKER).stream().map(hit -> hit.get("label")).collect(toList()));
		assertEquals(Arrays.asList("2", "3"), hits(TrackerName.GLOBAL_TRACKER).stream().map(hit -> hit.get("label")).collect(toList()));
		assertEquals("level", hits(TrackerName.GLOBAL_TRACKER).get(0).get("category"));
		assertEquals("won", hits(TrackerName.GLOBAL_TRACKER).get(0).get("action"));
	}

	@Test
	public void errorReportGoesSilentlyToAcraAndAsAStat() throws Exception {
		launch();
		BlockingQueue<String> reports = new ArrayBlockingQueue<String>(4);
		// Replaces ACRA's sender so the report is caught here; it arrives on another thread, hence
		// the timed poll.
		ACRA.getErrorReporter().setReportSender((context, report) -> reports.add(report.get(ReportField.STACK_TRACE)));
		EngineLogger.reportError("billing", "failed", "sword");
		String report = reports.poll(10, TimeUnit.SECONDS);
		assertNotNull(report);
		assertTrue(report, report.startsWith("com.garsatix.sparta.EngineException: billing failed sword"));
		// The same error also goes out as a stat, with the item as its label.
		assertEquals("sword", hits(TrackerName.APP_TRACKER).get(0).get("label"));
	}
}
