// The start's host program (not the project's own code): runs the game under Robolectric and reads
// the engine's calls and the device's events from standard input, one a line, until its end or the
// app's exit (see host.Device). Options from stubs/start: start.deeplink, start.store.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void console() throws Exception {
        Device.start(System.getProperty("start.deeplink"));
        if (System.getProperty("start.store") != null) Device.run("store " + System.getProperty("start.store"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !Device.ended() && (line = in.readLine()) != null; ) {
            System.err.println("> " + line);
            Device.run(line);
        }
        Device.stop();
    }
}
