/*
 * Robolectric tests of the engine's device services, each starting from the menu through
 * EngineTest.menu with a Recorder. The first writes expansion zips to external storage and loads
 * textures through them. The second answers HTTP requests with one fixed news document and follows
 * the news id through the request, the dialog and the saved file. The last checks the buy-dialog
 * counter, vibration, the accelerometer, the wake lock, the immersive bar and the int/byte
 * conversions.
 */
package com.prilanor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.prilanor.device.Device;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesTest
{
	@Test
	public void contentLoadsFromTheExpansionZipsThePatchFirst() throws Exception
	{
		Device device = EngineTest.menu(new Recorder());
		GameActivity game = device.game;
		// No OBB file exists yet, so the lookup returns null before any zip is written.
		assertNull(APKExpansionSupport.getAPKExpansionZipFile(game, 1, 0));
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.prilanor.tapfrogs");
		folder.mkdirs();
		// Main version 1 and patch version 0 match the numbers later passed to
		// getAPKExpansionZipFile.
		zip(game, new File(folder, "main.1.com.prilanor.tapfrogs.obb"), "gfx/buttonPause", "gfx/AdExit");
		// zip stores this image under the name gfx/AdExit, so that name exists in both files.
		zip(game, new File(folder, "patch.0.com.prilanor.tapfrogs.obb"), "gfx/buttonResume");

		game.dataIsInZip = true;
		// The zip is opened only after both files exist, because getAPKExpansionZipFile collects
		// just the files present at the time of the call.
		game.expansionFile = APKExpansionSupport.getAPKExpansionZipFile(game, 1, 0);
		// buttonPause exists only in the main zip, so its entry comes from there.
		assertEquals(160, game.Content.LoadTexture2D("gfx/buttonPause").Width);
		// the patch's entry under the same name as the main file's
		assertEquals(443, game.Content.LoadTexture2D("gfx/AdExit").Width);
		// A name that is in neither zip gives a null descriptor rather than an exception.
		assertNull(game.expansionFile.getAssetFileDescriptor("gfx/help.png"));
	}

	// a zip of stored entries; in a patch each image stands under the first name given
	static void zip(GameActivity game, File file, String... images) throws Exception
	{
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		// A patch gets a single name, so a patch call must pass exactly one image; the loop
		// indexes names by the image's position.
		String[] names = file.getName().startsWith("patch") ? new String[] { "gfx/AdExit" } : images;
		for (int i = 0; i < images.length; i++)
		{
			InputStream in = game.getAssets().open(images[i] + ".png");
			byte[] bytes = in.readAllBytes();
			in.close();
			ZipEntry entry = new ZipEntry(names[i] + ".png");
			CRC32 crc = new CRC32();
			crc.update(bytes);
			// Entries are STORED with size and CRC set before writing, as ZipOutputStream requires
			// for uncompressed entries; ZipResourceFile skips any entry with another method.
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(bytes.length);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(bytes);
			zip.closeEntry();
		}
		zip.close();
	}

	/**
	 * Static, so the handler installed once per JVM keeps recording into the same list across
	 * tests.
	 */
	static ArrayList<String> newsRequests = new ArrayList<String>();

	@Test
	@Config(qualifiers = "ja")
	public void newsAreReadOnceShownInADialogAndTheirIdIsKept() throws Exception
	{
		// the news server, answering every request with news 7
		try
		{
			// The factory can be set only once per JVM and throws an Error after that, hence the
			// catch; returning null for other protocols leaves them to their default handlers.
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") ? null : new URLStreamHandler()
			{
				@Override
				protected URLConnection openConnection(URL url)
				{
					newsRequests.add(url.toString());
					return new URLConnection(url)
					{
						@Override
						public void connect()
						{
						}

						@Override
						public InputStream getInputStream()
						{
							return new ByteArrayInputStream("<news><id>7</id><content>Seven</content></news>".getBytes());
						}
					};
				}
			});
		}
		catch (Error alreadySet)
		{
		}
		Device device = EngineTest.menu(new Recorder());
		GameActivity game = device.game;
		ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
		// A connected Wi-Fi network is set on the shadow ConnectivityManager before any news
		// request is made.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		assertEquals(7, game.readNews("android"));
		// The first request carries the language from the ja qualifier and a client id of 0, since
		// no id has been saved yet.
		assertTrue(newsRequests.get(newsRequests.size() - 1).contains("&language=ja&clientNewsId=0"));
		game.showNews();
		assertTrue(game.isNewsOpened);
		assertEquals("Seven", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the dialog is shown, id 7 is found in prilaNorNewsId in the files directory.
		assertTrue(new String(java.nio.file.Files.readAllBytes(new File(game.getFilesDir(), "prilaNorNewsId").toPath())).contains("lastNewsID=\"7\""));

		// Message is cleared so that the check below can show that reading the same id again sets
		// nothing.
		game.Message = null;
		assertEquals(7, game.readNews("android"));
		// The second request sends the saved id 7 instead of 0.
		assertTrue(newsRequests.get(newsRequests.size() - 1).contains("clientNewsId=7"));
		assertNull(game.Message);
	}

	@Test
	public void buyCounterVibrationAccelerometerWakeLockBarAndConversions() throws Exception
	{
		Device device = EngineTest.menu(new Recorder());
		GameActivity game = device.game;
		// Five dialogs in a row: startCounter reads 1, 2, 3, 4 and then wraps to 0 on the fifth,
		// as start % 5 gives.
		for (int start = 1; start <= 5; start++)
		{
			game.initBuyDialog();
			assertEquals(start % 5, game.openFileInput("startCounter").read());
		}

		game.initVibrator();
		game.vibrate(40);
		assertEquals(40, shadowOf(game.vibrator).getMilliseconds());

		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		game.initAccelerometer();
		assertTrue(shadowOf(sensors).hasListener(game));
		// The values are x, y, z, so the y reading is 2.
		game.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 1, 2, 3 }).build());
		assertEquals(2, game.getAccelerationOnYAxis(), 0);

		game.initWakeLock();
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		game.hideBar();
		// The immersive flag is checked on glSurface, the view that hideBar changes.
		assertTrue((game.glSurface.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

		// A negative number checks that the sign survives the round trip through the bytes.
		assertEquals(-123456789, game.convertByteArrayToInt(game.convertIntToByteArray(-123456789)));
		try
		{
			// Three bytes are rejected; assertTrue(false) fails the test if no
			// IllegalArgumentException is thrown.
			game.convertByteArrayToInt(new byte[3]);
			assertTrue(false);
		}
		catch (IllegalArgumentException expected)
		{
		}
	}
}
