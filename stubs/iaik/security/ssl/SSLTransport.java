/*
 * Stand-in for the SSL library's transport (its socket), which no registry here serves: a small
 * working replacement with only the members this project calls.
 */
package iaik.security.ssl;

/**
 * One end of an SSL connection: the remote peer it talks to, and whether it is the client.
 */
public class SSLTransport {

	private final String remotePeerId;

	private final boolean clientMode;

	public SSLTransport(String remotePeerId, boolean clientMode) {
		this.remotePeerId = remotePeerId;
		this.clientMode = clientMode;
	}

	public String getRemotePeerId() {
		return remotePeerId;
	}

	public boolean getUseClientMode() {
		return clientMode;
	}

	/** Writes a debug message to standard error. */
	private void a(String msg) {
		System.err.println("ssl debug: " + msg);
	}
}
