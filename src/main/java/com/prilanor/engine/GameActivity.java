/*
 * Abstract Android activity that hosts a GLSurfaceView, acts as its renderer, and runs a game loop
 * for a subclass that supplies a static GameListener. While not paused, each frame on the GL
 * thread measures elapsed time, calls the listener's Update and Draw, rolls touch, gamepad and
 * remote snapshots from current to previous, and flushes the sprite batch. UI-thread callbacks for
 * touch, keys, joystick motion and the accelerometer write into shared fields and per-device state
 * lists, which the frame loop copies into fixed-size arrays. onCreate builds the view, audio
 * objects and content manager; onSurfaceCreated then binds the GL context, sets up the viewport
 * and loads content once. Music playback, a news dialog fetched over HTTP, a buy-dialog start
 * counter and sliding an ad view in and out are handled alongside.
 */
package com.prilanor.engine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * The activity is its own renderer, touch listener, sensor listener and animation listener, so GL,
 * input and ad animation callbacks all arrive in this class; the game itself lives behind the
 * GameListener set with setGameListener.
 */
public abstract class GameActivity extends Activity implements
		GLSurfaceView.Renderer, OnTouchListener, SensorEventListener,AnimationListener {
	static final String TAG = "ExampleGameEngine";
	/**
	 * Static, so one listener is shared by all instances until onDestroy clears it; frame and
	 * surface callbacks check it for null, but initBuyDialog and the ad animations use it directly
	 * and need it set first.
	 */
	public static GameListener listener = null;
	/**
	 * System.nanoTime of the previous frame start; deltaTime is the gap in seconds, capped at
	 * minTime by onDrawFrame.
	 */
	long	lastFrameStart;
	float   deltaTime;
	// define the max GamePads and Remote Controllers
	int maxGamePads = 8;
	/**
	 * Sizes of the per-device state arrays allocated in onSurfaceCreated; the copy loops in the
	 * frame fill at most this many slots.
	 */
	int maxRemotecontrollers = 8;
	public boolean dontFilterTexture = false;
	public int mainVersion = 1;
	public int patchVersion = 0;
	/**
	 * Read in onCreate, so it must be set before super.onCreate runs; when true the expansion zip
	 * for mainVersion and patchVersion is opened and loadMusic reads from it instead of the
	 * assets.
	 */
	public boolean dataIsInZip = false;
	public ZipResourceFile expansionFile; // reference to zip file
	public SoundPool soundPool = null; // the soundpool object
	/**
	 * Set in onCreate from the display size undone by its rotation: 0 when the natural size is
	 * wider than tall, otherwise ORIENTATION_PORTRAIT; onSensorChanged only tests for the portrait
	 * value.
	 */
	int mNaturalOrientation;
	/**
	 * When true, focus changes neither pause the frame loop nor reset the timer or schedule the
	 * ad.
	 */
	public boolean donotPauseOnWindowFocusChanged = false;
	public boolean doNotClearColorBufferBit = false;
	// create the touch arrays
	public int[] touchX = new int[2];
	public int[] touchY = new int[2];
	public int[] previousTouchX = new int[2];
	public int[] previousTouchY = new int[2];
	public int[] deltaTouchX = new int[2];
	public int[] deltaTouchY = new int[2];
	/**
	 * Seconds between the last two move events of each pointer, derived from event times in
	 * milliseconds held in deltaTouchTimer.
	 */
	public float[] lastTouchTime = new float[] { 0, 0 };
	long[] deltaTouchTimer = new long[2];
	/**
	 * Set by onTouch to 2 when the event carries more than one pointer and to 1 otherwise.
	 */
	public int touchCount = 0;
	/**
	 * x, y and z accelerometer values, with x and y remapped by onSensorChanged for
	 * landscape-natural devices.
	 */
	float[] acceleration = new float[3];
	public float xaxis;
	public float yaxis;
	/**
	 * When true, onPause ends the whole process with System.exit after pausing the surface and
	 * music.
	 */
	public boolean shutDown = false; // set to true to exit the process on pause
	/**
	 * Set at the start of each frame to whether back was not held; the frame end clears
	 * previouseBack only when this is true, so a release during a frame still survives into the
	 * next Update.
	 */
	boolean bbackKey = false;
	/**
	 * onKeyDown sets currentBack; onKeyUp clears it and sets previouseBack, which isPressedBack
	 * reads as one completed press.
	 */
	public boolean currentBack = false;
	public boolean previouseBack = false;
	public ContentManager  Content = null;
	/**
	 * Native resolution is the virtual coordinate space of the game; scaleToWidth chooses whether
	 * the screen width or height is matched exactly, and the other axis is letterboxed or cropped
	 * in setUpView.
	 */
	float nativeWidth = 480;
	float nativeHeight = 800;
	boolean scaleToWidth = false;
	boolean landscape;
	/**
	 * Must be set before onCreate: it selects the EGL config there and turns on dithering in
	 * setUpView.
	 */
	public boolean is16BitScreenMode;
	/**
	 * While true onDrawFrame does nothing at all, so neither Update, Draw nor input snapshots run.
	 */
	boolean isPaused = false;
	boolean buyDialog = false;
	int startCounter = 0;
	/**
	 * Pending news dialog built by readNews and shown by showNews; both dialog buttons and cancel
	 * set it back to null.
	 */
	public Builder Message = null;
	public Vibrator vibrator = null;
	public float densityFactor;
	/**
	 * Number of upcoming frames for which Update is skipped while Draw still runs.
	 */
	public int skipUpdate = 0;
	public float textureScaleFactor = 1.0f;
	public boolean softwareRenderer = false;
	/**
	 * Kept so the clear colour can be reapplied whenever a surface is created or changed; default
	 * is opaque black.
	 */
	float clearColorR = 0.0f;
	float clearColorG = 0.0f;
	float clearColorB = 0.0f;
	float clearColorA = 1.0f;
	/**
	 * Set in onCreate for SDK levels up to Gingerbread; while set, each frame adds deltaTime to
	 * nextSoundPlay.
	 */
	public boolean soundPoolWorkaround = false;
	public boolean isAdRemoverPurchased = false;
	/**
	 * Divisor of the leftover space in setUpView; with 2 the viewport is centred, e.g. 120 spare
	 * pixels give a 60 pixel offset.
	 */
	public float offsetRatio = 2.0f;
	public EAdPosition adPosition;
	
	/**
	 * showAd and hideAd only animate the ad view while this is true.
	 */
	public boolean adIsThere = false;
	float nextSoundPlay = 0.0f;
	public boolean useMediaButtons = false;
	boolean newsReaded = false;
	public boolean isNewsOpened = false;
	/**
	 * Heap limit in megabytes once onCreate has run; the default applies only before that.
	 */
	public long maxMemory = 24;

	/**
	 * Last texture bound through bindTexture; -1 forces the next bind, and onSurfaceCreated resets
	 * it because a new GL context has nothing bound.
	 */
	int currentTexture = -1;
	public enum EAspectRatio {
		EA854, EA800, EA480, EA320, EAUNKNOWN
	};
	

	public EAspectRatio aspectRatio;
	public GLSurfaceView glSurface = null;
	public GL10 glContext = null;
	public GL11 glContext11 = null;

	/**
	 * Native units per screen pixel on the matched axis; e.g. native height 800 on a 1600 pixel
	 * tall surface gives 0.5.
	 */
	public float scalefactor = 1.0f;
	public float posXFactor = 1.0f;
	public float posYFactor = 1.0f;
	public SpriteBatch spriteBatch = null;
	/**
	 * Guards LoadContent so content is loaded once even though onSurfaceCreated runs again after
	 * the GL context is lost.
	 */
	boolean isLoaded = false;
	public RelativeLayout rl;
	public boolean noSound;
	public boolean noMusic;
	public Locale locale;
	public String language;
	public int viewPortHeight;
	public int viewPortWidth;
	public Random random;
	/**
	 * Visible part of the native coordinate space, recomputed by setUpView on every surface
	 * change.
	 */
	public Rectangle tileSafeArea;
	/**
	 * Swapped each frame: previous takes the current snapshot and current is refetched after Draw.
	 */
	public TouchCollection currentToucheState;
	public TouchCollection previousToucheState;
	/**
	 * Slot i holds the snapshot of the i-th entry of gameContollers; the arrays are rebuilt on
	 * each surface creation.
	 */
	public GamePadState[] currentGamePadState;
	public GamePadState[] previousGamePadState;
	public RemoteState[] currentRemoteState;
	public RemoteState[] previousRemoteState;
	int lastNewsID;
	/**
	 * Static music source settings: when onSDCard is true loadMusic reads from the external
	 * storage root plus Direcory plus the file name.
	 */
	public static boolean onSDCard = false;
	public static String Direcory = "";
	public MediaPlayer mediaPlayer;
	
	/**
	 * Ad container added to and removed from rl; its first child is the view that the show and
	 * hide animations move.
	 */
	public ViewGroup adMView;
	
	/**
	 * Load the last News ID
	 * @return successful?
	 */
	boolean loadPrilaNorNewsId()
	{
		// Any exception, including an absent file or a value that does not parse, leaves
		// lastNewsID untouched and returns false.
		boolean result = false;
		try
		{
		    FileInputStream fos = openFileInput("prilaNorNewsId");
		    FileInputStream fi = new FileInputStream(fos.getFD());
		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();   
		    DocumentBuilder builder = factory.newDocumentBuilder();   
		    Document dom = builder.parse(fi);   
		    Element root = dom.getDocumentElement();  
			int lastId = 0;
		    String value = root.getAttribute("lastNewsID");
		    if( value != null )
		    {
		    	lastId = Integer.parseInt(value);
		    }
			// The stored id can only raise lastNewsID, so an id passed to readNews that is higher
			// than the stored one wins.
			if( lastNewsID < lastId )lastNewsID = lastId;
		    fi.close();
		    fos.close();
		    result = true;
		}
		catch( Exception ex)
		{
		}
		return result;
	}
	
	/**
	 * Keep the EGL context when the surface is paused
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void preserveContext() {
		// Asks the view to keep its EGL context through onPause so GL objects may survive; the
		// system can still drop the context, which onSurfaceCreated detects and handles.
		glSurface.setPreserveEGLContextOnPause(true);
	}
	/**
	 * Open the facebook site
	 */
	public void showFaceBookSite()
	{
		try{
		    // Opens a fixed web page through a VIEW intent; a failure such as no app to handle it
		    // is printed, not thrown.
		    Intent viewIntent = 
		    	new Intent("android.intent.action.VIEW",
		    		Uri.parse("http://www.facebook.com/ExampleStudio"));
		    	startActivity(viewIntent);	
		} catch(Exception ex) {
		    ex.printStackTrace();
		}
	}
	
	/**
	 * Stores the colour so onSurfaceCreated and setUpView can reapply it; it is sent to GL
	 * immediately only when a context already exists.
	 */
	public void setClearColor(float r, float g, float b, float a)
	{
		clearColorR = r;
		clearColorB = b;
		clearColorG = g;
		clearColorA = a;
		if( glContext != null )glContext.glClearColor(clearColorR, clearColorG, clearColorB, clearColorA);
	}
	/**
	 * Save the last News ID
	 */
	public void savePrilaNorNewsId()
	{
	   // Writes a one-element XML document with the lastNewsID attribute into a private file, the
	   // same layout loadPrilaNorNewsId parses; any failure is rethrown unchecked and caught by
	   // readNews.
	   XmlSerializer serializer = Xml.newSerializer();
	   StringWriter writer = new StringWriter();
	   try { 
		   serializer.setOutput(writer);
		   serializer.startDocument("UTF-8",true);
		   serializer.startTag("", "Config");
		   serializer.attribute("", "lastNewsID", Integer.toString(lastNewsID));
		   serializer.endTag("", "Config");
		   serializer.endDocument();
		   FileOutputStream fos = openFileOutput("prilaNorNewsId", Context.MODE_PRIVATE);
		   fos.write(writer.toString().getBytes());
		   fos.close();
	   } 
	   catch (Exception e) { 
		   throw new RuntimeException(e); 
	   } 
	}
	
	/**
	 * Does nothing until readNews has finished and while a dialog is already open; the dialog is
	 * shown on the UI thread, and only if readNews left a builder in Message.
	 */
	public void showNews()
	{
		if( newsReaded && isNewsOpened == false )
		{
		    runOnUiThread(new Runnable()
			{
		    	@Override
				public void run() 
		    	{
		    		if( Message != null )
		    		{
		    			isNewsOpened = true;
		    			Message.show();
		    		}
				}
			});
		}
	}
	
	/**
	 * Read News from the news server (use only at app start, on a thread of its own (e.g. started in
	 * the oncreate method): Android allows no network access on the UI thread)
	 */
	public int readNews(String platform) 
	{
		// Id 0 lets the stored last-seen id decide what the server is asked for.
		return readNews(0, platform);
	}
	/**
	 * Read one or all news from the news server (use only at app start, on a thread of its own (e.g.
	 * started in the oncreate method): Android allows no network access on the UI thread)
	 */
	
	public int readNews(int newsId, final String platform ) 
	{
		try
		{
			// Start from the caller's id, then let the stored id raise it; the result is what the
			// server is told the client has already seen.
			lastNewsID = newsId;
			loadPrilaNorNewsId();
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		    NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		    // Check if wifi or mobile network is available or not. If any of them is
		    // available or connected then it will return true, otherwise false;
		    boolean wifiConnected = wifi == null ? false : wifi.isConnected();
		    boolean mobileConnected = mobile == null ? false : mobile.isConnected();
		    // Without a connected wifi or mobile network no request is made and only newsReaded is
		    // set.
		    if (wifiConnected || mobileConnected) 
		    {
		    	URLConnection urlCon = null;
		    	String pack = getClass().getPackage().getName();
		    	try 
		    	{
					// The query carries platform, package name, device language and last-seen id.
					URL uriUrl = new URL("http://news.example/client/news.php?platform="+platform+"&game="+pack+"&language="+language+"&clientNewsId="+lastNewsID);
					urlCon = uriUrl.openConnection();
					
				}
		    	catch (MalformedURLException e) 
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// If opening the connection failed, urlCon stays null and the parse below throws,
				// which the catch turns into news staying null.
				String news = null;
				try 
				{
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();   
					// Entity references are kept as nodes instead of being replaced by their text
					// while the server reply is parsed.
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();   
					Document dom = builder.parse(urlCon.getInputStream());   
					Element root = dom.getDocumentElement();  
					// The first id element decides: e.g. last seen 5 and server id 5 returns 5 at
					// once with no dialog and no save, while server id 6 makes 6 the new last-seen
					// id and continues.
					NodeList items = root.getElementsByTagName("id");
					if( items.getLength() > 0 )
					{
						Node Child = items.item(0).getFirstChild();
						if( Child != null )
						{
							String value = Child.getNodeValue();
							if( value != null )
							{
								int newid = Integer.parseInt(value);
								// This early return and the one after the content check leave
								// newsReaded unchanged, so showNews keeps doing nothing.
								if( newid <= lastNewsID )return lastNewsID;
								lastNewsID = newid;
							}
						}
					}
					// Only the first text node of the first content element becomes the message.
					items = root.getElementsByTagName("content");
					if( items.getLength() > 0 )
					{
						Node Child = items.item(0).getFirstChild();
						if( Child != null )
						{
							String value = Child.getNodeValue();
							if( value != null )news = value;
						}
					}
				} 
				catch (Exception e) 
				{	
					e.printStackTrace();
				}
				if( news == null )return lastNewsID;
				// The dialog is only built here; it is shown later on the UI thread by showNews,
				// since this method runs on a background thread.
				AlertDialog.Builder newMessage = new AlertDialog.Builder(this);
				newMessage.setMessage(news);
		    	newMessage.setPositiveButton("OK",new DialogInterface.OnClickListener()
		    	{
		    		public void onClick(DialogInterface arg0, int arg1)
		    		{
		    			Message = null;
		    		}
		    	});
		    	newMessage.setOnCancelListener(new OnCancelListener()
	    		{
	    			public void onCancel(DialogInterface arg0)
	    			{
	    				Message = null;
	    			}
	    		});
		    	Message = newMessage;
		    	// Saved only once a dialog exists, so the new id counts as seen even if the dialog
		    	// is never opened.
		    	savePrilaNorNewsId();
		    }
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		// Reached on success and after caught exceptions, allowing showNews to run.
		newsReaded = true;
		return lastNewsID;
	}
    public void initBuyDialog()
    {
    	// Starts enabled and calls createBuyDialog on the listener, which must already be set.
    	buyDialog= true;
    	listener.createBuyDialog();
    	try
    	{
    		FileInputStream fis = openFileInput("buyDialog");
    		int i = fis.read();
    		// A first byte of 1 in the buyDialog file turns the counter off; an absent file keeps
    		// it on.
    		if( i == 1 )buyDialog = false;
    	}
    	catch( FileNotFoundException ex )
    	{
    		
    	}
    	catch( IOException ex )
    	{
    		
    	}
    	if( buyDialog )
    	{
	    	try
	    	{
	    		FileInputStream fis = openFileInput("startCounter");
	    		// The count is a single byte; an empty file reads as -1, which the increment below
	    		// turns into 0.
	    		startCounter = fis.read();
	    	}
	    	catch( FileNotFoundException ex )
	    	{
	    		startCounter = 0;
	    		ex.printStackTrace();
	    	}
	    	catch( IOException ex )
	    	{
	    		ex.printStackTrace();
	    		startCounter = 0;
	    	}
	    	startCounter ++;
	    	// Every fifth start shows the dialog: e.g. stored 4 becomes 5, the dialog is posted to
	    	// the UI thread, and 0 is written back.
	    	if( startCounter >=5 )
	    	{
	    		startCounter = 0;
	    		runOnUiThread(new Runnable() 
		    	{
					@Override
					public void run() 
					{
						listener.showBuyDialog();
					}
				});
	    	}
	    	try
	    	{
	    		FileOutputStream fos = openFileOutput("startCounter", Context.MODE_PRIVATE);
	    		// write(int) stores only the low byte, which holds the count since it stays below
	    		// 5.
	    		fos.write((int)startCounter);
	    		fos.close();
	    	}
	    	catch( Exception ex )
	    	{
	    		
	    	}
    	}
    }
	/**
	 * Big-endian decode; masking each byte with 0xFF stops sign extension, e.g. {0, 0, 1, -1}
	 * gives 256 + 255 = 511.
	 */
	public int convertByteArrayToInt(byte arr[])
    {
		if (arr.length != 4) throw new IllegalArgumentException("buffer length must be 4 bytes!");
		int rVal =  (arr[0] & 0xFF) << 24;
	    rVal |= (arr[1] & 0xFF) << 16;
	    rVal |= (arr[2] & 0xFF) << 8;
	    rVal |= (arr[3] & 0xFF);
		return rVal;
    }
	
	/**
	 * Big-endian encode, the inverse of convertByteArrayToInt: 511 gives {0, 0, 1, -1}.
	 */
	public byte[] convertIntToByteArray(int val) 
	{
		byte[] buffer = new byte[4];
		buffer[0] = (byte)(val >>> 24);
		buffer[1] = (byte)(val >>> 16);
		buffer[2] = (byte)(val >>> 8);
		buffer[3] = (byte)val;
		return buffer;
	}
	/**
	 * Read by onCreate and by setUpView on each surface change, so a later call takes effect at
	 * the next surface change.
	 */
	public void setNativeResolution(float width, float height)
	{
		nativeWidth = width;
		nativeHeight = height;
	}
	public void setScaleToWidth(boolean value)
	{
		scaleToWidth = value;
	}
	/**
	 * Releases both audio players and the accelerometer registration, and clears the static
	 * listener so a later instance must set its own.
	 */
	@Override
	public void onDestroy() 
	{
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
		listener = null;
		Content = null;
		super.onDestroy();
	}
		
	public void onCreate(Bundle savedInstanceState) 
	{
		// Controller lists are filled before anything else so key and motion events can be matched
		// right away.
		getNewControllers();
		try
		{
			Runtime rt = Runtime.getRuntime();
			maxMemory = rt.maxMemory();
			// Bytes to megabytes: a 64 MB heap reports 67108864 bytes and becomes 64.
			maxMemory = (long) (maxMemory / 1048576.0f);
		}
		catch( Exception ex )
		{
			
		}
		super.onCreate(savedInstanceState);
		if (dataIsInZip) {
			try {
				expansionFile = APKExpansionSupport.getAPKExpansionZipFile(this,
						mainVersion, patchVersion);
				// Without the expansion file onCreate returns here, before any view, content
				// manager or audio object is created.
				if (expansionFile == null)
					return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		locale = Locale.getDefault();
		language = locale.getLanguage();
		tileSafeArea = new Rectangle();
		random = new Random();
		// A subclass may supply its own view before this point, in which case its EGL config is
		// left alone; the config chooser must be set before setRenderer, which starts the GL
		// thread.
		if (glSurface == null) 
		{
			glSurface = new GLSurfaceView(this);
			if (is16BitScreenMode) {
				// Lets the view choose its default config with no depth buffer; the other branch
				// asks for 8 bits per RGBA channel with no depth or stencil.
				glSurface.setEGLConfigChooser(false);
			} else {
				glSurface.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
			}
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
		{
			preserveContext();
		}
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		viewPortHeight = display.getHeight();
		viewPortWidth = display.getWidth();
		int width = 0;
        int height = 0;
        // Undo the current rotation to get the natural size: held sideways at 90 degrees, a
        // 1280x720 display gives width 720 and height 1280, which counts as portrait.
        int rotation = display.getOrientation();
        switch (rotation) 
        {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                width = display.getWidth();
                height = display.getHeight();
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                width = display.getHeight();
                height = display.getWidth();
                break;
        }

        if (width > height)
        {
            mNaturalOrientation = 0; // landscape
        }
        else
        {
            mNaturalOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
		// Preliminary value from the display size; setUpView recomputes it from the real surface
		// size.
		if (scaleToWidth)
		{
			scalefactor = nativeWidth / viewPortWidth;
		} 
		else 
		{
			scalefactor = nativeHeight / viewPortHeight;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);  
		// ydpi turns the pixel height into inches, which is then divided by a fixed constant.
		densityFactor = viewPortHeight / metrics.ydpi / 3.7f;
		glSurface.setRenderer(this);
		rl = new RelativeLayout(this);
		rl.addView(glSurface);
		// The GL view fills a RelativeLayout so the ad view can later be laid over it.
		setContentView(rl);
		glSurface.setOnTouchListener(this);
		TouchPanel.init(this);
		if( Content == null )Content = new ContentManager(this);
		// Audio objects are created only once per instance; a subclass that changes soundChannels
		// must do so before this runs.
		if ( soundPool == null) 
		{
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			soundPool = new SoundPool(soundChannels,
					AudioManager.STREAM_MUSIC, 0);
			try {
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD) 
				{
					soundPoolWorkaround = true;
				}
			} catch (Exception ex) {

			}
			// Reset, volume and stream type are applied again by loadMusic before each new source.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			mediaPlayer.setVolume(1.0f, 1.0f);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
	}

	/**
	 * KitKat and later hide the navigation bar in sticky immersive mode, Honeycomb to Jelly Bean
	 * only dim the system bars, older versions are left unchanged; the flag is set on the UI
	 * thread.
	 */
	public void hideBar()
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				@TargetApi(Build.VERSION_CODES.KITKAT)
				public void run()
				{
					glSurface.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				}
			});
		}
		else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public void run()
				{
					glSurface.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}
			});
		}
	}

	public void Exit()
	{
		finish();
	}

	/**
	 * True from back release until the frame loop clears previouseBack, so Update sees a single
	 * press at least once.
	 */
	public boolean isPressedBack()
	{
		return previouseBack && !currentBack;
	}

	public Vector2 getCurrentTouchPos()
	{
		// Position of the first touch in the current snapshot, which only exists once
		// onSurfaceCreated has run.
		return currentToucheState.Position(0);
	}

	public void initVibrator()
	{
		try
		{
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		catch( Exception ex )
		{
		}
	}

	/**
	 * Does nothing until initVibrator has found the vibrator service; errors from the service are
	 * swallowed.
	 */
	public void vibrate(int millisecsonds)
	{
		if( vibrator != null )
		{
			try
			{
				vibrator.vibrate(millisecsonds);
			}
			catch( Exception ex )
			{
			}
		}
	}

	public void initWakeLock()
	{
		// Keeps the screen on while this window is visible; the flag is not cleared anywhere here.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Registers the first accelerometer at game rate; without one the acceleration values stay 0.
	 * onDestroy unregisters it.
	 */
	public void initAccelerometer()
	{
		SensorManager manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if( manager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0 )
		{
			Sensor accelerometer = manager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
			manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Skips redundant glBindTexture calls; it must run on the GL thread, and any code binding
	 * textures directly must keep currentTexture in step or a needed bind is skipped.
	 */
	public void bindTexture(int texture)
	{
		if( currentTexture != texture )glContext.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		currentTexture = texture;
	}

	// random value in [a, b), 0 if the range is invalid
	public int randomNext(int a, int b)
	{
		// e.g. randomNext(3, 7) returns nextInt(4) + 3, so 3 to 6; when b is below a, nextInt
		// throws and the catch returns 0.
		if( a == b )return a;
		try
		{
			return random.nextInt(b - a) + a;
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			return 0;
		}
	}

	public int randomNext(int a)
	{
		// a must be positive, otherwise nextInt throws to the caller.
		return random.nextInt(a);
	}

	/**
	 * Viewport in screen pixels as x, y, width and height; it is also the viewport passed to
	 * gluUnProject.
	 */
	public int[] viewport = new int[4];
	public int soundChannels = 16;
	/**
	 * Scratch output of gluUnProject, shared by every touch conversion.
	 */
	float out[] = new float[4];
	/**
	 * Client copies of the GL matrices, kept because gluUnProject needs them and GL ES 1.0 does
	 * not read them back.
	 */
	float[] modelview = new float[16];
	float[] projection = new float[16];

	/**
	 * Example, portrait, height matched: native 480x800 on a 720x1280 surface gives scalefactor
	 * 0.625, ratio 0.6, offset (720 - 768) / 2 = -24, viewport (-24, 0, 768, 1280), so 24 pixels
	 * are cropped on each side. Matching width instead on 1080x1920 gives offset (1920 - 1800) / 2
	 * = 60 and viewport (0, 60, 1080, 1800) with 60 pixel bars.
	 */
	void setUpView(GL10 gl, int width, int height) {
		viewPortWidth = width;
		viewPortHeight = height;
		if (scaleToWidth) {
			scalefactor = nativeWidth / viewPortWidth;
		} else {
			scalefactor = nativeHeight / viewPortHeight;
		}
		landscape = viewPortWidth > viewPortHeight;
		glContext.glClearColor(clearColorR,clearColorG,clearColorB,clearColorA);
		float rat = nativeWidth / nativeHeight;
		int offset = 0;
		if (landscape) {
			if (scaleToWidth) {
				offset = (int) ((viewPortHeight - (viewPortWidth / rat)) / offsetRatio);
			} else {
				offset = (int) ((viewPortWidth - (viewPortHeight * rat)) / offsetRatio);
			}
		} else {
			if (scaleToWidth) {
				offset = (int) ((viewPortHeight - (viewPortWidth / rat)) / offsetRatio);
			} else {
				offset = (int) ((viewPortWidth - (viewPortHeight * rat)) / offsetRatio);
			}
		}
		if (landscape) {
			if (scaleToWidth) {
				viewport[0] = 0;
				viewport[1] = offset;
				viewport[2] = viewPortWidth;
				viewport[3] = (int) (viewPortWidth / rat);
			} else {
				viewport[0] = offset;
				viewport[1] = 0;
				viewport[2] = (int) (viewPortHeight * rat);
				viewport[3] = viewPortHeight;
			}

		} else {
			if (scaleToWidth) {
				viewport[0] = 0;
				viewport[1] = offset;
				viewport[2] = viewPortWidth;
				viewport[3] = (int) (viewPortWidth / rat);
			} else {
				viewport[0] = offset;
				viewport[1] = 0;
				viewport[2] = (int) (viewPortHeight * rat);
				viewport[3] = viewPortHeight;
			}
		}
		// The whole surface is cleared before the viewport shrinks, so any letterbox bars take the
		// clear colour.
		glContext.glClear(GL10.GL_COLOR_BUFFER_BIT);
		glContext.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top edge 0 and bottom edge nativeHeight put the origin at the top left with y growing
		// downward, in native units.
		GLU.gluOrtho2D(gl, 0, nativeWidth, nativeHeight, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		glContext.glDisable(GL10.GL_DEPTH_TEST);
		glContext.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		if (is16BitScreenMode)
			gl.glEnable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_ALPHA_TEST);
		// ONE and ONE_MINUS_SRC_ALPHA is the blend for premultiplied-alpha colour.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Mirrors the GL projection for gluUnProject; if the projection above changes, this must
		// change with it or touch positions go wrong.
		Matrix.orthoM(projection, 0, 0, nativeWidth, nativeHeight, 0, -1f, 1f);
		Matrix.setIdentityM(modelview, 0);
		// A negative viewport origin means the edge is cropped; the safe area then starts that far
		// inside. With the portrait example: X = 24 * 0.625 = 15, Width = 720 * 0.625 = 450,
		// Height = 800.
		tileSafeArea.X = -(viewport[0] < 0 ? viewport[0]: 0);
		tileSafeArea.Y = -(viewport[1] < 0 ? viewport[1]: 0);
		tileSafeArea.Width = viewPortWidth;
		tileSafeArea.Height = viewPortHeight;
		tileSafeArea.X = (int) (tileSafeArea.X * scalefactor);
		tileSafeArea.Width = (int) (tileSafeArea.Width * scalefactor);
		tileSafeArea.Y = (int) (tileSafeArea.Y * scalefactor);
		tileSafeArea.Height = (int) (tileSafeArea.Height * scalefactor);
		// The safe area is clamped to the native size when the screen shows more than the native
		// space.
		if (tileSafeArea.Width > nativeWidth)tileSafeArea.Width = (int) nativeWidth;
		if (tileSafeArea.Height > nativeHeight)tileSafeArea.Height = (int) nativeHeight;
		// The listener hears about the change only after viewport, matrices and safe area are all
		// updated.
		if (listener != null) {
			listener.surfaceChanged();
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		// Runs on the GL thread after every size change, including the first one after creation.
		setUpView(gl, width, height);
	}

	public boolean npotSupported = false;
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		// A new context has no texture bound, so the bind cache must be cleared.
		currentTexture = -1;
		boolean reloadExternalTextures = false;
		// A non-null glContext means an earlier context existed and was lost; content is told to
		// reload and newSufaceCreated is called at the end. On the very first creation both steps
		// are skipped.
		if( glContext != null && Content != null )
		{
			glContext = gl;
			glContext11 = (GL11) glContext;
			Content.clearReadyForce();
			reloadExternalTextures = true;
		}
		glContext = gl;
		glContext11 = (GL11) glContext;
		String extensions = glContext.glGetString(GL10.GL_EXTENSIONS);
		// Non-power-of-two textures count as supported when any one of the three extension names
		// is present.
		if (!(extensions.indexOf("GL_ARB_texture_non_power_of_two") == -1 && extensions.indexOf("OES_texture_npot") == -1 && extensions.indexOf("GL_NV_texture_npot_2D_mipmap") == -1)) 
		{
			npotSupported = true;
		}
		glContext.glClearColor(clearColorR,clearColorG,clearColorB,clearColorA);
		String renderer = gl.glGetString(GL10.GL_RENDERER);
		// PixelFlinger is the Android software GL renderer.
		if( renderer.toLowerCase().contains("pixelflinger") )softwareRenderer = true;
		if (spriteBatch == null)
		{
			spriteBatch = new SpriteBatch(this);
		}
		// Sets up the view from the current view size; onSurfaceChanged calls setUpView again with
		// the size it reports.
		setUpView(gl, glSurface.getWidth(), glSurface.getHeight());
		lastFrameStart = System.nanoTime();
		// Content loads on the GL thread, where textures can be created, and only once per
		// instance.
		if (isLoaded == false && listener != null) 
		{
			listener.LoadContent(Content);
			isLoaded = true;
		}
		// Both snapshots start as the same object so the first frame sees no change between
		// previous and current.
		currentToucheState = previousToucheState = TouchPanel.GetState();
		// Input arrays are rebuilt with fresh, empty states on each new context.
		currentRemoteState = new RemoteState[maxRemotecontrollers];
		previousRemoteState = new RemoteState[maxRemotecontrollers];
		currentGamePadState = new GamePadState[maxGamePads];
		previousGamePadState = new GamePadState[maxGamePads];
		for( int i = 0; i < maxGamePads;i++)
		{
			currentGamePadState[i] = new GamePadState();
			previousGamePadState[i] = new GamePadState();
		}
		for( int i = 0; i < maxRemotecontrollers;i++)
		{
			currentRemoteState[i] = new RemoteState();
			previousRemoteState[i] = new RemoteState();
		}
		// Client states do not carry over to a new context, so they are enabled here every time.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		if( reloadExternalTextures && listener != null )listener.newSufaceCreated();
	}
	@Override
	protected void onPause() 
	{
		// Stops the frame loop at once; the ad, when shown, is removed on the UI thread and marked
		// hidden so showAd can bring it back later.
		isPaused = true;
		if( adMView != null && isHideAd == false )
		{
			runOnUiThread(new Runnable()
		    {
				public void run() 
		    	{
		    		ViewParent tempParent = adMView.getParent();
					if ( tempParent != null) 
					{
						rl.removeView(adMView); 
					}
			    }
			});
			isHideAd = true;
		}
		super.onPause();
		if (glSurface != null)
			glSurface.onPause();
		if (mediaPlayer != null ) 
		{
			if( mediaPlayer.isPlaying() )mediaPlayer.pause();
		}
		// Last step, so the surface and music are paused first.
		if (shutDown) System.exit(0);
	}
	
    
    /**
     * Full volume.
     */
    public void loadMusic(String filename )
    {
    	loadMusic(filename,1.0f);
    }
    
    public void loadMusic(String filename, float volume)
    {
    	// Reset drops the previous source; mediaPlayer exists only after onCreate.
    	mediaPlayer.reset();
		mediaPlayer.setVolume(volume, volume);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			AssetFileDescriptor assetFileDescriptor = null;
			// Each source is tried first with the name as given, then with .mp3, then with .ogg
			// appended.
			if( onSDCard )
			{
			    File dirFile = Environment.getExternalStorageDirectory();
			    String dir = dirFile.getAbsolutePath();
				try
				{
					mediaPlayer.setDataSource(dir + "/"+Direcory+filename);
				}
				catch( Exception ex1 )
				{
					try
					{
						mediaPlayer.setDataSource(dir + "/"+Direcory+filename+".mp3");
					}
					catch( Exception ex2 )
					{
						try
						{
							mediaPlayer.setDataSource(dir + "/"+Direcory+filename+".ogg");
						}
						catch( Exception ex3 )
						{
							
						}
					}
				}
				
			}
			else
			{
				// The zip lookup returns null when an entry is absent, so it is tested with null
				// checks; openFd on assets throws, so that path uses nested catches.
				if (dataIsInZip) 
				{
					assetFileDescriptor = expansionFile
							.getAssetFileDescriptor(filename);
					if (assetFileDescriptor == null)
					{
						assetFileDescriptor = expansionFile
								.getAssetFileDescriptor(filename + ".mp3");
					}
					
					if (assetFileDescriptor == null)
					{
						assetFileDescriptor = expansionFile
								.getAssetFileDescriptor(filename + ".ogg");
					}
				} 
				else 
				{
					try
					{
						assetFileDescriptor = getAssets().openFd(filename);
					}
					catch( Exception ex1 )
					{
						try
						{
							assetFileDescriptor= getAssets().openFd(filename+".mp3");
						}
						catch( Exception ex2 )
						{
							try
							{
								assetFileDescriptor= getAssets().openFd(filename+".ogg");
							}
							catch( Exception ex3  )
							{
								
							}
						}
					}
				}
				// When all three names fail, assetFileDescriptor is still null and this line
				// throws into the outer catch, leaving the player unprepared; playMusic then tries
				// prepare once more.
				FileDescriptor fileDescriptor = assetFileDescriptor
						.getFileDescriptor();
				mediaPlayer.setDataSource(fileDescriptor,
						assetFileDescriptor.getStartOffset(),
						assetFileDescriptor.getLength());
				// The descriptor can be closed as soon as setDataSource returns.
				assetFileDescriptor.close();
			}
			// Music always loops and is prepared synchronously on the calling thread.
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    
    /**
     * Pauses and keeps the position, so playMusic resumes where it stopped.
     */
    public void stopMusic()
    {
    	if (mediaPlayer != null) 
		{
			if( mediaPlayer.isPlaying() )mediaPlayer.pause();
		}
    }
    
    public void playMusic()
    {
    	// Blocked when either noSound or noMusic is set.
    	if (mediaPlayer != null && noSound == false && noMusic == false)
		{
			try 
			{
				if (mediaPlayer.isPlaying() == false) 
				{
					try {
						mediaPlayer.start();
					} catch (Exception ex) {
						// If start fails, for example because the player was not prepared, it is
						// prepared and started once more; a second failure is only printed.
						mediaPlayer.prepare();
						mediaPlayer.setLooping(true);
						mediaPlayer.start();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
    }

	@Override
	protected void onStop() {
		super.onStop();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public Vibrator getDeviceVibrator(InputDevice d)
	{
		// InputDevice.getVibrator exists from Jelly Bean on; callers check the SDK level first.
		return d.getVibrator();
	}
	void getNewControllers()
	{
		// Called from onCreate, onResume and when a joystick event comes from an unknown device;
		// the lists are replaced as a whole, so per-device state held in them starts fresh.
		ArrayList<Integer> nums = getGameControllerIds();
		ArrayList<GamePadState> newGameContollers = new ArrayList<GamePadState>();
		for( Integer gamec:nums )
		{
			GamePadState state = new GamePadState();
			state.deviceID = gamec;
			// Device vibrators are looked up only where the API exists.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
			{
				getVibrator(gamec,state);
			}
			newGameContollers.add(state);
			
		}
		// the lists are filled before they replace the ones that the GL thread may be reading
		gameContollers = newGameContollers;
		ArrayList<Integer> numsr = getRemoteControllerIds();
		ArrayList<RemoteState> newRemoteContollers = new ArrayList<RemoteState>();
		for( Integer gamec:numsr )
		{
			RemoteState state = new RemoteState();
			state.deviceID = gamec;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
			{
				getRemoteVibrator(gamec,state);
			}
			newRemoteContollers.add(state);	
		}
		remoteContollers = newRemoteContollers;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void getVibrator(int deviceID, GamePadState state)
	{
		// The vibrator is kept only when the device reports one.
		InputDevice dev = InputDevice.getDevice(deviceID);
		Vibrator vib = getDeviceVibrator(dev);
		if( vib.hasVibrator() )
		{
			state.vibrator = vib;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void getRemoteVibrator(int deviceID, RemoteState state)
	{
		InputDevice dev = InputDevice.getDevice(deviceID);
		Vibrator vib = getDeviceVibrator(dev);
		if( vib.hasVibrator() )
		{
			state.vibrator = vib;
		}
	}
	
	@Override
	protected void onResume() 
	{
		// Unpauses before the surface resumes so frames run at once; the controller scan picks up
		// devices attached while paused.
		isPaused= false;
		super.onResume();
		if (glSurface != null) glSurface.onResume();
		if( spriteBatch != null )spriteBatch.activeBatch(0);
		getNewControllers();
	}
    

    /**
     * Screen pixels to native units; y is flipped because GL window coordinates start at the
     * bottom. With viewport (-24, 0, 768, 1280) and native 480x800, screen (360, 640) maps to x =
     * 384 / 768 * 480 = 240 and y = 400.
     */
    public Vector2 getUnProjectPos(Vector2 in)
	{
    	GLU.gluUnProject(in.X, viewPortHeight - in.Y, 0, modelview, 0, projection, 0, viewport, 0, out, 0);
    	return new Vector2(out[0],out[1]);
	}
    
	/**
	 * One flag per tracked pointer id, set on down and move and cleared on up.
	 */
	public boolean isTouched[] = new boolean[2];

	public void processMouseDown(int x, int y, int id, long time) 
	{
		// Pointer ids above 1 are ignored; a down records position only, not time or delta.
		if (id <= 1) 
		{
			isTouched[id] = true;
			GLU.gluUnProject(x, viewPortHeight - y, 0, modelview, 0, projection, 0, viewport, 0, out, 0);
			touchX[id] = (int) out[0];
			touchY[id] = (int) out[1];
		}
	}

	void processMouseMove(int x, int y, int id, long time) 
	{
		if (id <= 1) {
			// Event times are in milliseconds: moves at 1000 and 1016 give 0.016 seconds.
			lastTouchTime[id] = (time - deltaTouchTimer[id]) / 1000.0f;
			isTouched[id] = true;
			previousTouchX[id] = touchX[id];
			previousTouchY[id] = touchY[id];
			GLU.gluUnProject(x, viewPortHeight - y, 0, modelview, 0, projection, 0, viewport, 0, out, 0);
			touchX[id] = (int) out[0];
			touchY[id] = (int) out[1];
			// Deltas are in native units between this move and the previous stored position.
			deltaTouchX[id] = touchX[id] - previousTouchX[id];
			deltaTouchY[id] = touchY[id] - previousTouchY[id];
			deltaTouchTimer[id] = time;
		}
	}

	void processMouseUp(int x, int y, int id, long time) {
		if (id <= 1) 
		{
			isTouched[id] = false;
			GLU.gluUnProject(x, viewPortHeight - y, 0, modelview, 0, projection, 0, viewport, 0, out, 0);
			touchX[id] = (int) out[0];
			touchY[id] = (int) out[1];
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		// More than two pointers still count as 2.
		if( event.getPointerCount() > 1) 
		{
			touchCount = 2;
		}
		else
		{
			touchCount = 1;
		}
		int p = event.getActionIndex();
		// ACTION_MASK strips the pointer index bits, so first and extra pointers go through the
		// same down and up paths via getActionIndex.
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			processMouseDown((int) event.getX(p), (int) event.getY(p),event.getPointerId(p), event.getEventTime());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			processMouseUp((int) event.getX(p), (int) event.getY(p), event.getPointerId(p), event.getEventTime());
			break;
		case MotionEvent.ACTION_MOVE:
			// A move event does not say which pointer moved, so every pointer in it is updated.
			for (p = 0; p < event.getPointerCount(); p++) 
			{
				processMouseMove((int) event.getX(p), (int) event.getY(p), event.getPointerId(p), event.getEventTime());
			}
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// swap the axes when the natural orientation is landscape
	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			// e.g. on a landscape-natural device readings x = 2 and y = 5 become 5 and -2; z is
			// never remapped.
			if( mNaturalOrientation == Configuration.ORIENTATION_PORTRAIT)
			{
				acceleration[0] = event.values[0];
				acceleration[1] = event.values[1];
			}
			else
			{
				acceleration[0] = event.values[1];
				acceleration[1] = -event.values[0];
			}
			acceleration[2] = event.values[2];
		}
	}

	public void setGameListener(GameListener listener) {
		// Writes the static field, so the listener applies to every instance.
		GameActivity.listener = listener;
	}

	public int getViewportWidth() {
		return viewPortWidth;
	}

	public int getViewportHeight() {
		return viewPortHeight;
	}

	public float getDeltaTime() {
		return deltaTime;
	}

	public int getTouchX(int index) {
		return touchX[index];
	}

	public int getTouchY(int index) {
		return touchY[index];
	}

	public int isTouched()
	{
		int result = 0;
		// 2 whenever pointer 1 is down, even if pointer 0 has lifted; 1 only for pointer 0 alone;
		// otherwise 0.
		if( isTouched[1] )result = 2;
		else if( isTouched[0] )result = 1;
		return result;
	}
	
	public float getAccelerationOnXAxis() {
		return acceleration[0];
	}

	public float getAccelerationOnYAxis() {
		return acceleration[1];
	}

	public float getAccelerationOnZAxis() {
		return acceleration[2];
	}
	public ArrayList<Integer> getRemoteControllerIds() {
	    ArrayList<Integer> gameControllerDeviceIds = new ArrayList<Integer>();
	    int[] deviceIds = InputDevice.getDeviceIds();
	    for (int deviceId : deviceIds) {
	        InputDevice dev = InputDevice.getDevice(deviceId);
	        // A remote is a device with all DPAD source bits but not a gamepad or joystick; names
	        // starting with HDMI or Virtual are skipped, and duplicates are dropped.
	        int sources = dev.getSources();

	        // gamepads and joysticks are no remote controllers
	        if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) ||
	            ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) 
	        {
	        	continue;
	        }
	        if ((sources & InputDevice.SOURCE_DPAD) != InputDevice.SOURCE_DPAD) {
	            continue;
	        }
	        String name = dev.getName();
	        if (name != null && (name.matches("HDMI(.*)") || name.matches("Virtual(.*)"))) continue;
	        if (!gameControllerDeviceIds.contains(deviceId)) {
	            gameControllerDeviceIds.add(deviceId);
	        }
	    }
	    return gameControllerDeviceIds;
	}
	
	public ArrayList<Integer> getGameControllerIds() {
	    ArrayList<Integer> gameControllerDeviceIds = new ArrayList<Integer>();
	    int[] deviceIds = InputDevice.getDeviceIds();
	    for (int deviceId : deviceIds) {
	        InputDevice dev = InputDevice.getDevice(deviceId);
	        int sources = dev.getSources();

	        // A device counts when it has all bits of either the gamepad or the joystick source.
	        if (((sources & InputDevice.SOURCE_GAMEPAD) ==
	            InputDevice.SOURCE_GAMEPAD) ||
	            ((sources & InputDevice.SOURCE_JOYSTICK) ==
	                InputDevice.SOURCE_JOYSTICK)) {
	            if (!gameControllerDeviceIds.contains(deviceId)) {
	                gameControllerDeviceIds.add(deviceId);
	            }
	        }
	    }
	    return gameControllerDeviceIds;
	}
	 
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private static float getCenteredAxis(final MotionEvent event, final InputDevice device, final int axis, final int historyPos) 
	{
		// Values inside the flat range read as 0, so a resting stick reports nothing: with flat
		// 0.1, 0.05 becomes 0 while -0.3 stays -0.3. An axis without a motion range also yields 0.
		final InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());
		if (range != null) 
		{
            final float flat = range.getFlat();
            // A negative historyPos reads the current sample, otherwise the batched historical
            // one.
            final float value = historyPos < 0 ? event.getAxisValue(axis) : event.getHistoricalAxisValue(axis, historyPos);
            if (Math.abs(value) > flat)
            {
                return value;
            }
        }
        return 0;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void processJoystickInput(GamePadState state,MotionEvent event, int historyPos) 
    {
        InputDevice mInputDevice = event.getDevice();
        // Left stick from X and Y, right stick from Z and RZ.
        float value = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_X,historyPos);
        state.trigger[GamePadState.AXIS_STICK_LEFT_X] = value;
        value = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Z,historyPos);
        state.trigger[GamePadState.AXIS_STICK_RIGHT_X] = value;
        value = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Y,historyPos);
        state.trigger[GamePadState.AXIS_STICK_LEFT_Y] = value;
        value = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_RZ,historyPos);
        state.trigger[GamePadState.AXIS_STICK_RIGHT_Y] = value;
        float value1 = historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_BRAKE) : event.getHistoricalAxisValue(MotionEvent.AXIS_BRAKE, historyPos);
        float value2 = historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_LTRIGGER) : event.getHistoricalAxisValue(MotionEvent.AXIS_LTRIGGER, historyPos);
        // Brake is used when non-zero, otherwise the left trigger axis: brake 0 and left trigger
        // 0.7 give 0.7.
        state.trigger[GamePadState.AXIS_TRIGGER_LEFT] = (value1 != 0) ? value1 : value2;
        value1 = historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_THROTTLE) : event.getHistoricalAxisValue(MotionEvent.AXIS_THROTTLE, historyPos);
        value2 = historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_RTRIGGER) : event.getHistoricalAxisValue(MotionEvent.AXIS_RTRIGGER, historyPos);
        float value3 = historyPos < 0 ?  event.getAxisValue(MotionEvent.AXIS_GAS) : event.getHistoricalAxisValue(MotionEvent.AXIS_GAS, historyPos);
        // Right trigger takes throttle first, then the right trigger axis, then gas.
        state.trigger[GamePadState.AXIS_TRIGGER_RIGHT] = (value1 != 0) ? value1 : ((value2 != 0) ? value2 : value3);
        value1 = historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_HAT_X) : event.getHistoricalAxisValue(MotionEvent.AXIS_HAT_X, historyPos);
        value2 = historyPos < 0 ?  event.getAxisValue(MotionEvent.AXIS_HAT_Y) : event.getHistoricalAxisValue(MotionEvent.AXIS_HAT_Y, historyPos);
        
        // A non-zero hat switches the pad to hat-driven d-pad; once dpad key events set
        // dPadKeyCode, zero hat readings leave the key-driven d-pad values alone.
        if( value1 != 0 || value2 != 0) state.dPadKeyCode = false;
        if( state.dPadKeyCode == false )
        {
	        if( value1 > 0 )
	        {
	        	state.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 1.0f;
	        	state.trigger[GamePadState.BUTTON_DPAD_LEFT] = 0.0f;
	        }
	        else if( value1 < 0 )
	    	{
	        	state.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 0.0f;
	        	state.trigger[GamePadState.BUTTON_DPAD_LEFT] = 1.0f;
	    	}
	        else
	        {
	        	state.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 0.0f;
	        	state.trigger[GamePadState.BUTTON_DPAD_LEFT] = 0.0f;
	        }
	        // Positive hat Y means down.
	        if( value2 > 0 )
	        {
	        	state.trigger[GamePadState.BUTTON_DPAD_UP] = 0.0f;
	        	state.trigger[GamePadState.BUTTON_DPAD_DOWN] = 1.0f;
	        }
	        else if( value2 < 0 )
	    	{
	        	state.trigger[GamePadState.BUTTON_DPAD_UP] = 1.0f;
	        	state.trigger[GamePadState.BUTTON_DPAD_DOWN] = 0.0f;
	    	}
	        else
	        {
	        	state.trigger[GamePadState.BUTTON_DPAD_UP] = 0.0f;
	        	state.trigger[GamePadState.BUTTON_DPAD_DOWN] = 0.0f;
	        }
        }
    }
	 
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) 
	{
		// Only move events from gamepad or joystick sources are taken; anything else goes to the
		// default handling.
		if( ((event.getSource() & InputDevice.SOURCE_JOYSTICK) ==
				InputDevice.SOURCE_JOYSTICK || (event.getSource() & InputDevice.SOURCE_GAMEPAD) ==
		            InputDevice.SOURCE_GAMEPAD) && event.getAction() == MotionEvent.ACTION_MOVE) 
		{
				GamePadState state = null;
				for( GamePadState gamec:gameContollers  )
				{
					if( gamec.deviceID == event.getDeviceId() )
					{
						state = gamec;
					}
				}
		        if (state != null)
		        {
		        	final int historySize = event.getHistorySize();
		            // History is replayed oldest first and the current sample last, so the state
		            // ends at the newest values.
		            for (int i = 0; i < historySize; i++) 
		            {
		            	processJoystickInput(state,event, i);
		            }
		            processJoystickInput(state,event, -1);
		            return true;
		        }
		        // unknown device, refresh the controller list
		        getNewControllers();
		}
	  return super.onGenericMotionEvent(event);
	}

	 @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	 void logKeyCode(int keyCode)
	 {
	 }
	
	/**
	 * Back is taken only on its first, non-repeated press without Alt; startTracking lets onKeyUp
	 * see the press as tracked.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !event.isAltPressed()) 
		{
			event.startTracking();
			currentBack = true;
			previouseBack = false;
			return true;
		} 
		else
		{
				GamePadState gstate = null;
				RemoteState rstate = null;
				// A gamepad with this device id wins; remotes are searched only when no gamepad
				// matches.
				for( GamePadState gamec:gameContollers  )
				{
					if( gamec.deviceID == event.getDeviceId() )
					{
						gstate = gamec;
					}
				}
				if( gstate == null )
				{
					for( RemoteState remotec:remoteContollers )
					{
						if( remotec.deviceID == event.getDeviceId() )
						{
							rstate = remotec;
						}
					}
				}
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) 
				{
					logKeyCode(keyCode);
				}
				switch( keyCode )
				{
				// D-pad keys mark the gamepad as key-driven so hat readings do not overwrite them;
				// a remote key press also marks the remote as connected.
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if( gstate != null )
					{
						gstate.dPadKeyCode = true;
						gstate.trigger[GamePadState.BUTTON_DPAD_LEFT] = 1.0f;
					}
					else  if( rstate != null )
					{
						rstate.isConnected = true;
						rstate.trigger[RemoteState.BUTTON_DPAD_LEFT] = 1.0f;
					}
					return  true;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if( gstate != null )
					{
						gstate.dPadKeyCode = true;
						gstate.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 1.0f;
					}
					else  if( rstate != null )
					{
						rstate.isConnected = true;
						rstate.trigger[RemoteState.BUTTON_DPAD_RIGHT] = 1.0f;
					}
					return  true;
				case KeyEvent.KEYCODE_DPAD_UP:
					if( gstate != null )
					{
						gstate.dPadKeyCode = true;
						gstate.trigger[GamePadState.BUTTON_DPAD_UP] = 1.0f;
					}
					else  if( rstate != null )
					{
						rstate.isConnected = true;
						rstate.trigger[RemoteState.BUTTON_DPAD_UP] = 1.0f;
					}
					return  true;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if( gstate != null )
					{
						gstate.dPadKeyCode = true;
						gstate.trigger[GamePadState.BUTTON_DPAD_DOWN] = 1.0f;
					}
					else  if( rstate != null )
					{
						rstate.isConnected = true;
						rstate.trigger[RemoteState.BUTTON_DPAD_DOWN] = 1.0f;
					}
					return  true;
				// Face, shoulder and thumb buttons are read only from gamepads; the key is still
				// consumed when no gamepad matched.
				case KeyEvent.KEYCODE_BUTTON_A:
				case KeyEvent.KEYCODE_BUTTON_1:
					if( gstate != null )gstate.trigger[GamePadState.BUTTON_A] = 1.0f;
					return  true;
				case KeyEvent.KEYCODE_BUTTON_B:
				case KeyEvent.KEYCODE_BUTTON_2:
					if( gstate != null )gstate.trigger[GamePadState.BUTTON_B] = 1.0f;
					return  true;
				case KeyEvent.KEYCODE_BUTTON_X:
				case KeyEvent.KEYCODE_BUTTON_3:
					if( gstate != null )gstate.trigger[GamePadState.BUTTON_X] = 1.0f;
					return  true;
				case KeyEvent.KEYCODE_BUTTON_Y:
				case KeyEvent.KEYCODE_BUTTON_4:
					if( gstate != null )gstate.trigger[GamePadState.BUTTON_Y] = 1.0f;
					return  true;
				case KeyEvent.KEYCODE_BUTTON_SELECT:
				case KeyEvent.KEYCODE_BUTTON_7:
					if( gstate != null )
					{
						gstate.trigger[GamePadState.BUTTON_SELECT] = 1.0f;
					}
					else  if( rstate != null )
					{
						rstate.isConnected = true;
						rstate.trigger[RemoteState.BUTTON_SELECT] = 1.0f;
					}
					return  true;
				case KeyEvent.KEYCODE_BUTTON_START:
					if( gstate != null )
					{
						gstate.trigger[GamePadState.BUTTON_START] = 1.0f;
					}
					else  if( rstate != null )
					{
						rstate.isConnected = true;
						rstate.trigger[RemoteState.BUTTON_START] = 1.0f;
					}
					return  true;				
				case KeyEvent.KEYCODE_BUTTON_L1:
					if( gstate != null )gstate.trigger[GamePadState.BUTTON_SHOULDER_LEFT] = 1.0f;
					return  true;
				case KeyEvent.KEYCODE_BUTTON_R1:
					if( gstate != null )gstate.trigger[GamePadState.BUTTON_SHOULDER_RIGHT] = 1.0f;
					return  true;
				case KeyEvent.KEYCODE_BUTTON_THUMBL:
					if( gstate != null )gstate.trigger[GamePadState.BUTTON_STICK_LEFT] = 1.0f;
					return  true;
				case KeyEvent.KEYCODE_BUTTON_THUMBR:
					if( gstate != null )gstate.trigger[GamePadState.BUTTON_STICK_RIGHT] = 1.0f;
					return  true;
				case KeyEvent.KEYCODE_DPAD_CENTER:	
					if( gstate != null )
					{
						gstate.trigger[GamePadState.BUTTON_DPAD_CENTER] = 1.0f;
					}
					else  if( rstate != null )
					{
						rstate.isConnected = true;
						rstate.trigger[RemoteState.BUTTON_DPAD_CENTER] = 1.0f;
					}
					return  true;
				// only for Remote Controller
				case KeyEvent.KEYCODE_MEDIA_REWIND:
					// Media keys are read only when useMediaButtons is set and only from remotes;
					// otherwise the system handles them.
					if( useMediaButtons == false )return super.onKeyDown(keyCode, event);
					if( gstate == null && rstate != null )
					{
						rstate.isConnected = true;
						rstate.trigger[RemoteState.BUTTON_MEDIA_REWIND] = 1.0f;
					}
					return  true;
				case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
					if( useMediaButtons == false )return super.onKeyDown(keyCode, event);
					if( gstate == null && rstate != null )
					{
						rstate.isConnected = true;
						rstate.trigger[RemoteState.BUTTON_MEDIA_FAST_FORWARD] = 1.0f;
					}
					return  true;
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					if( useMediaButtons == false )return super.onKeyDown(keyCode, event);
					if( gstate == null && rstate != null )
					{
						rstate.isConnected = true;
						rstate.trigger[RemoteState.BUTTON_MEDIA_PLAY_PAUSE] = 1.0f;
					}
					return  true;
				case KeyEvent.KEYCODE_MENU:	
					if( gstate != null )
					{
						gstate.trigger[GamePadState.BUTTON_MENU] = 1.0f;
					}
					else  if( rstate != null )
					{
						rstate.isConnected = true;
						rstate.trigger[RemoteState.BUTTON_MENU] = 1.0f;
					}
					return  true;
					
				default:
					return super.onKeyDown(keyCode, event);
				}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Only a tracked, non-cancelled release counts, which marks one completed back press.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() && !event.isAltPressed()) 
		{
			currentBack = false;
			previouseBack = true;
			return true;
		}
		else
		{
				GamePadState gstate = null;
				RemoteState rstate = null;
				for( GamePadState gamec:gameContollers  )
				{
					if( gamec.deviceID == event.getDeviceId() )
					{
						gstate = gamec;
					}
				}
				if( gstate == null )
				{
					for( RemoteState remotec:remoteContollers )
					{
						if( remotec.deviceID == event.getDeviceId() )
						{
							rstate = remotec;
						}
					}
				}
				// Releases mirror onKeyDown and write 0 to the same slots; a remote's connected
				// flag is left unchanged here.
				switch( keyCode )
				{
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if( gstate != null )
					{
						gstate.dPadKeyCode = true;
						gstate.trigger[GamePadState.BUTTON_DPAD_LEFT] = 0.0f;
					}
					else  if( rstate != null )
					{
						rstate.trigger[RemoteState.BUTTON_DPAD_LEFT] = 0.0f;
					}
					return  true;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if( gstate != null )
					{
						gstate.dPadKeyCode = true;
						gstate.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 0.0f;
					}
					else  if( rstate != null )
					{
						rstate.trigger[RemoteState.BUTTON_DPAD_RIGHT] = 0.0f;
					}
					return  true;
				case KeyEvent.KEYCODE_DPAD_UP:
					if( gstate != null )
					{
						gstate.dPadKeyCode = true;
						gstate.trigger[GamePadState.BUTTON_DPAD_UP] = 0.0f;
					}
					else  if( rstate != null )
					{
						rstate.trigger[RemoteState.BUTTON_DPAD_UP] = 0.0f;
					}
					return  true;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if( gstate != null )
					{
						gstate.dPadKeyCode = true;
						gstate.trigger[GamePadState.BUTTON_DPAD_DOWN] = 0.0f;
					}
					else  if( rstate != null )
					{
						rstate.trigger[RemoteState.BUTTON_DPAD_DOWN] = 0.0f;
					}
					return  true;
				case KeyEvent.KEYCODE_BUTTON_1:
				case KeyEvent.KEYCODE_BUTTON_A:
					if( gstate != null )gstate.trigger[GamePadState.BUTTON_A] = 0.0f;
					return  true;
				case KeyEvent.KEYCODE_BUTTON_2:
				case KeyEvent.KEYCODE_BUTTON_B:
					if( gstate != null )gstate.trigger[GamePadState.BUTTON_B] = 0.0f;
					return  true;
				case KeyEvent.KEYCODE_BUTTON_3:
				case KeyEvent.KEYCODE_BUTTON_X:
					if( gstate != null )gstate.trigger[GamePadState.BUTTON_X] = 0.0f;
					return  true;
				case KeyEvent.KEYCODE_BUTTON_4:
				case KeyEvent.KEYCODE_BUTTON_Y:
					if( gstate != null )gstate.trigger[GamePadState.BUTTON_Y] = 0.0f;
					return  true;
				case KeyEvent.KEYCODE_BUTTON_SELECT:
				case KeyEvent.KEYCODE_BUTTON_7:
					if( gstate != null )
					{
						gstate.trigger[GamePadState.BUTTON_SELECT] = 0.0f;
					}
					else  if( rstate != null )
					{
						rstate.trigger[RemoteState.BUTTON_SELECT] = 0.0f;
					}
					return  true;
				case KeyEvent.KEYCODE_BUTTON_START:
					if( gstate != null )
					{
						gstate.trigger[GamePadState.BUTTON_START] = 0.0f;
					}
					else  if( rstate != null )
					{
						rstate.trigger[RemoteState.BUTTON_START] = 0.0f;
					}
					return  true;
				case KeyEvent.KEYCODE_BUTTON_L1:
					if( gstate != null )gstate.trigger[GamePadState.BUTTON_SHOULDER_LEFT] = 0.0f;
					return  true;
				case KeyEvent.KEYCODE_BUTTON_R1:
					if( gstate != null )gstate.trigger[GamePadState.BUTTON_SHOULDER_RIGHT] = 0.0f;
					return  true;
				case KeyEvent.KEYCODE_BUTTON_THUMBL:
					if( gstate != null )gstate.trigger[GamePadState.BUTTON_STICK_LEFT] = 0.0f;
					return  true;
				case KeyEvent.KEYCODE_BUTTON_THUMBR:
					if( gstate != null )gstate.trigger[GamePadState.BUTTON_STICK_RIGHT] = 0.0f;
					return  true;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if( gstate != null ) 
					{
						gstate.trigger[GamePadState.BUTTON_DPAD_CENTER] = 0.0f;
					}
					else  if( rstate != null )
					{
						rstate.trigger[RemoteState.BUTTON_DPAD_CENTER] = 0.0f;
					}
					return  true;
				// only for RemoteController
				case KeyEvent.KEYCODE_MEDIA_REWIND:
					if( useMediaButtons == false )return super.onKeyUp(keyCode, event);
					if( gstate == null && rstate != null )
					{
						rstate.trigger[RemoteState.BUTTON_MEDIA_REWIND] = 0.0f;
					}
					return  true;
				case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
					if( useMediaButtons == false )return super.onKeyUp(keyCode, event);
					if( gstate == null && rstate != null )
					{
						rstate.trigger[RemoteState.BUTTON_MEDIA_FAST_FORWARD] = 0.0f;
					}
					return  true;
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					if( useMediaButtons == false )return super.onKeyUp(keyCode, event);
					if( gstate == null && rstate != null )
					{
						rstate.trigger[RemoteState.BUTTON_MEDIA_PLAY_PAUSE] = 0.0f;
					}
					return  true;
				case KeyEvent.KEYCODE_MENU:	
					if( gstate != null ) 
					{
						gstate.trigger[GamePadState.BUTTON_MENU] = 0.0f;
					}
					else  if( rstate != null )
					{
						rstate.trigger[RemoteState.BUTTON_MENU] = 0.0f;
					}
					return  true;
				default:
					return super.onKeyUp(keyCode, event);
				}
		}
	}
	boolean resetUpdateTimer;
	/**
	 * The next frame uses a deltaTime of 0, so time spent away is not fed into Update.
	 */
	public void resetUpdateTimer()
	{
		resetUpdateTimer = true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		if( donotPauseOnWindowFocusChanged == false )
		{
			// Regaining focus unpauses and, unless donotDisplayAdsOnResume is set, schedules the
			// ad to appear after half a second of frame time.
			if(hasFocus)
			{
				isPaused = false;
				resetUpdateTimer();
				if( donotDisplayAdsOnResume == false )fshowAd = 0.5f;
			}
			else
			{
				isPaused = true;
			}
		}
	}
	
	public void removeAd()
	{
		// new Handler() posts to the calling thread's Looper, so this must be called from the UI
		// thread; afterwards adMView is null and showAd and hideAd do nothing.
		new Handler().post(new Runnable() 
		{
			@Override
			public void run() 
			{
				
				if( adMView != null )
				{
					ViewParent tempParent1 = adMView.getParent();
					if( tempParent1 != null )
					{
						rl.removeView(adMView);
					}
					adMView = null;
				}
			}
		});
	}
	
	public void showAd()
	{
		// setShowAd records that the ad should show; the UI-thread runnable rechecks the flags
		// because they may have changed before it runs.
		if( adMView != null && isHideAd == true )
		{
			setShowAd = true;
			runOnUiThread(new Runnable()
		    {
				public void run() 
		    	{
					if( isHideAd == true && adIsThere == true )
					{
						ViewParent tempParent = adMView.getParent();
						if( tempParent == null )
						{
							isHideAd = false;
				            TranslateAnimation anim;
				    		// The ad slides in from its own edge: bottom positions start one child
				    		// height below, all others one height above, over 500 ms; fillAfter
				    		// keeps the final position. The static listener must also implement
				    		// AnimationListener or the cast fails.
				    		if( adPosition == EAdPosition.BOTTOM_CENTER
				    			|| adPosition == EAdPosition.BOTTOM_LEFT
					    		|| adPosition == EAdPosition.BOTTOM_RIGHT 
					    		)
							{
				           anim = new TranslateAnimation(0, 0, adMView.getChildAt(0).getHeight(), 0);
							}
				           else
				           {
				           	anim = new TranslateAnimation(0, 0, -adMView.getChildAt(0).getHeight(), 0);
				           }
				           anim.setDuration(500);
				           anim.setFillAfter(true);
				           anim.setAnimationListener((AnimationListener) listener);
				            // Set Animation for the View
				           adMView.getChildAt(0).setAnimation(anim);
				           adMView.postInvalidate();
					       rl.addView(adMView);
						}
					}
			    }
			});
		}
	}
	public boolean isHideAd = false;
	public void hideAd()
	{
		// Slides the child out toward its edge and marks the ad hidden; the ad view stays in the
		// layout, held at its moved-out position by fillAfter.
		if( adMView != null && isHideAd == false )
		{
			setShowAd = false;
			runOnUiThread(new Runnable()
		    {
				public void run() 
		    	{
					if( isHideAd == false && adIsThere == true )
					{
						ViewParent tempParent = adMView.getParent();
						if( tempParent != null )
						{
							isHideAd = true;
							TranslateAnimation anim;
				 			if( adPosition == EAdPosition.BOTTOM_CENTER
					    			|| adPosition == EAdPosition.BOTTOM_LEFT
						    		|| adPosition == EAdPosition.BOTTOM_RIGHT 
						    		)
							{
			            		anim = new TranslateAnimation(0, 0, 0, adMView.getChildAt(0).getHeight());
							}
			            	else
			            	{
			            		anim = new TranslateAnimation(0, 0, 0, -adMView.getChildAt(0).getHeight());
			            	}
				            anim.setDuration(500);
				            anim.setFillAfter(true);
				           	anim.setAnimationListener((AnimationListener) listener);
				            // Set Animation for the View
				           	adMView.getChildAt(0).setAnimation(anim);
				           	adMView.postInvalidate();
						}
					}
			    }
			});
		}
	}
	
    /**
     * When true, regaining focus does not schedule the ad.
     */
    public boolean donotDisplayAdsOnResume = false;
    
    /**
     * Seconds left before the scheduled ad shows; counted down by frame time.
     */
    public float fshowAd = 0.0f;
    /**
     * Upper limit on deltaTime: a 100 ms stall is passed to Update as 1/30 s.
     */
    public float minTime = 1.0f/30.0f;
    public boolean setShowAd = true;
    
	/**
	 * Per frame: time step, ad timer, Update, clear, Draw, then the previous and current input
	 * snapshots are rolled and refetched, and finally the sprite batch is flushed.
	 */
	@Override
	public void onDrawFrame(GL10 gl) 
	{
		if( isPaused == false )
		{
			if( currentBack == false )
			{
				bbackKey = true;
			}
			else
			{
				bbackKey = false;
			}
			long currentFrameStart = System.nanoTime();
			// A pending reset gives one frame with deltaTime 0 and then clears itself.
			if( resetUpdateTimer == false )
			{
				deltaTime = (currentFrameStart - lastFrameStart) / 1000000000.0f;
			}
			else
			{
				deltaTime = 0;
				resetUpdateTimer = false;
			}
			lastFrameStart = currentFrameStart;
			if( deltaTime > minTime )deltaTime = minTime;
			// The ad countdown runs only while an ad view exists, and the ad shows only when
			// hidden, not removed by purchase and still wanted.
			if( adMView != null && fshowAd > 0)
			{
				fshowAd -= deltaTime;
				if( fshowAd <= 0 && isHideAd == true && isAdRemoverPurchased == false && setShowAd == true )
				{
					showAd();
				}
			}
			if (listener != null) {
				if (soundPoolWorkaround)
					nextSoundPlay += deltaTime;
				if (skipUpdate > 0) {
					skipUpdate--;
				} else {
					listener.Update(deltaTime);
				}
				// Cleared after Update and before Draw unless the subclass turns clearing off.
				if (doNotClearColorBufferBit == false)
				{
					gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				}
				listener.Draw();
			}
			// Previous slots take the current snapshot objects by reference; the copy methods then
			// put fresh objects into the current slots, so the previous ones are left as they
			// were.
			previousToucheState = currentToucheState;
			for( int i = 0; i < gameContollers.size(); i++)
			{
				previousGamePadState[i] = currentGamePadState[i];
			}
			for( int i = 0; i < remoteContollers.size(); i++)
			{
				previousRemoteState[i] = currentRemoteState[i];
			}
			// Clears a back press only if back was already released at frame start; see bbackKey.
			if( currentBack == false && bbackKey == true )previouseBack = false;
			currentToucheState = TouchPanel.GetState();
			// copy all Remote Controllers State to array
			getRemoteState();
			// copy all GamePad Controllers States to array
			getGamePadStates();
			// Drawing queued during Draw is sent last.
			spriteBatch.drawSpriteBatch();
		}
	}
	// copy all Remote Controllers State to array
	private void getRemoteState() {
		// Each listed remote gets a new object filled by copyToState and marked connected; slots
		// past the list keep their older objects.
		int i = 0;
		for( RemoteState state: remoteContollers )
		{
			if( i < maxRemotecontrollers )
			{
				currentRemoteState[i] = new RemoteState();
				state.copyToState(currentRemoteState[i]);
				currentRemoteState[i].isConnected = true;
				i++;
			}
			else
			{
				break;
			}
			
		}
	}
	
	// copy all GamePad Controllers States to array
	void getGamePadStates() {
		// Same scheme as getRemoteState, for at most maxGamePads gamepads.
		int i = 0;
		for( GamePadState state : gameContollers )
		{
			if( i < maxGamePads )
			{
				currentGamePadState[i] = new GamePadState();
				state.copyToState(currentGamePadState[i]);
				currentGamePadState[i].isConnected = true;
				i++;
			}
			else
			{
				break;
			}
		}
	}
	/**
	 * Live per-device state written by the key and motion callbacks on the UI thread and read by
	 * the frame loop on the GL thread; getNewControllers replaces each list as a whole.
	 */
	public ArrayList<GamePadState> gameContollers = new ArrayList<GamePadState>();
	public ArrayList<RemoteState> remoteContollers = new ArrayList<RemoteState>();
	@Override
	public void onAnimationEnd(Animation arg0) 
	{
		// After a hide animation the ad view is taken out of the layout, posted so the removal
		// happens after this callback returns; this Handler too binds to the calling thread's
		// Looper.
		if( isHideAd == true )
		{
			new Handler().post(new Runnable() 
			{
				@Override
				public void run() 
				{
					if( adMView != null )
					{
						ViewParent tempParent1 = adMView.getParent();
						if( tempParent1 != null )
						{
							rl.removeView(adMView);
						}
					}
				}
			});
		}
	}
	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}
	@Override
	public void onAnimationStart(Animation arg0) {
	}

}
