package org.jboss.netty.channel;

/**
 * Stand-in: the socket exception event that ICmdHandler.onSocketException takes (no served
 * package has this name). It carries the exception.
 */
public class al {
	private final Throwable cause;

	public al(Throwable cause) {
		this.cause = cause;
	}
}
