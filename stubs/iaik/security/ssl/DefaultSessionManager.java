/*
 * Stand-in for the SSL library's default session manager, which no registry here serves: a small
 * working replacement with only the members this project calls.
 */
package iaik.security.ssl;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the sessions of each remote peer, and resumes one while it is valid and younger than the
 * resume period.
 */
public class DefaultSessionManager extends SessionManager {

	/** The cache: remote peer id to a Vector of Session. */
	private Hashtable<Object, Vector<Session>> e = new Hashtable<Object, Vector<Session>>();

	private long resumePeriod = 1200;

	public DefaultSessionManager() {
	}

	/**
	 * @param seconds how long a cached session may be resumed
	 */
	public void setResumePeriod(long seconds) {
		resumePeriod = seconds;
	}

	@Override
	public void cacheSession(SSLTransport transport, Session session) {
		e.computeIfAbsent(transport.getRemotePeerId(), k -> new Vector<Session>()).add(session);
	}

	@Override
	public Session getSession(SSLTransport transport, Object sessionID) {
		Vector<Session> sessions = e.get(transport.getRemotePeerId());
		if (sessions == null)
			return null;
		for (Session session : sessions) {
			long age = System.currentTimeMillis() - session.getCreationTime();
			if (session.getID().equals(sessionID) && session.isValid() && age < resumePeriod * 1000)
				return session;
		}
		return null;
	}
}
