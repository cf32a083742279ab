package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SshExecClientTest
{
	private static SshServer server;

	private static class Sink implements HeaderSink
	{
		private final boolean acceptKey;

		Sink(boolean acceptKey)
		{
			this.acceptKey = acceptKey;
		}

		public void appendText(int statusCode, String description) { }
		public void appendLabel(int statusCode, String description) { }
		public void appendNotice(int errorCode, String description) { }
		public void appendDetail(int logLevel, String message, String logType) { }
		public void appendLines(String[] packet) { }
		public void onPrompt(String name, String instructions, String prompt, String[] response, boolean echo) { response[0] = "secret"; }
		public void onHostKey(byte[] key, String fp, String alg, String s, String i, String st, boolean[] accept) { accept[0] = acceptKey; }
		public void appendMessage(String message) { }
		public void appendBytes(byte[] data) { }
		public void appendRawBytes(byte[] data) { }
	}

	// Answers "fail" with a message on stderr and exit status 3, anything else with "ran: <command>".
	private static Command command(String line)
	{
		return new Command()
		{
			private OutputStream out;
			private OutputStream err;
			private org.apache.sshd.server.ExitCallback exit;

			public void setInputStream(java.io.InputStream in) { }
			public void setOutputStream(OutputStream out) { this.out = out; }
			public void setErrorStream(OutputStream err) { this.err = err; }
			public void setExitCallback(org.apache.sshd.server.ExitCallback exit) { this.exit = exit; }
			public void destroy(ChannelSession channel) { }

			public void start(ChannelSession channel, org.apache.sshd.server.Environment env) throws IOException
			{
				boolean fail = line.equals("fail");
				OutputStream target = fail ? err : out;
				target.write((fail ? "no such thing" : "ran: " + line + "\n").getBytes(StandardCharsets.UTF_8));
				target.flush();
				exit.onExit(fail ? 3 : 0);
			}
		};
	}

	@BeforeAll
	static void startServer() throws IOException
	{
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
		server.setCommandFactory((channel, line) -> command(line));
		server.start();
	}

	@AfterAll
	static void stopServer() throws IOException
	{
		server.stop(true);
	}

	private static SshExecClient client(boolean acceptKey)
	{
		SshExecClient client = new SshExecClient(new Sink(acceptKey), null);
		client.setHost("127.0.0.1");
		client.setPort(server.getPort());
		client.setUser("tester");
		client.setTimeout(10);
		return client;
	}

	@Test
	void runCommandReturnsTheCommandsOutput()
	{
		SshExecClient client = client(true);
		assertEquals("ran: echo hi\n", client.runCommand("echo hi"));
		assertEquals("ran: pwd\n", client.runCommand("pwd"));
		client.setActive(false);
	}

	@Test
	void nonZeroExitStatusRaisesWithStderr()
	{
		ApiException e = assertThrows(ApiException.class, () -> client(true).runCommand("fail"));
		assertEquals(107, e.getErrorCode());
		assertTrue(e.getMessage().contains("status 3: no such thing"), e.getMessage());
	}

	@Test
	void refusedHostKeyFailsTheConnection()
	{
		ApiException e = assertThrows(ApiException.class, () -> client(false).runCommand("echo hi"));
		assertEquals(105, e.getErrorCode());
	}
}
