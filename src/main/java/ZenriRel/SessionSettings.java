package ZenriRel;

// Settings of a script session shared by the calls it runs: whether pushed items keep their values, the auth token and the SSL protocols the operations use.
public class SessionSettings {
	public boolean keepItems;
	public String authToken;
	public int sslProtocols;
}
