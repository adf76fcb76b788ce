// The start: runs TapFrogs on the stand-in device under Robolectric, its host, with the steps
// given on the command line (wait:SECONDS tap:X,Y back), in the game's 1536 x 2048 layout.
package com.prilanor.device;

import com.google.android.gms.games.Games;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceStandIn
{
	public static void main(String[] args)
	{
		// the test runs in Robolectric's own class loader: the steps reach it as a property
		System.setProperty("device.steps", String.join(" ", args));
		Result result = JUnitCore.runClasses(DeviceStandIn.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception
	{
		Device device = new Device(new StandInGL());
		System.out.println("started: " + device.game.GameMode);
		String steps = System.getProperty("device.steps", "").trim();
		for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+"))
		{
			if (step.startsWith("wait:"))
				device.waitSeconds(Float.parseFloat(step.substring(5)));
			else if (step.startsWith("tap:"))
			{
				String[] xy = step.substring(4).split(",");
				device.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			}
			else if (step.equals("back"))
				device.back();
			else
				throw new IllegalArgumentException("unknown step " + step + " (wait:SECONDS tap:X,Y back)");
			System.out.println(step + " -> " + device.game.GameMode);
		}
		for (String name : new String[] { "ConfigData", "highscore", "tapbloxgamestate" })
		{
			File file = new File(device.game.getFilesDir(), name);
			System.out.println(name + ": " + (file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "(none)"));
		}
		System.out.println("leaderboards: " + Games.Leaderboards.bestScores);
	}
}
