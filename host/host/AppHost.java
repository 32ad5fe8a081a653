// The start command: launches the app under Robolectric (the app's host here) against the
// backend stand-in, prints the screen, then reads commands from standard input:
// tap <mx id or shown text>, type <mx id> <text>, back, screen, quit.
package host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Keeps its own stack of launched activities and drives their lifecycle itself: every public
 * action ends with settle(), which takes finished activities off the stack, delivers their results
 * and launches the ones the app started.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	/**
	 * Runs this class through JUnit so the Robolectric runner builds the Android environment;
	 * failure traces go to standard error, and the exit status is 0 only on success.
	 */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppHost.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Device device = Device.start();
		System.out.println("== screen ==");
		System.out.print(device.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			// At most three words, so a typed text keeps its inner spaces as words[2].
			String[] words = line.split("\\s+", 3);
			try {
				if (words[0].equals("quit")) {
					break;
				} else if (words[0].equals("tap") && words.length > 1) {
					// Skipping "tap" and one whitespace character, then trimming, keeps the spaces
					// inside the target: "tap  Sign in" gives "Sign in".
					device.tap(line.substring(4).trim());
				} else if (words[0].equals("type") && words.length > 2) {
					device.type(words[1], words[2]);
				} else if (words[0].equals("back")) {
					device.back();
				} else if (!words[0].equals("screen")) {
					System.out.println("commands: tap <mx id or text>, type <mx id> <text>, back, screen, quit");
					continue;
				}
			} catch (IllegalArgumentException e) {
				System.out.println(e.getMessage());
			}
			System.out.println("== " + line + " ==");
			System.out.print(device.screen());
			for (String opened : device.opened()) {
				System.out.println("-- opened -- " + opened);
			}
			// Cleared so that each intent handed to another app is reported once.
			device.opened().clear();
		}
		// Reached on quit or at the end of input.
		device.server.stop();
	}
}
