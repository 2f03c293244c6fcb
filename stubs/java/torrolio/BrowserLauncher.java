package torrolio;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Stand-in for the external-browser launcher the program calls: hands the address to the
 * desktop's browser where Java can, else runs the command in the BROWSER environment variable
 * (default xdg-open) with the address.
 */
public class BrowserLauncher {

	public static void openURL(String url) throws IOException {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(new URI(url));
				return;
			} catch (Exception e) {
				throw new IOException("Cannot open " + url + ": " + e.getMessage());
			}
		}
		String cmd = System.getenv("BROWSER");
		if (cmd == null || cmd.equals(""))
			cmd = "xdg-open";
		Runtime.getRuntime().exec(new String[] { cmd, url });
	}
}
