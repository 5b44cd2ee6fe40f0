/*
 * Stand-in for the SSL library's session manager, which no registry here serves: a small working
 * replacement with only the members this project calls.
 */
package iaik.security.ssl;

/**
 * Caches SSL sessions so that a later handshake with the same peer can resume one.
 */
public abstract class SessionManager {

	private static SessionManager defaultManager = new DefaultSessionManager();

	public static void setDefault(SessionManager manager) {
		defaultManager = manager;
	}

	public static SessionManager getDefault() {
		return defaultManager;
	}

	public abstract void cacheSession(SSLTransport transport, Session session);

	public abstract Session getSession(SSLTransport transport, Object sessionID);
}
