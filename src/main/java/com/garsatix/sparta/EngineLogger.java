/*
 * Writes verbose Android log lines only when static flags allow it: one general switch plus seven
 * per-category switches, each category logging under the tag SpartaJvm with its own suffix.
 * Constructing an instance sets the general switch from the native shipping-build query and masks
 * every category switch with it; until then general logging is off. reportError is not gated by
 * any flag and sends both a silent crash report and an analytics stat.
 */
package com.garsatix.sparta;

import android.util.Log;

import org.acra.ACRA;

public class EngineLogger {

	private static final String TextTag = "SpartaJvm";

	public static final String LogAdsName = TextTag+"-Ads";
	public static final String LogGpgName = TextTag+"-Gpg";
	public static final String LogSocialName = TextTag+"-Social";
	public static final String LogDialogsName = TextTag+"-Dialogs";
	public static final String LogAnalyticsName = TextTag+"-Analytics";
	public static final String LogBillingName = TextTag+"-Billing";
	public static final String LogViewName = TextTag+"-View";

	public static boolean DebugSocial = false;
	public static boolean DebugAds = false;
	public static boolean DebugGpg = false;
	public static boolean DebugDialogs = false;
	public static boolean DebugAnalytics = false;
	public static boolean DebugBilling = false;
	public static boolean DebugView = false;

	private static boolean bLogging = false;
	private static boolean bException = false;

	/**
	 * Because of &=, a category set true before construction stays on only in a non-shipping
	 * build, while a category set true after construction is not masked at all.
	 */
	EngineLogger() {
		// Don't log in shipping build.
		bLogging = !EngineNative.isShippingBuild();

		DebugSocial &= bLogging;
		DebugAds &= bLogging;
		DebugGpg &= bLogging;
		DebugDialogs &= bLogging;
		DebugAnalytics &= bLogging;
		DebugBilling &= bLogging;
		DebugView &= bLogging;
	}


	public static void LogOut(String InLog)
	{
		if( bLogging )
		{
			Log.v(TextTag, InLog);
		}
	}

	public static void LogSocial(String InLog)
	{
		if (DebugSocial) {
			Log.v(LogSocialName, InLog);
		}
	}

	public static void LogAds(String InLog)
	{
		if (DebugAds) {
			Log.v(LogAdsName, InLog);
		}
	}

	public static void LogGpg(String InLog)
	{
		if (DebugGpg) {
			Log.v(LogGpgName, InLog);
		}
	}

	public static void LogDialogs(String InLog)
	{
		if (DebugDialogs) {
			Log.v(LogDialogsName, InLog);
		}
	}

	public static void LogAnalytics(String InLog)
	{
		if (DebugAnalytics) {
			Log.v(LogAnalyticsName, InLog);
		}
	}

	public static void LogBilling(String InLog)
	{
		if (DebugBilling) {
			Log.v(LogBillingName, InLog);
		}
	}

	public static void LogView(String InLog)
	{
		if (DebugView) {
			Log.v(LogViewName, InLog);
		}
	}

	public static void LogOut(String Tag, String InLog)
	{
		if( bLogging )
		{
			Log.v(Tag, InLog);
		}
	}

	/**
	 * Gated by bException rather than bLogging; a null getMessage() is printed as the text null.
	 */
	public static void ReportException(String InException, Exception InActualError)
	{
		if (bException)
		{
			Log.v(TextTag, "EXCEPTION: " + InException + " : " + InActualError.getMessage());
		}
	}

	/**
	 * The report message is the three strings joined by single spaces, for example Category Shop,
	 * Action Buy and Label Gem give Shop Buy Gem; the same three strings also go to the analytics
	 * stat.
	 */
	public static void reportError(String Category, String Action, String Label) {
		EngineException caughtException = new EngineException(Category + " " + Action + " " + Label);
		ACRA.getErrorReporter().handleSilentException(caughtException);
		EngineAnalytics.reportStat(1, Category, Action, Label);
	}
}
