package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SshClientEngineTest
{
    private static class Recorder implements SshClientListener
    {
        final List<String> errors = new ArrayList<>();

        public void onConnected(int statusCode, String description) { }
        public void onDisconnected(int statusCode, String description) { }
        public void onError(int errorCode, String description) { errors.add(errorCode + ""); }
        public void onLog(int logLevel, String message, String logType) { }
        public void onCustomAuth(String[] packet) { }
        public void onKeyboardInteractive(String name, String instructions, String prompt, String[] response, boolean echo) { }
        public void onServerAuthentication(byte[] key, String fp, String alg, String s, String i, String st, boolean[] accept) { }
        public void onStatus(String message) { }
        public void onDataIn(byte[] data) { }
        public void onDataOut(byte[] data) { }
    }

    @Test
    void failedConnectionRaisesCode105AndReportsTheError() throws Exception
    {
        Recorder recorder = new Recorder();
        SshClientEngine engine = new SshClientEngine(recorder, null);
        engine.setSshHost("127.0.0.1");
        engine.setSshPort(1);
        engine.setTimeout(5);
        ComponentException e = assertThrows(ComponentException.class, () -> engine.setConnected(true));
        assertEquals(105, e.getCode());
        assertEquals(List.of("105"), recorder.errors);
        assertFalse(engine.isConnected());
    }
}
