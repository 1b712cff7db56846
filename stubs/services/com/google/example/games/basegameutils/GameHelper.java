package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for BaseGameUtils' GameHelper, Play games' sign-in helper (Play games is not rebuilt
 * here). There is no Play games account here, so sign-in fails, unless a test's own call gives the
 * stand-in one. While signed out, a sign-in resolution that returns RESULT_OK tries again.
 */
public class GameHelper {

	public static final int CLIENT_GAMES = 0x01;
	public static final int CLIENT_PLUS = 0x02;
	public static final int RC_RESOLVE = 9001;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private static String account = null;

	private final int clients;
	private GameHelperListener listener;
	private boolean connected = false;

	public GameHelper(Activity activity, int clients) {
		this.clients = clients;
	}

	/** Test use only: the account signed in to this device, or null for none. */
	public static void setAccount(String name) {
		account = name;
	}

	public void setup(GameHelperListener gameHelperListener) {
		listener = gameHelperListener;
	}

	public void beginUserInitiatedSignIn() {
		connect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		// A cancelled resolution calls no listener here; GameHelper reports it as a failed
		// sign-in.
		if (requestCode == RC_RESOLVE && responseCode == Activity.RESULT_OK && !connected) connect();
	}

	public void onStop() {
		connected = false;
	}

	private void connect() {
		connected = account != null && clients != 0;
		if (connected) listener.onSignInSucceeded();
		else listener.onSignInFailed();
	}
}
