/*
 * Runs a portrait tile game on top of GameActivity, which calls LoadContent, Update and Draw.
 * LoadContent shows the splash screen, and loadGameData builds the menu, game and help screens.
 * GameMode selects the screen that Update and Draw serve, and switchGameMode records the screen
 * being left so Draw can fade it out over the new one through defaultSceneColorFadeOut. Scores and
 * sound settings live in small one-element XML files in private storage. A GoogleApiClient keeps
 * signedIn current for leaderboard submission. A centred rectangle ad is loaded hidden, shown on
 * demand and closed by a touch release or back, after which handleSplashSwitch moves on to the
 * game or the menu.
 */
package com.prilanor.tapfrogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.EAdPosition;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameListener;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.SpriteFont;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class TapFrogs extends GameActivity implements GameListener,
		GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

	/**
	 * Store variant; onCreate uses it to pick links, ad unit, sound channels and platform, and
	 * loadFullScreenAd skips the rectangle ad for EMARKET_AMAZON.
	 */
	enum EMARKET {
		EMARKET_AMAZON, EMARKET_TSTORE, EMARKET_ANDROID, EMARKET_APIT, EMARKET_JAPANTAIWAN, EMARKET_SAMSUNGAPP, EMARKET_BLACKBERRY
	}

	/**
	 * Stays null when Play services are unavailable, and every use checks it first.
	 */
	GoogleApiClient mGamesClient = null;
	String publisherID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	/**
	 * showFullScreenAd sets this and each Update clears it at its end, so the close-on-release
	 * check is skipped for the frame in which the ad was shown.
	 */
	boolean fullscreenSwitched = false;

	public EMARKET market = EMARKET.EMARKET_ANDROID;
	String MoreGamesLink = "http://www.example-games.example/gameslist.php";
	String TapBloxMarketLink = "market://details?id=com.prilanor.tapfrogs";
	boolean noBilling = true;

	/**
	 * The screen Update and Draw serve now; lastGameMode is the one Draw fades out on top of it.
	 */
	public EGMODE GameMode = EGMODE.GMODE_START;
	public EGMODE lastGameMode = EGMODE.GMODE_START;
	/**
	 * Zeroed on every real mode change; Update stops adding once it reaches 10, so it never grows
	 * much past 10 seconds.
	 */
	public float globalScreenTimer = 0;
	/**
	 * Set only at the end of loadGameData; onPause and onWindowFocusChanged check it because
	 * gameLoopScreen is null until then.
	 */
	boolean allGameDataLoaded = false;
	boolean alreadyInitBuy = false;
	/**
	 * Result of gameLoopScreen.loadGameState; handleSplashSwitch uses it to resume the game
	 * instead of opening the menu.
	 */
	boolean switchToGame = false;
	String platform = "android";
	/**
	 * Counts menu time up to 1 second and is then pinned at 1.1; handleSplashSwitch sets 1.1
	 * directly when resuming a game.
	 */
	float welcome = 0;
	/**
	 * Marks a sign-in started by signIn, so onConnectionFailed shows resolution UI only for those
	 * and not for the silent connect in onStart.
	 */
	boolean userSignIn = false;
	boolean signedIn = false;

	SpriteFont stdFont;

	Texture2D backGround;
	Vector2 blockOrigin;
	Vector2 blockSize;
	Vector2 screenSize;
	CGameLoopScreen gameLoopScreen;
	CHelpScreen helpScreen;
	CMenuScreen menuScreen;
	CSplashScreen splashScreen;

	AdView adViewGoogle;
	AdView rectView = null;
	View rectViewAmazon = null;
	AdRequest adRequest;

	/**
	 * Display strings for the current playMode; the tc fields hold rush scores and the pq fields
	 * puzzle scores.
	 */
	String highScoreString;
	String lastScoreString;
	int highScoretc;
	int highScorepq;
	int lastScoretc;
	int lastScorepq;
	/**
	 * Grey tint whose four channels always hold the same value, the fade alpha: 255 right after a
	 * mode change, counted down to 0 by Update.
	 */
	Color defaultSceneColorFadeOut;
	boolean isinSplash = true;

	Vector2 fullScreenAdButtonPos;
	Texture2D fullScreenAdButtonTeture;
	boolean showFullScreenadButton;
	/**
	 * Set by the rectangle ad's onAdLoaded callback and read by showFullScreenAd.
	 */
	boolean rectViewisLoaded = false;

	Rectangle tapFieldPos;

	/**
	 * Leaderboard UI request code; onActivityResult ignores its result and acts only on
	 * RC_RESOLVE.
	 */
	final static int RC_UNUSED = 5001;
	final static int RC_RESOLVE = 9001;

	/**
	 * Colour blocks pick one of four textures by sizeType 0 to 3, and any other size falls back to
	 * size 0, so (GREEN, 2) gives blockGreen3Texture and (RED, 7) gives blockRed1Texture. ROW,
	 * COLUMN and CROSS ignore sizeType, and CHANGER and unlisted types get blockBlue1Texture. All
	 * textures come from gameLoopScreen, so this needs loadGameData to have run.
	 */
	public Texture2D getBlockTextureFromType(EBLOCKTYPE blt, int sizeType) {
		Texture2D blockTexture;

		switch (blt) {
		case BLUE: {
			switch (sizeType) {
			case 0:
				blockTexture = gameLoopScreen.blockBlue1Texture;
				break;
			case 1:
				blockTexture = gameLoopScreen.blockBlue2Texture;
				break;
			case 2:
				blockTexture = gameLoopScreen.blockBlue3Texture;
				break;
			case 3:
				blockTexture = gameLoopScreen.blockBlue4Texture;
				break;
			default:
				blockTexture = gameLoopScreen.blockBlue1Texture;
				break;
			}
		}
			break;
		case CHANGER: {
			blockTexture = gameLoopScreen.blockBlue1Texture;
		}
			break;
		case COLUMN: {
			blockTexture = gameLoopScreen.blockColumnTexture;
		}
			break;
		case CROSS: {
			blockTexture = gameLoopScreen.blockCrossTexture;
		}
			break;
		case GREEN: {
			switch (sizeType) {
			case 0:
				blockTexture = gameLoopScreen.blockGreen1Texture;
				break;
			case 1:
				blockTexture = gameLoopScreen.blockGreen2Texture;
				break;
			case 2:
				blockTexture = gameLoopScreen.blockGreen3Texture;
				break;
			case 3:
				blockTexture = gameLoopScreen.blockGreen4Texture;
				break;
			default:
				blockTexture = gameLoopScreen.blockGreen1Texture;
				break;
			}
		}
			break;
		case RED: {
			switch (sizeType) {
			case 0:
				blockTexture = gameLoopScreen.blockRed1Texture;
				break;
			case 1:
				blockTexture = gameLoopScreen.blockRed2Texture;
				break;
			case 2:
				blockTexture = gameLoopScreen.blockRed3Texture;
				break;
			case 3:
				blockTexture = gameLoopScreen.blockRed4Texture;
				break;
			default:
				blockTexture = gameLoopScreen.blockRed1Texture;
				break;
			}
		}
			break;
		case ROW: {
			blockTexture = gameLoopScreen.blockRowTexture;
		}
			break;
		case YELLOW: {
			switch (sizeType) {
			case 0:
				blockTexture = gameLoopScreen.blockYellow1Texture;
				break;
			case 1:
				blockTexture = gameLoopScreen.blockYellow2Texture;
				break;
			case 2:
				blockTexture = gameLoopScreen.blockYellow3Texture;
				break;
			case 3:
				blockTexture = gameLoopScreen.blockYellow4Texture;
				break;
			default:
				blockTexture = gameLoopScreen.blockYellow1Texture;
				break;
			}
		}
			break;
		case PINK: {
			switch (sizeType) {
			case 0:
				blockTexture = gameLoopScreen.blockPink1Texture;
				break;
			case 1:
				blockTexture = gameLoopScreen.blockPink2Texture;
				break;
			case 2:
				blockTexture = gameLoopScreen.blockPink3Texture;
				break;
			case 3:
				blockTexture = gameLoopScreen.blockPink4Texture;
				break;
			default:
				blockTexture = gameLoopScreen.blockPink1Texture;
				break;
			}
		}
			break;
		default: {
			blockTexture = gameLoopScreen.blockBlue1Texture;
		}
			break;
		}
		return blockTexture;
	}

	/**
	 * Maps the five colours to their changer textures; any other type gets the blue one.
	 */
	public Texture2D getBlockChangerTextureFromType(EBLOCKTYPE blt)
	{
		Texture2D blockTexture;
		switch (blt) {
		case BLUE: {
			blockTexture = gameLoopScreen.blockChangerBlueTexture;
		}
			break;
		case GREEN: {
			blockTexture = gameLoopScreen.blockChangerGreenTexture;
		}
			break;
		case RED: {
			blockTexture = gameLoopScreen.blockChangerRedTexture;
		}
			break;
		case YELLOW: {
			blockTexture = gameLoopScreen.blockChangerYellowTexture;
		}
			break;
		case PINK: {
			blockTexture = gameLoopScreen.blockChangerPinkTexture;
		}
			break;
		default: {
			blockTexture = gameLoopScreen.blockChangerBlueTexture;
		}
			break;
		}
		return blockTexture;
	}
	
	/**
	 * Same colour mapping for particles, but unlisted types fall back to red rather than blue.
	 */
	public Texture2D getParticleTextureFromBlockType(EBLOCKTYPE blt) {
		Texture2D particleTexture;
		switch (blt) {
		case BLUE: {
			particleTexture = gameLoopScreen.particleBlue;
		}
			break;
		case GREEN: {
			particleTexture = gameLoopScreen.particleGreen;
		}
			break;
		case RED: {
			particleTexture = gameLoopScreen.particleRed;
		}
			break;
		case YELLOW: {
			particleTexture = gameLoopScreen.particleYellow;
		}
			break;
		case PINK: {
			particleTexture = gameLoopScreen.particlePink;
		}
			break;
		default: {
			particleTexture = gameLoopScreen.particleRed;
		}
		}

		return particleTexture;
	}

	/**
	 * Decodes 0 to 8 in the order BLUE, PINK, GREEN, YELLOW, RED, ROW, CROSS, COLUMN, CHANGER, so
	 * 4 gives RED; 9, negatives and any other value leave the initial BLUE.
	 */
	public EBLOCKTYPE getBlockTypeFromInteger(int blockType) {
		EBLOCKTYPE eblT = EBLOCKTYPE.BLUE;
		switch (blockType) {
		case 0:
			eblT = EBLOCKTYPE.BLUE;
			break;
		case 1:
			eblT = EBLOCKTYPE.PINK;
			break;
		case 2:
			eblT = EBLOCKTYPE.GREEN;
			break;
		case 3:
			eblT = EBLOCKTYPE.YELLOW;
			break;
		case 4:
			eblT = EBLOCKTYPE.RED;
			break;
		case 5:
			eblT = EBLOCKTYPE.ROW;
			break;
		case 6:
			eblT = EBLOCKTYPE.CROSS;
			break;
		case 7:
			eblT = EBLOCKTYPE.COLUMN;
			break;
		case 8:
			eblT = EBLOCKTYPE.CHANGER;
			break;
		}
		return eblT;
	}

	/**
	 * The fade is reset only on a real change. The banner is shown when leaving the splash or game
	 * screen and then hidden when entering either, so a switch from game to game ends with it
	 * hidden. lastGameMode is overwritten even when the mode is unchanged.
	 */
	public void switchGameMode(EGMODE newGameMode) {

		if (newGameMode != GameMode) {
			globalScreenTimer = 0;
			// Full-white, full-alpha tint makes Draw paint the screen being left fully over the
			// new one, which Update then fades out.
			defaultSceneColorFadeOut.A = defaultSceneColorFadeOut.B = defaultSceneColorFadeOut.G = defaultSceneColorFadeOut.R = 255;
		}

		switch (GameMode) {
		case GMODE_SPLASHSCREEN:
			showAd();
			break;
		case GMODE_GAME:
			showAd();
			break;
		default:
			break;
		}

		switch (newGameMode) {
		case GMODE_SPLASHSCREEN:
			hideAd();
			break;
		case GMODE_GAME:
			hideAd();
			resetUpdateTimer();
			break;
		case GMODE_HOWTOPLAY:
			helpScreen.makeReady();
			break;
		default:
			break;
		}

		// Recorded before GameMode changes, so Draw and onPreviouseScreenDisappeared refer to the
		// screen being left.
		lastGameMode = GameMode;
		GameMode = newGameMode;
	}

	/**
	 * Reads the root attributes of the "highscore" file. An absent attribute reads as an empty
	 * string and leaves that field as it was. Any exception, such as no file on the first run, bad
	 * XML or a non-number, zeroes all four scores and sets both strings to "0".
	 */
	public void loadHighscore() {
		try {
			// Bulid input stream
			FileInputStream fos = openFileInput("highscore");
			// A second stream over the same descriptor is what gets parsed; both streams are
			// closed after a successful parse.
			FileInputStream fi = new FileInputStream(fos.getFD());

			// Set DocumentBuilder
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(fi);
			Element root = dom.getDocumentElement();
			String value;
			value = root.getAttribute("highScorepq");
			if (value.length() > 0)
				highScorepq = Integer.parseInt(value);
			value = root.getAttribute("lastScorepq");
			if (value.length() > 0)
				lastScorepq = Integer.parseInt(value);
			value = root.getAttribute("highScore");
			if (value.length() > 0)
				highScoretc = Integer.parseInt(value);
			value = root.getAttribute("lastScore");
			if (value.length() > 0)
				lastScoretc = Integer.parseInt(value);

			// Needs gameLoopScreen.playMode, so loadGameData creates gameLoopScreen before calling
			// loadHighscore.
			switchHighScoreString();

			fi.close();
			fos.close();
		} catch (Exception e) {
			highScoretc = 0;
			lastScoretc = 0;
			highScorepq = 0;
			lastScorepq = 0;
			highScoreString = "0";
			lastScoreString = "0";
		}
	}

	/**
	 * Submits the score first, which does nothing unless signed in, then updates best and last for
	 * the current mode only. For example, a rush score of 120 against a best of 90 sets both
	 * highScoretc and lastScoretc to 120. The whole file is then rewritten with all four values. A
	 * write failure is only printed, and the in-memory values stay updated.
	 */
	public void saveHighscore() {

		sendHighscore(gameLoopScreen.score, gameLoopScreen.playMode);

		switch (gameLoopScreen.playMode) {
		case PMODE_RUSH:
			if (gameLoopScreen.score > highScoretc)
				highScoretc = gameLoopScreen.score;
			lastScoretc = gameLoopScreen.score;
			highScoreString = Integer.toString(highScoretc);
			lastScoreString = Integer.toString(lastScoretc);
			break;
		case PMODE_PUZZLE:
			if (gameLoopScreen.score > highScorepq)
				highScorepq = gameLoopScreen.score;
			lastScorepq = gameLoopScreen.score;
			highScoreString = Integer.toString(highScorepq);
			lastScoreString = Integer.toString(lastScorepq);
			break;
		default:
			break;
		}

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			// Attribute names must match loadHighscore: highScore and lastScore carry the rush
			// (tc) values, the pq names the puzzle values.
			serializer.startTag("", "Hscore");
			// Tag Content
			serializer.attribute("", "highScore", Integer.toString(highScoretc));
			serializer.attribute("", "lastScore", Integer.toString(lastScoretc));
			serializer.attribute("", "highScorepq", Integer.toString(highScorepq));
			serializer.attribute("", "lastScorepq", Integer.toString(lastScorepq));

			serializer.endTag("", "Hscore");

			serializer.endDocument();

			// Build output stream
			FileOutputStream fos = openFileOutput("highscore", MODE_PRIVATE);
			fos.write(writer.toString().getBytes());
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: the config sets noSound and noMusic before playMusic is called, the screens
	 * exist before loadGameState and loadHighscore use them, and allGameDataLoaded is raised last
	 * so the lifecycle handlers never touch half-built screens.
	 */
	public void loadGameData() {

		stdFont = SpriteFont.loadSpriteFont(this, Content, "fonts/stdFont");
		loadConfig();
		loadMusic("0.mp3");
		playMusic();

		backGround = Content.LoadTexture2D("gfx/background");

		menuScreen = new CMenuScreen(this);
		menuScreen.LoadContent(Content);

		gameLoopScreen = new CGameLoopScreen(this);
		gameLoopScreen.LoadContent(Content);

		helpScreen = new CHelpScreen(this);
		helpScreen.LoadContent(Content);

		switchToGame = gameLoopScreen.loadGameState();
		loadHighscore();

		allGameDataLoaded = true;
	}

	/**
	 * Modes other than rush and puzzle leave both strings as they were.
	 */
	void switchHighScoreString() {
		switch (gameLoopScreen.playMode) {
		case PMODE_RUSH:
			highScoreString = Integer.toString(highScoretc);
			lastScoreString = Integer.toString(lastScoretc);
			break;
		case PMODE_PUZZLE:
			highScoreString = Integer.toString(highScorepq);
			lastScoreString = Integer.toString(lastScorepq);
			break;
		default:
			break;
		}
	}

	/**
	 * An absent attribute reads as an empty string, which parses as false, so it turns that flag
	 * off. A missing or unreadable file throws and is ignored, keeping the current flags.
	 */
	public void loadConfig() {
		try {

			// Bulid input stream
			FileInputStream fos = openFileInput("ConfigData");
			FileInputStream fi = new FileInputStream(fos.getFD());

			// Set DocumentBuilder
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(fi);
			Element root = dom.getDocumentElement();
			String value;
			value = root.getAttribute("noSound");

			if (value != null) {
				noSound = Boolean.parseBoolean(value);
			}
			value = root.getAttribute("noMusic");

			if (value != null) {
				noMusic = Boolean.parseBoolean(value);
			}

			fi.close();
			fos.close();

		} catch (Exception e) {

		}
	}

	/**
	 * Writes both flags to "ConfigData" in the shape loadConfig reads; any failure is dropped
	 * silently.
	 */
	public void saveConfig() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {

			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "ConfigData");
			serializer
					.attribute("", "noSound", Boolean.toString(noSound));
			serializer
					.attribute("", "noMusic", Boolean.toString(noMusic));
			serializer.endTag("", "ConfigData");
			serializer.endDocument();

			// Build output stream
			FileOutputStream fos = openFileOutput("ConfigData", MODE_PRIVATE);
			fos.write(writer.toString().getBytes());
			fos.close();

		} catch (Exception e) {

		}
	}

	/**
	 * Engine setup (frame time, clear colour, native resolution, listener) happens before
	 * super.onCreate, and ads, texture scale and the games client come after it. The clear colour
	 * works out to about (0.18, 0.545, 0.839, 1).
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Game settings
		minTime = 0.2f;
		// Set Colors
		setClearColor(46f / 255, 139 / 255f, 214 / 255f, 1f);

		// Set Market Links
		switch (market) {
		// With the field's initial value of EMARKET_ANDROID, only the more-games link is replaced
		// here.
		case EMARKET_AMAZON:
			MoreGamesLink = "amzn://apps/android?p=com.prilanor.tapblox&showAll=1";
			TapBloxMarketLink = "amzn://apps/android?p=com.prilanor.tapfrogs";
			break;
		case EMARKET_APIT:
			TapBloxMarketLink = "appcenter://package/com.prilanor.tapfrogs";
			break;
		case EMARKET_ANDROID:
			MoreGamesLink = "market://search?q=pub:ExampleGames";
			break;
		case EMARKET_SAMSUNGAPP:
			break;
		case EMARKET_BLACKBERRY:
			// This branch alone changes the ad unit and sound channel count, and sets the platform
			// string sent with the first-start request.
			publisherID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
			soundChannels = 8;
			MoreGamesLink = "http://appworld.blackberry.com/webstore/vendor/00000";
			platform = "blackberry";
			break;
		case EMARKET_JAPANTAIWAN:

			break;
		case EMARKET_TSTORE:

			break;
		default:

			break;
		}

		// Game coordinates are laid out for a 1536 by 2048 portrait canvas, which tapFieldPos and
		// the ad button position assume.
		screenSize = new Vector2(1536, 2048);
		setNativeResolution(screenSize.X, screenSize.Y);
		defaultSceneColorFadeOut = new Color(Color.White);
		setGameListener(this);

		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);

		// Each call is made only on OS levels that provide it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			hideBar();

		// Ad ...
		setAd(publisherID, EAdPosition.TOP_CENTER, false, 0); // false = portrait,
										// 0 = banner size chosen by screen width
		AdRequest.Builder adb = new AdRequest.Builder();
		// This request is stored and reused by createAdmobRectAd for the rectangle ad.
		adb.setGender(AdRequest.GENDER_FEMALE);
		adRequest = adb.build();
		adViewGoogle.loadAd(adRequest);
		// The banner listener changes adIsThere only while adMView is this view.
		adMView = adViewGoogle;

		blockSize = new Vector2(160, 160);
		blockOrigin = new Vector2(blockSize.X / 2,
				blockSize.Y / 2);

		tapFieldPos = new Rectangle(276, 200, 1200, 2000);

		// Snaps the display scale down to 8, 4, 2 or 1: above 8 gives 8, (4, 8] gives 4, (2, 4]
		// gives 2, and 2 or less gives 1. For example, 5 gives 4 and a texture scale of 0.25, and
		// 3.2 gives 2 and 0.5.
		float sc = scalefactor;
		if (sc > 8f)
			sc = 8f;
		else {
			if (sc > 4f)
				sc = 4f;
			else {
				if (sc > 2f)
					sc = 2f;
				else
					sc = 1f;
			}
		}
		textureScaleFactor = 1f / sc;

		// Setup gameclient
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// The client is only built here; onStart connects it.
		if (result == ConnectionResult.SUCCESS) {
			mGamesClient = new GoogleApiClient.Builder(this)
					.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
					.addApi(Games.API).addScope(Games.SCOPE_GAMES)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
		}

		if (mGamesClient != null)
			signedIn = mGamesClient.isConnected();

		// Counts as online if either Wi-Fi or mobile reports connected. An exception or no
		// connection returns from onCreate early and skips the first-start block entirely.
		boolean isinternetConnected = false;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean isWifiConn = false;
			if (networkInfo != null)
				isWifiConn = networkInfo.isConnected();
			boolean isMobileConn = false;
			if (mobile != null)
				isMobileConn = mobile.isConnected();
			if (isWifiConn || isMobileConn)
				isinternetConnected = true;

		} catch (Exception e) {
			return;
		}
		if (!isinternetConnected)
			return;

		// true once the first-start marker has been written
		boolean isFirstStart = false;
		try {
			// The marker is the single byte 1; a missing file throws, which leaves the flag false.
			FileInputStream fis = openFileInput("firstStart");
			int ret = fis.read();
			fis.close();
			if (ret == 1)
				isFirstStart = true;

		} catch (Exception e) {
			isFirstStart = false;
		}

		// The marker is written before the request and sign-in, so later starts skip this block. A
		// failed write skips both the request and signIn.
		if (!isFirstStart) {
			try {
				FileOutputStream fos = openFileOutput("firstStart",
						MODE_PRIVATE);
				fos.write(1);
				fos.close();

				try {
					// Fire-and-forget request on its own thread; the response is ignored and
					// errors are only printed.
					Thread t = new Thread(new Runnable() {
						public void run() {
							try {
								String packageName = getPackageName();
								String urlString = "http://www.example-games.example/client/news.php?platform="
										+ platform
										+ "&game="
										+ packageName
										+ "&language=" + language + "&clientNewsId=0";
								DefaultHttpClient httpclient = new DefaultHttpClient();
								httpclient.execute(new HttpGet(urlString));
							} catch (Exception k) {
								k.printStackTrace();
							}
						}
					});
					t.start();
				} catch (Exception z) {
				}

				// This explicit sign-in, which may show resolution UI, happens only on the first
				// online start; later starts rely on the silent connect in onStart.
				signIn();
			} catch (Exception g) {

			}

		}

	}

	/**
	 * The engine's content hook loads only the splash and the ad close button; the other screens
	 * come from loadGameData. The button sits 306 units in from the right edge, at x 1230, y 50.
	 */
	@Override
	public void LoadContent(ContentManager Content) {
		// Splash
		fullScreenAdButtonPos = new Vector2(screenSize.X - 306, 50);
		fullScreenAdButtonTeture = Content.LoadTexture2D("gfx/AdExit");
		splashScreen = new CSplashScreen(this);
		splashScreen.LoadContent(Content);
		// Moving from GMODE_START resets the fade and hides the banner, and lastGameMode becomes
		// GMODE_START, which Draw never paints.
		switchGameMode(EGMODE.GMODE_SPLASHSCREEN);

	}

	/**
	 * Saves the game state on every pause. During play it also records the current score as the
	 * last score and raises the pause overlay, so the player returns paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (allGameDataLoaded) {
			gameLoopScreen.saveGameState();

			if (GameMode == EGMODE.GMODE_GAME) {
				saveHighscore();
				gameLoopScreen.showPause = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Music follows window focus, and losing focus also raises the pause overlay; both wait until
	 * the game data is loaded.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (allGameDataLoaded) {
				playMusic();
			}
		} else {
			if (allGameDataLoaded) {
				stopMusic();
				gameLoopScreen.showPause = true;
			}
		}
	}

	@Override
	public void showBuyDialog() {

	}

	@Override
	public void createBuyDialog() {

	}

	/**
	 * Called by Update once the fade ends; only the help screen is put to sleep when it has been
	 * left.
	 */
	public void onPreviouseScreenDisappeared() {
		switch (lastGameMode) {
		case GMODE_HOWTOPLAY:
			helpScreen.goSleep();
			break;
		default:
			break;
		}
	}

	@Override
	public void Update(float elapsedSeconds) {

		// The fade drops 700 alpha units per second, so a full fade from 255 takes about 0.36 s;
		// at 60 fps that is about 11.7 per frame.
		double fadetime = 700 * elapsedSeconds;
		if (globalScreenTimer < 10f)
			globalScreenTimer += elapsedSeconds;

		double alphaout = defaultSceneColorFadeOut.A;
		if (alphaout > 0) {
			alphaout -= fadetime;
			// This fires only on the frame the alpha drops below 1, which the int A keeps as 0. After
			// that A stays 0 and the whole block is skipped until switchGameMode resets it to 255.
			if (alphaout < 1)
				onPreviouseScreenDisappeared();
			// Clamps into 0 to 255 and writes the same integer to all four channels, keeping the
			// tint grey.
			if (alphaout >= 255)
				defaultSceneColorFadeOut.A = defaultSceneColorFadeOut.R = defaultSceneColorFadeOut.G = defaultSceneColorFadeOut.B = 255;
			else {
				if (alphaout <= 0)
					defaultSceneColorFadeOut.A = defaultSceneColorFadeOut.R = defaultSceneColorFadeOut.G = defaultSceneColorFadeOut.B = 0;
				else
					defaultSceneColorFadeOut.A = defaultSceneColorFadeOut.R = defaultSceneColorFadeOut.G = defaultSceneColorFadeOut.B = (int) alphaout;
			}
		}

		switch (GameMode) {
		case GMODE_SPLASHSCREEN:
			splashScreen.update(elapsedSeconds);
			break;
		case GMODE_GAME:
			gameLoopScreen.update(elapsedSeconds);
			break;
		case GMODE_HOWTOPLAY:
			helpScreen.update(elapsedSeconds);
			break;
		case GMODE_MENU:
			// While the rectangle ad's close button shows, the menu is frozen and the welcome
			// counter stops.
			if (!showFullScreenadButton) {
				menuScreen.update(elapsedSeconds);
				if (welcome < 1.0f) {
					welcome += elapsedSeconds;
					if (welcome >= 1.0f) {
						welcome = 1.1f;
					}
				}
			}
			break;
		default:
			break;
		}

		// While the rectangle ad shows, the banner is hidden every frame. Lifting the finger
		// (touch in the previous frame, none now) or pressing back closes the ad and switches
		// screens.
		if (!fullscreenSwitched) {
			if (showFullScreenadButton) {
				hideAd();
				if ((!currentToucheState.AnyTouch()
						&& previousToucheState.AnyTouch()) || isPressedBack()) {
					closeFullScreenAd();
					showFullScreenadButton = false;
				}
			}
		}
		fullscreenSwitched = false;
	}

	/**
	 * Paints the current screen untinted, then the screen being left tinted by the fade colour on
	 * top while its alpha is above 0, which gives the cross-fade, and finally the ad close button
	 * over everything.
	 */
	@Override
	public void Draw() {

		Color draw = Color.White;
		switch (GameMode) {
		case GMODE_SPLASHSCREEN:
			if (!showFullScreenadButton) {
				splashScreen.draw(draw);
			}
			break;
		case GMODE_GAME:
			gameLoopScreen.draw(draw);
			break;
		case GMODE_HOWTOPLAY:
			helpScreen.draw(draw);
			break;
		case GMODE_MENU:
			menuScreen.draw(draw);
			break;
		default:
			break;
		}

		// This is the same Color object Update changes, not a copy.
		draw = defaultSceneColorFadeOut;

		if (defaultSceneColorFadeOut.A > 0) {
			switch (lastGameMode) {
			case GMODE_SPLASHSCREEN:
				if (!showFullScreenadButton) {
					splashScreen.draw(draw);
				}
				break;
			case GMODE_GAME:
				gameLoopScreen.draw(draw);
				break;
			case GMODE_HOWTOPLAY:
				helpScreen.draw(draw);
				break;
			case GMODE_MENU:
				menuScreen.draw(draw);
				break;
			default:
				break;
			}
		}

		if (showFullScreenadButton) {
			spriteBatch.Begin();
			spriteBatch.Draw(fullScreenAdButtonTeture, fullScreenAdButtonPos,
					Color.White);
			spriteBatch.End();
		}

	}

	@Override
	public void newSufaceCreated() {

	}

	@Override
	public void surfaceChanged() {

	}
	
	/**
	 * Runs on the UI thread and sets userSignIn, so a failure here leads to resolution UI. An
	 * existing connection is reconnected; otherwise a connect is started.
	 */
	public void signIn() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mGamesClient != null) {
					userSignIn = true;
					if (mGamesClient.isConnected())
						mGamesClient.reconnect();
					else
						mGamesClient.connect();
				}
			}
		});

	}

	/**
	 * Connection tracks the visible lifetime: connect here, disconnect in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mGamesClient != null)
			mGamesClient.connect();
	}

	@Override
	public void onStop() {

		super.onStop();
		if (mGamesClient != null)
			mGamesClient.disconnect();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the whole process once the activity is destroyed, so no static state carries into
		// the next launch.
		System.exit(0);

	}

	/**
	 * Does nothing unless a client exists and signedIn is true.
	 */
	public void showHigscore() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mGamesClient != null && signedIn)
					startActivityForResult(Games.Leaderboards
							.getAllLeaderboardsIntent(mGamesClient), RC_UNUSED);

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Only a successful resolution retries the connect; a cancel or failure leaves signedIn
		// false.
		if (requestCode == RC_RESOLVE) {
			if (responseCode == Activity.RESULT_OK) {
				if (mGamesClient != null)
					mGamesClient.connect();
			}
		}
	}

	/**
	 * Resolution is offered only for a sign-in started by signIn, and userSignIn is cleared so
	 * later failures do not prompt again. A failure with no resolution just stays signed out.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		signedIn = false;
		if (userSignIn) {
			if (connectionResult.hasResolution()) {
				try {
					connectionResult.startResolutionForResult(this, RC_RESOLVE);
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}
			userSignIn = false;
		}

	}

	@Override
	public void onConnected(Bundle connectionHint) {

		signedIn = true;
	}

	/**
	 * Scores are dropped silently while not signed in, and modes other than puzzle and rush are
	 * never submitted.
	 */
	public void sendHighscore(int score, EPlayMode playmode) {

		if (mGamesClient != null && signedIn) {

			switch (playmode) {
			case PMODE_PUZZLE:
				Games.Leaderboards.submitScore(mGamesClient,
						getString(R.string.leaderboard_puzzle), score);
				break;
			case PMODE_RUSH:
				Games.Leaderboards.submitScore(mGamesClient,
						getString(R.string.leaderboard_rush), score);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A size code of 1 gives a smart banner and 2 a medium rectangle. Any other value picks the
	 * widest of LEADERBOARD, FULL_BANNER and BANNER whose width in dp times density fits
	 * viewPortWidth, and both orientations use the same test. For example, at density 2 and 1080
	 * px wide, 728 dp needs 1456 px and does not fit, but 468 dp needs 936 px, so FULL_BANNER is
	 * used.
	 */
	public void setAd(String publisherID, EAdPosition adPos,
			boolean isLandscape, int AndroidOrSamsung) {
		setContentView(R.layout.main);
		float density = getResources().getDisplayMetrics().density;
		adPosition = adPos;
		if (AndroidOrSamsung == 1) {
			adViewGoogle = new AdView(this);
			adViewGoogle.setAdSize(AdSize.SMART_BANNER);
			adViewGoogle.setAdUnitId(publisherID);
		} else {
			if (AndroidOrSamsung == 2) {
				adViewGoogle = new AdView(this);
				adViewGoogle.setAdSize(AdSize.MEDIUM_RECTANGLE);
				adViewGoogle.setAdUnitId(publisherID);
			} else {

				if (isLandscape) {

					if (viewPortWidth >= AdSize.LEADERBOARD.getWidth()
							* density) {
						adViewGoogle = new AdView(this);
						adViewGoogle.setAdSize(AdSize.LEADERBOARD);
						adViewGoogle.setAdUnitId(publisherID);
					} else {
						if (viewPortWidth >= AdSize.FULL_BANNER.getWidth()
								* density) {
							adViewGoogle = new AdView(this);
							adViewGoogle.setAdSize(AdSize.FULL_BANNER);
							adViewGoogle.setAdUnitId(publisherID);
						} else {

							adViewGoogle = new AdView(this);
							adViewGoogle.setAdSize(AdSize.BANNER);
							adViewGoogle.setAdUnitId(publisherID);

						}
					}

				} else {

					if (viewPortWidth >= AdSize.LEADERBOARD.getWidth()
							* density) {
						adViewGoogle = new AdView(this);
						adViewGoogle.setAdSize(AdSize.LEADERBOARD);
						adViewGoogle.setAdUnitId(publisherID);
					} else {
						if (viewPortWidth >= AdSize.FULL_BANNER.getWidth()
								* density) {
							adViewGoogle = new AdView(this);
							adViewGoogle.setAdSize(AdSize.FULL_BANNER);
							adViewGoogle.setAdUnitId(publisherID);
						} else {

							adViewGoogle = new AdView(this);
							adViewGoogle.setAdSize(AdSize.BANNER);
							adViewGoogle.setAdUnitId(publisherID);

						}
					}

				}

			}
		}

		// Listener results count only while this view is the engine's current adMView; every
		// failure code clears adIsThere.
		adViewGoogle.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

				if (adMView == adViewGoogle) {
					adIsThere = true;
					rl.requestLayout();
				}
			}

			@Override
			public void onAdOpened() {

			}

			@Override
			public void onAdClosed() {

			}

			@Override
			public void onAdLeftApplication() {

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

				if (adMView == adViewGoogle) {
					switch (errorCode) {
					case AdRequest.ERROR_CODE_NETWORK_ERROR:
						adIsThere = false;
						break;
					case AdRequest.ERROR_CODE_NO_FILL:
						adIsThere = false;
						break;
					default:
						adIsThere = false;
						break;
					}
				}
			}
		});

		// A position with no case below adds no rules.
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		switch (adPos) {
		case TOP_LEFT:
			lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case BOTTOM_RIGHT:
			lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		case TOP_RIGHT:
			lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		case BOTTOM_LEFT:
			lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case TOP_CENTER:
			lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lay.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;

		case BOTTOM_CENTER:
			lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lay.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;
		}

		// After the banner is added, rl becomes the activity's content view in place of the
		// inflated layout.
		rl.addView(adViewGoogle, lay);
		setContentView(rl);

	}

	/**
	 * The screen switch happens at once on the calling thread. The view removal and destroy are
	 * posted to the UI thread and happen only if the view is still attached.
	 */
	private void closeFullScreenAd() {
		handleSplashSwitch();
		runOnUiThread(new Runnable() {
			public void run() {
				if (rectView != null) {
					ViewParent parent = rectView.getParent();
					if (parent != null) {
						rl.removeView(rectView);
						rectView.destroy();
					}

				}
			}
		});

	}

	/**
	 * Clears the loaded flag before a new view is built, so showFullScreenAd cannot show the new
	 * ad before its own onAdLoaded.
	 */
	public void loadFullScreenAd() {
		rectViewisLoaded = false;
		if (market != EMARKET.EMARKET_AMAZON) {
			createAdmobRectAd();
		}
	}

	/**
	 * With no ad view, this goes straight on to the next screen. With a loaded ad it shows the ad
	 * and raises the close button flag. With an ad that is not yet loaded it closes it, which also
	 * switches screens.
	 */
	public void showFullScreenAd() {
		fullscreenSwitched = true;
		if (rectView == null && rectViewAmazon == null)
			handleSplashSwitch();
		else {
			if (rectViewisLoaded) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (rectView != null) {
							rectView.setVisibility(View.VISIBLE);
							rl.requestLayout();
						}

					}
				});
				((TapFrogs) GameActivity.listener).showFullScreenadButton = true;
			} else
				closeFullScreenAd();
		}
	}

	/**
	 * Builds the rectangle ad on the UI thread, centres it in rl and keeps it invisible until
	 * showFullScreenAd. It reuses the banner's adRequest. A click that leaves the app closes the
	 * ad and clears the close button.
	 */
	void createAdmobRectAd() {
		runOnUiThread(new Runnable() {
			public void run() {
				rectView = new AdView((Activity) listener);
				rectView.setAdSize(AdSize.MEDIUM_RECTANGLE);
				rectView.setAdUnitId(publisherID);
				RelativeLayout.LayoutParams layRect = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				layRect.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layRect.addRule(RelativeLayout.CENTER_VERTICAL);
				rl.addView(rectView, layRect);
				rectView.setVisibility(View.INVISIBLE);
				rectView.setAdListener(new AdListener() {

					public void onAdClosed() {

					}

					public void onAdFailedToLoad(
							int errorCode) {
						switch (errorCode) {
						case AdRequest.ERROR_CODE_NETWORK_ERROR:
							break;
						case AdRequest.ERROR_CODE_NO_FILL:
							break;
						}

					}

					public void onAdLeftApplication() {
						TapFrogs.this.runOnUiThread(new Runnable() {
							public void run() {
								((TapFrogs) GameActivity.listener).closeFullScreenAd();
								((TapFrogs) GameActivity.listener).showFullScreenadButton = false;
							}
						});

					}

					public void onAdLoaded() {
						rectViewisLoaded = true;
					}

					public void onAdOpened() {
					}
				});

				rectView.loadAd(adRequest);
			}
		});
	}

	/**
	 * Stops score submission and leaderboard display until onConnected sets signedIn again.
	 */
	@Override
	public void onConnectionSuspended(int cause) {

		signedIn = false;
	}

	/**
	 * With a saved game, this enters the game paused, marks the welcome as done, refreshes the
	 * timer string and adds a zero score. Without one, it opens the menu.
	 */
	public void handleSplashSwitch() {

		if (switchToGame) {
			switchGameMode(EGMODE.GMODE_GAME);
			welcome = 1.1f;
			gameLoopScreen.showPause = true;
			gameLoopScreen.updateTimerString(true);
			gameLoopScreen.addScore(0);
		} else {
			switchGameMode(EGMODE.GMODE_MENU);
			resetUpdateTimer();
		}
	}

}
