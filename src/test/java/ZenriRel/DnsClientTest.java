package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DnsClientTest
{
	private DatagramSocket resolver;
	private final List<String> results = new ArrayList<>();

	private final ColumnDefinitionWriter listener = new ColumnDefinitionWriter()
	{
		public void writeEntry(int code, String message) { }
		public void writeEntryDetail(int id, String domain, int code, String description, boolean authoritative) { results.add(domain + " " + code + " " + description); }
		public void writeEntryPair(int level, String message, String type) { }
		public void writeBinaryEntry(String host, int port, byte[] data, String a, String b, String c, boolean[] d) { }
		public void writeNamedEntry(String host, int port, String message) { }
	};

	// A tiny resolver on 127.0.0.1: names containing "missing" get NXDOMAIN, others one A record 127.0.0.5.
	@BeforeEach
	void startResolver() throws Exception
	{
		resolver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			byte[] buf = new byte[512];
			while (!resolver.isClosed())
			{
				try
				{
					DatagramPacket query = new DatagramPacket(buf, buf.length);
					resolver.receive(query);
					byte[] answer = answer(buf, query.getLength());
					resolver.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
				}
				catch (Exception e)
				{
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static byte[] answer(byte[] q, int length)
	{
		String name = new String(q, 12, length - 12, StandardCharsets.ISO_8859_1);
		boolean missing = name.contains("missing");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(q[0]);
		out.write(q[1]);
		out.write(0x81);
		out.write(missing ? 0x83 : 0x80);
		out.writeBytes(new byte[] { 0, 1, 0, (byte) (missing ? 0 : 1), 0, 0, 0, 0 });
		out.write(q, 12, length - 12);
		if (!missing)
		{
			// "loop" names get an answer whose name pointer points at itself
			out.writeBytes(new byte[] { (byte) 0xC0, (byte) (name.contains("loop") ? length : 12), 0, 1, 0, 1, 0, 0, 1, 44, 0, 4, 127, 0, 0, 5 });
		}
		return out.toByteArray();
	}

	@AfterEach
	void stopResolver()
	{
		resolver.close();
	}

	private DnsClient client(int port, int timeout)
	{
		DnsClient client = new DnsClient(listener, null);
		client.setServer("127.0.0.1");
		client.config("RemotePort=" + port);
		client.setTimeout(timeout);
		return client;
	}

	@Test
	void resolvesAnARecord()
	{
		DnsClient client = client(resolver.getLocalPort(), 5);
		client.resolve("host.example.test");
		assertEquals(List.of("host.example.test 0 No error"), results);
		DnsRecord record = (DnsRecord) client.getCurrentSection().get(0);
		assertEquals("host.example.test", record.getDomain());
		assertEquals("A", record.getTypeName());
		assertEquals("127.0.0.5", record.getFieldValue());
	}

	@Test
	void unknownNameReportsNoRecords()
	{
		DnsClient client = client(resolver.getLocalPort(), 5);
		client.resolve("missing.example.test");
		assertEquals(List.of("missing.example.test 100 No records were found."), results);
		assertEquals(0, client.getCurrentSection().size());
	}

	@Test
	void selfPointingAnswerNameIsNotFollowedForever()
	{
		DnsClient client = client(resolver.getLocalPort(), 5);
		client.resolve("loop.example.test");
		assertEquals(List.of("loop.example.test 0 No error"), results);
		assertEquals("127.0.0.5", ((DnsRecord) client.getCurrentSection().get(0)).getFieldValue());
	}

	@Test
	void reverseLookupAsksForTheArpaName()
	{
		DnsClient client = client(resolver.getLocalPort(), 5);
		client.setQueryType(100);
		client.resolve("127.0.0.9");
		client.resolve("2001:db8::1");
		assertEquals(List.of("9.0.0.127.in-addr.arpa 0 No error",
			"1.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.8.b.d.0.1.0.0.2.ip6.arpa 0 No error"), results);
	}

	@Test
	void tcpConnectionModeFramesQueryAndAnswerWithTheirLength() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			Thread t = new Thread(() -> {
				try (Socket s = server.accept())
				{
					DataInputStream in = new DataInputStream(s.getInputStream());
					byte[] query = new byte[in.readUnsignedShort()];
					in.readFully(query);
					byte[] answer = answer(query, query.length);
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					out.writeShort(answer.length);
					out.write(answer);
					out.flush();
					in.read();
				}
				catch (Exception e)
				{
					results.add("server: " + e);
				}
			});
			t.setDaemon(true);
			t.start();
			DnsClient client = client(server.getLocalPort(), 5);
			client.config("ConnectionMode=2");
			client.resolve("tcp.example.test");
			assertEquals(List.of("tcp.example.test 0 No error"), results);
			assertEquals("127.0.0.5", ((DnsRecord) client.getCurrentSection().get(0)).getFieldValue());
		}
	}

	@Test
	void bufferedControlDeliversEachLengthPrefixedFrameWhole()
	{
		DnsClient settings = new DnsClient(listener, null)
		{
			@Override
			public void onDataReceived(byte[] buffer, String from, int port) { results.add(new String(buffer, StandardCharsets.ISO_8859_1)); }
		};
		BufferedControl control = new BufferedControl(listener, null, settings);
		control.process(new byte[] { 0, 3, 'a' }, false);
		control.process(new byte[] { 'b', 'c', 0, 1, 'd' }, false);
		assertEquals(List.of("abc", "d"), results);
	}

	@Test
	void silentServerTimesOut() throws Exception
	{
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1")))
		{
			DnsClient client = client(silent.getLocalPort(), 1);
			ApiException e = assertThrows(ApiException.class, () -> client.resolve("host.example.test"));
			assertEquals(301, e.getErrorCode());
		}
	}
}
