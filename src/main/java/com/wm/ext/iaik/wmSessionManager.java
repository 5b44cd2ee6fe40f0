/*
 * Installs a DefaultSessionManager subclass as the SSL library's default and gates its session
 * caching and lookup behind configuration flags, checked on every call. Client-mode sockets use
 * watt.security.ssl.resumeClientSessions and server-mode sockets use CACHE_CLIENT_SESSIONS_PROP;
 * both flags default to false, so nothing is cached or resumed unless one is enabled. The
 * constructor reads the expiry system property into a static field shared by all instances and
 * passes it to the superclass as the resume period. Debug messages and the cache wipe in
 * invalidateSessions both reach non-public members of library classes by reflection.
 */
package com.wm.ext.iaik;

import com.wm.util.Config;

import iaik.security.ssl.DefaultSessionManager;
import iaik.security.ssl.SSLTransport;
import iaik.security.ssl.Session;
import iaik.security.ssl.SessionManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Custom SessionManager that inherits DefaultSessionManager.
 * 
 */
public class wmSessionManager extends DefaultSessionManager {

	static final String CACHE_CLIENT_SESSIONS_PROP = "watt.security.ssl.cacheClientSessions";

	static final String CLIENT_CACHE_SWEEPER_INTERVAL = "watt.security.ssl.cachedClientSessions.sweeperInterval";

	static final String SSL_SESSION_EXPIRY_DURATION = "watt.security.ssl.cachedSessionExpiry";

	/**
	 * Shared by every instance and by the static getter; 1200 stays only until some construction
	 * parses a non-blank property, and later constructions may overwrite it.
	 */
	private static long _sessionExpiryTime = 1200;

	/**
	 * The constructor runs here, so the expiry property is parsed when the default is installed.
	 */
	public static void init() {
		SessionManager.setDefault(new wmSessionManager());
	}

	public wmSessionManager() {
		String sessionExpiryTimeprop = System
				.getProperty(SSL_SESSION_EXPIRY_DURATION);
		if ((sessionExpiryTimeprop != null)
				&& (sessionExpiryTimeprop.trim().length() != 0)) {
			// Only blank or absent values are skipped. The value is trimmed before parsing, so
			// " 600" gives 600; any non-numeric text throws NumberFormatException and the
			// constructor fails.
			_sessionExpiryTime = Long.parseLong(sessionExpiryTimeprop.trim());
		}
		// The static value is passed on, so an instance built with the property unset inherits
		// whatever an earlier construction parsed, not necessarily 1200.
		super.setResumePeriod(_sessionExpiryTime);
	}

	public static long getSessionExpiryTime() {
		return _sessionExpiryTime;
	}

	/**
	 * Caches a session.
	 * 
	 * @param socket
	 *            the socket.
	 * @param session
	 *            the session to cache.
	 */
	@Override
	public void cacheSession(SSLTransport socket, Session session) {
		// With no socket there is no peer id or client mode to decide by, so nothing is cached.
		if (socket == null)
			return;
		String remoteId = (String) socket.getRemotePeerId();

		// The mode picks which flag gates caching, and the flag is re-read on each call, so a
		// configuration change applies to the next session without rebuilding the manager.
		if (socket.getUseClientMode()) {

			boolean resumeSession = Config.getBooleanProperty(false,
					"watt.security.ssl.resumeClientSessions");
			if (resumeSession) {

				String msg = "Cache Session " + session.getID().toString()
						+ "... for " + remoteId;
				debug(socket, msg);
				super.cacheSession(socket, session);
			}
		} else {
			boolean cacheClientSession = Config.getBooleanProperty(false,
					CACHE_CLIENT_SESSIONS_PROP);
			if (cacheClientSession) {

				String msg = "Cache Session " + session.getID().toString()
						+ "... for " + remoteId;
				debug(socket, msg);
				super.cacheSession(socket, session);
			}
		}
	}

	/**
	 * Resume a session for the remote peer of the specified socket.
	 * 
	 * @param socket
	 *            the socket
	 * @param sessionID
	 *            the session id
	 * @return The session or null if there is no actual entry.
	 */
	@Override
	public Session getSession(SSLTransport socket, Object sessionID) {
		// The lookup line with its timestamp is logged before any gating, so every call is logged
		// even when the flag is off and null is returned.
		String remoteId = (String) socket.getRemotePeerId();
		Date date = new Date(System.currentTimeMillis());
		String msg = "Remote Peer Id:" + remoteId + ", Timestamp:" + date;
		debug(socket, msg);

		Session s = null;
		if (socket.getUseClientMode()) {

			boolean resumeSession = Config.getBooleanProperty(false,
					"watt.security.ssl.resumeClientSessions");
			if (resumeSession) {

				s = super.getSession(socket, sessionID);

				msg = "Get Session for "
						+ remoteId
						+ ((s != null) ? (",Found:" + s.getID().toString() + "...")
								: ",Not Found");
				debug(socket, msg);
			}
		} else {
			boolean cacheClientSession = Config.getBooleanProperty(false,
					CACHE_CLIENT_SESSIONS_PROP);
			if (cacheClientSession) {
				s = super.getSession(socket, sessionID);
				msg = "Get Session for "
						+ remoteId
						+ ((s != null) ? (",Found:" + s.getID().toString() + "...")
								: ",Not Found");
				debug(socket, msg);
			}
		}
		return s;
	}

	private void debug(SSLTransport socket, String msg) {
		try {
			// The method is looked up on the transport's runtime class with one String parameter;
			// any reflection failure is printed and swallowed, so caching and lookup carry on.
			Method method = socket.getClass().getDeclaredMethod("a",
					new Class[] { String.class });
			method.setAccessible(true);
			method.invoke(socket, new Object[] { msg });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Invalidates all sessions by emptying cache.
	 * 
	 */
	public void invalidateSessions() {
		try {

			// The inherited field is read as a Hashtable whose values are Vectors of Session;
			// every session is invalidated first, then the table is cleared.
			Field field = DefaultSessionManager.class.getDeclaredField("e");
			field.setAccessible(true);

			Hashtable sessionCache = (Hashtable) field.get(this);
			Enumeration enumeration = sessionCache.keys();
			Object obj;
			while (enumeration.hasMoreElements()) {

				obj = enumeration.nextElement();
				Vector v = (Vector) sessionCache.get(obj);
				for (int j = v.size() - 1; j >= 0; j--) {
					Session localSession = (Session) v.elementAt(j);
					localSession.invalidate();
				}

			}
			sessionCache.clear();
			// Reached only when no exception was thrown above; after a failure the field stays
			// accessible.
			field.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
