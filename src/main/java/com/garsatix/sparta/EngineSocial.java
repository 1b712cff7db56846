/*
 * Drives three repeat prompts, rate, plus and like. Each one is an EnginePleaseDialog that stores
 * a launch count, a start date and used and never-again flags in its own SharedPreferences file,
 * and opens a fixed URL when accepted. The constructor must run before the static wasUsed and
 * show, which read the static prompts and the weak activity reference it sets. onStart advances
 * each prompt's launch count; show posts its work to the UI thread, where type 0 shows the first
 * eligible prompt and types 1 to 3 open a prompt's URL directly.
 */
package com.garsatix.sparta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.garsatix.sparta.litron.R;

import java.lang.ref.WeakReference;
import java.util.Date;

public class EngineSocial {
	private static EnginePleaseDialog rate;
	private static EnginePleaseDialog plus;
	private static EnginePleaseDialog like;
	/**
	 * Held weakly so the static field does not keep the activity alive; once it is collected,
	 * get() returns null and show throws a NullPointerException.
	 */
	private static WeakReference<Activity> sActivity;

	EngineSocial(Activity InActivity) {
		sActivity = new WeakReference<Activity>(InActivity);

		final String packageName = InActivity.getPackageName();

		// Both thresholds are 100 and so non-negative, which means constructing each prompt
		// already counts one launch, on top of every later onStart call.
		rate = new EnginePleaseDialog(InActivity, "rate", "https://play.google.com/store/apps/details?id="+packageName,100, 100);
		rate.setDialog(R.string.rate_title, R.string.rate_message, R.string.no_thanks, R.string.remind_me_later, R.string.rate_now);

		plus = new EnginePleaseDialog(InActivity, "plus", "https://market.android.com/details?id="+packageName,100, 100);
		plus.setDialog(R.string.plus_title, R.string.plus_message, R.string.no_thanks, R.string.remind_me_later, R.string.plus_now);

		like = new EnginePleaseDialog(InActivity, "like", "https://www.facebook.com/example.page",100, 100);
		like.setDialog(R.string.like_title, R.string.like_message, R.string.no_thanks, R.string.remind_me_later, R.string.like_now);
	}

	/**
	 * Type 0 is true only when all three prompts were used; unknown types return true.
	 */
	public static boolean wasUsed(int type) {
		boolean bWasUsed = true;
		switch (type) {
			case 0 : bWasUsed = rate.wasUsed() && plus.wasUsed() && like.wasUsed(); break;
			case 1 : bWasUsed = like.wasUsed(); break;
			case 2 : bWasUsed = plus.wasUsed(); break;
			case 3 : bWasUsed = rate.wasUsed(); break;
		}
		return bWasUsed;
	}

