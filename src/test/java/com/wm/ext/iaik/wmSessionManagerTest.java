/*
 * Tests the session manager through system properties. With the resume and cache flags on,
 * sessions are found again only by their own peer, side and id, and turning the resume flag off
 * hides the client side's sessions. invalidateSessions ends every session, and the expiry property
 * sets the expiry, with a blank value meaning 1200. Log lines on standard error are captured and
 * checked.
 */
package com.wm.ext.iaik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.security.ssl.SSLTransport;
import iaik.security.ssl.Session;
import iaik.security.ssl.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class wmSessionManagerTest {

	static final String RESUME = "watt.security.ssl.resumeClientSessions";
	static final String CACHE = wmSessionManager.CACHE_CLIENT_SESSIONS_PROP;

	/**
	 * Clears the three properties so one test's flags do not carry into the next.
	 */
	@AfterEach
	void clear() {
		System.clearProperty(RESUME);
		System.clearProperty(CACHE);
		System.clearProperty(wmSessionManager.SSL_SESSION_EXPIRY_DURATION);
	}

	@Test
	void cachesResumesAndInvalidatesSessionsOfBothSides() {
		wmSessionManager.init();
		wmSessionManager manager = (wmSessionManager) SessionManager.getDefault();
		SSLTransport client = new SSLTransport("peerA", true);
		SSLTransport server = new SSLTransport("peerB", false);
		Session clientSession = new Session("c1");
		Session serverSession = new Session("s1");
		// The flags are set before caching; the next test shows that a session cached while its
		// side is off is not found later.
		System.setProperty(RESUME, "true");
		System.setProperty(CACHE, "true");

		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An autoflushing PrintStream collects the log lines in a buffer; finally puts standard
		// error back even when an assertion fails.
		System.setErr(new PrintStream(out, true));
		try {
			manager.cacheSession(client, clientSession);
			manager.cacheSession(server, serverSession);
			assertSame(clientSession, manager.getSession(client, "c1"));
			assertSame(serverSession, manager.getSession(server, "s1"));
			// another peer or id finds nothing
			assertNull(manager.getSession(new SSLTransport("peerB", true), "c1"));
			assertNull(manager.getSession(client, "s1"));

			// the flag of one side off: nothing is resumed there, the other side is unchanged
			System.setProperty(RESUME, "false");
			assertNull(manager.getSession(client, "c1"));
			assertSame(serverSession, manager.getSession(server, "s1"));

			manager.invalidateSessions();
			assertFalse(clientSession.isValid());
			assertFalse(serverSession.isValid());
			// After invalidation, even the server side, whose flag is still on, finds nothing.
			assertNull(manager.getSession(server, "s1"));
		} finally {
			System.setErr(err);
		}
		String log = out.toString();
		assertTrue(log.contains("Cache Session c1... for peerA"), log);
		assertTrue(log.contains("Get Session for peerB,Found:s1..."), log);
		assertFalse(log.contains("Exception"), log);
	}

	@Test
	void cachesNothingWhileTheSideIsOff() {
		wmSessionManager manager = new wmSessionManager();
		SSLTransport server = new SSLTransport("peer", false);
		// The session is cached before CACHE is set, so turning the flag on afterwards does not
		// bring it back.
		manager.cacheSession(server, new Session("s"));
		System.setProperty(CACHE, "true");
		assertNull(manager.getSession(server, "s"));
	}

	@Test
	void expiryComesFromThePropertyAndEndsResumption() {
		// A blank value falls back to 1200, and the padded " 600 " is trimmed and read as 600.
		System.setProperty(wmSessionManager.SSL_SESSION_EXPIRY_DURATION, " ");
		new wmSessionManager();
		assertEquals(1200, wmSessionManager.getSessionExpiryTime());
		System.setProperty(wmSessionManager.SSL_SESSION_EXPIRY_DURATION, " 600 ");
		new wmSessionManager();
		assertEquals(600, wmSessionManager.getSessionExpiryTime());

		// With zero expiry, a freshly cached client session is already not resumed.
		System.setProperty(wmSessionManager.SSL_SESSION_EXPIRY_DURATION, "0");
		wmSessionManager manager = new wmSessionManager();
		assertEquals(0, wmSessionManager.getSessionExpiryTime());
		System.setProperty(RESUME, "true");
		SSLTransport client = new SSLTransport("peer", true);
		manager.cacheSession(client, new Session("old"));
		assertNull(manager.getSession(client, "old"));
		// Puts back 1200, because the expiry stays at the last constructor's reading and clear()
		// only removes the property.
		System.setProperty(wmSessionManager.SSL_SESSION_EXPIRY_DURATION, "1200");
		new wmSessionManager();
	}
}
