/*
 * Starts the replacement server (DictServer) once, before the first test of a run, on the port
 * that the build reserved (system property dict.port).
 */
package dictserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        DictServer.start(Integer.getInteger("dict.port"));
    }
}