	/**
	 * Runs later on the UI thread. Type 0 checks only canShow, not the day and launch thresholds,
	 * and shows at most one prompt, trying rate, then like, then plus; unknown types do nothing.
	 */
	public static void show(final int type) {
		sActivity.get().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				switch(type) {
					case 0 :
						if (rate.canShow()) {
							rate.showDialog();
						} else if (like.canShow()) {
							like.showDialog();
						} else if (plus.canShow()) {
							plus.showDialog();
						}
						break;
					case 1 : like.showUrl(); break;
					case 2 : plus.showUrl(); break;
					case 3 : rate.showUrl(); break;
				}
			}
		});
	}

	public void onStart() {
		rate.onStart();
		plus.onStart();
		like.onStart();
	}

	/**
	 * Each instance keeps its state in a SharedPreferences file named after DialogName, with every
	 * key suffixed by that name.
	 */
	public class EnginePleaseDialog {
		private String prefName;
		private String keyWasUsed;
		private String keyNeverReminder;
		private String keyFirstHitDate;
		private String keyLaunchTimes;

		private String url;

		private int daysUntilPrompt;
		private int launchesUntilPrompt;
		private int dialogTitle;
		private int dialogMessage;
		private int dialogThanks;
		private int dialogLater;
		private int dialogNow;

		private Context mContext;
		private SharedPreferences mPreferences;
		private AlertDialog mDialog;

		/**
		 * Passing -1 for days or launches skips the initial launch count.
		 */
		public EnginePleaseDialog(Context context,String DialogName, String PleaseUrl, int days, int launches) {
			daysUntilPrompt = days;
			launchesUntilPrompt = launches;
			prefName = DialogName;
			keyWasUsed = "KEY_WAS_USED_" + DialogName;
			keyNeverReminder = "KEY_NEVER_REMINDER_" + DialogName;
			keyFirstHitDate = "KEY_FIRST_HIT_DATE_" + DialogName;
			keyLaunchTimes = "KEY_LAUNCH_TIMES_" + DialogName;

			mContext = context;
			mPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			url = PleaseUrl;
			if (launches > -1 && days > -1)
				onStart();
		}

		public void setDialog(int titleId, int messageId, int thanksId, int laterId, int nowId)
		{
			dialogTitle = titleId;
			dialogMessage = messageId;
			dialogThanks = thanksId;
			dialogLater = laterId;
			dialogNow = nowId;
		}

		public void onStart()
		{
			// Counting stops once the prompt was used or declined for good; the first counted
			// launch also stamps the start date.
			if (!wasUsed() && !didNeverReminder())
			{
				int launchTimes = mPreferences.getInt(keyLaunchTimes, 0);
				long firstDate = mPreferences.getLong(keyFirstHitDate, -1);
				if (firstDate == -1)
				{
					registerDate();
				}
				launchTimes++;
				registerHitCount(launchTimes);
			}
		}

		/**
		 * Both thresholds are strict: with 100 and 100, the prompt appears on the 101st counted
		 * launch or once 101 whole days have passed.
		 */
		public void showIfNeeded()
		{
			if (shouldShow())
			{
				tryShow();
			}
		}

		public void neverReminder()
		{
			mPreferences.edit().putBoolean(keyNeverReminder,true).commit();
		}

		public boolean wasUsed()
		{
			return mPreferences.getBoolean(keyWasUsed,false);
		}

		/**
		 * NEW_TASK lets a Context that is not an activity start the target; the used flag is
		 * written only after startActivity returns, so a throw leaves it unset.
		 */
		public void showUrl()
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			mPreferences.edit().putBoolean(keyWasUsed,true).commit();
		}

		/**
		 * Resets both the count and the date, so the day and launch thresholds start over from
		 * now.
		 */
		public void remindMeLater()
		{
			registerHitCount(0);
			registerDate();
		}

		public boolean isShowing()
		{
			return mDialog != null && mDialog.isShowing();
		}

		public boolean didNeverReminder()
		{
			return mPreferences.getBoolean(keyNeverReminder,false);
		}

		/**
		 * mDialog is non-null only after tryShow or showDialog has created it.
		 */
		public void setCanceable(boolean flag)
		{
			mDialog.setCancelable(flag);
		}

		public void tryShow()
		{
			if (!isShowing())
			{
				try
				{
				mDialog = null;
				mDialog = createDialog(mContext);
				mDialog.show();
				}
				catch (Exception e)
				{
					Log.e(this.getClass().getSimpleName(), e.getMessage());
				}
			}
		}

		/**
		 * Checks only the never-again and used flags, not the thresholds.
		 */
		public boolean canShow()
		{
			boolean show = false;

			EngineLogger.LogOut(keyNeverReminder + " " + mPreferences.getBoolean(keyNeverReminder,false));
			if (!mPreferences.getBoolean(keyNeverReminder,false))
			{
				EngineLogger.LogOut(keyWasUsed + " " + mPreferences.getBoolean(keyWasUsed,false));
				show = !mPreferences.getBoolean(keyWasUsed,false);
			}

			return show;
		}

		private boolean shouldShow()
		{
			boolean show = false;
			if (canShow())
			{
				int launchTimes = mPreferences.getInt(keyLaunchTimes, 0);
				// This default of 0 differs from onStart's -1: with no stored date, the day count
				// runs from the epoch and exceeds any small daysUntilPrompt.
				long firstDate = mPreferences.getLong(keyFirstHitDate, 0);
				long today = new Date().getTime();

				if (daysBetween(firstDate, today) > daysUntilPrompt || launchTimes > launchesUntilPrompt)
				{
					show = true;
				}
			}
			return show;
		}

		private void registerHitCount(int hitCount)
		{
			hitCount = Math.min(hitCount, Integer.MAX_VALUE);
			mPreferences.edit().putInt(keyLaunchTimes, hitCount).commit();
		}

		private void registerDate()
		{
			Date today = new Date();
			long firstD = today.getTime();
			mPreferences.edit().putLong(keyFirstHitDate, firstD).commit();
		}


		private long daysBetween(long firstDate, long lastDate)
		{
		    // Divides by 86,400,000 ms per day and truncates, so 100.9 days counts as 100.
		    return (lastDate - firstDate) / (24 * 60 * 60 * 1000);
		}


		private AlertDialog createDialog(Context context) {

			// Needs setDialog first, since the resource ids are read here. Negative means never
			// again, neutral and cancel both mean remind later, and positive opens the URL.
			return new AlertDialog.Builder(context,R.style.CustomDialogTheme)
			.setTitle(dialogTitle)
			.setMessage(dialogMessage)
			.setNegativeButton(dialogThanks,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					neverReminder();
				}
			})
			.setNeutralButton(dialogLater,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					remindMeLater();
				}
			})
			.setPositiveButton(dialogNow,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showUrl();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel( DialogInterface dialog ) {
					remindMeLater();
				}
			})
			.create();
		}

		/**
		 * Builds a fresh dialog each time it is shown; any exception from building or showing it
		 * is logged and swallowed.
		 */
		public void showDialog()
		{
			EngineLogger.LogOut("showDialog! "+prefName);
			if (!isShowing())
			{
				try
				{
					mDialog = null;
					mDialog = createDialog(mContext);
					mDialog.show();
				}
				catch (Exception e)
				{
					Log.e(this.getClass().getSimpleName(), e.getMessage());
				}
			}
		}
	}
}
