/*
 * Stand-in for the SSL library's session, which no registry here serves: a small working
 * replacement with only the members this project calls.
 */
package iaik.security.ssl;

/**
 * A negotiated SSL session: its id, when it was made, and whether it is still valid.
 */
public class Session {

	private final Object id;

	private final long creationTime = System.currentTimeMillis();

	private boolean valid = true;

	public Session(Object id) {
		this.id = id;
	}

	public Object getID() {
		return id;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public boolean isValid() {
		return valid;
	}

	public void invalidate() {
		valid = false;
	}
}
