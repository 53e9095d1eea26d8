/*
 * Runs one TCP connection for the registered command handlers. connect, send and close each queue
 * their work on a single worker thread, so they run in call order and writes never overlap.
 * connect opens the socket and starts a reader thread that decodes one NetPkg after another. Each
 * package is routed on the main thread to the handler registered for its command number. Connect,
 * close, write-complete and failure events go to all handlers, also on the main thread.
 */
package torsaren.nettao;

import android.os.Handler;
import android.os.Looper;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ExceptionEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import torsaren.nettao.pkg.NetPkg;

/**
 * A TCP client: connects and writes on one worker thread, reads on another, and hands each package,
 * and each socket event, to the registered handlers on the main thread.
 */
public class NetSocketHandler {

	interface Event {
		void fire(ICmdHandler handler);
	}

	private final String host;
	private final int port;
	/**
	 * Keyed by command number; registering a second handler for the same number replaces the
	 * first.
	 */
	private final Map<Integer, ICmdHandler> handlers = new ConcurrentHashMap<Integer, ICmdHandler>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * volatile because the worker and reader threads write it while other threads read it in
	 * isConnected; null means not connected.
	 */
	private volatile Socket socket;
	/**
	 * Only the worker thread touches it, so writes need no lock.
	 */
	private DataOutputStream out;

	public NetSocketHandler(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void registerHandler(ICmdHandler handler) {
		handlers.put(handler.getCmd(), handler);
		handler.init(this);
	}

	public boolean isConnected() {
		return socket != null;
	}

	public void connect() {
		worker.execute(new Runnable() {
			public void run() {
				// Returns when already connected, so repeated calls open no second socket.
				if (socket != null)
					return;
				try {
					final Socket s = new Socket(host, port);
					out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
					socket = s;
					fireAll(new Event() {
						public void fire(ICmdHandler h) {
							h.onSocketConnect(NetSocketHandler.this);
						}
					});
					// Reading blocks, so it gets its own thread and leaves the worker free for
					// sends.
					new Thread("NetSocketHandler") {
						public void run() {
							read(s);
						}
					}.start();
				} catch (IOException e) {
					fail(e);
				}
			}
		});
	}

	private void read(Socket s) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			while (true) {
				// Blocks until a whole package has arrived; end of stream or a broken socket
				// throws IOException, which ends the loop.
				final NetPkg pkg = NetPkg.read(in);
				mainHandler.post(new Runnable() {
					public void run() {
						// A package whose command has no handler is dropped.
						ICmdHandler h = handlers.get(pkg.getPkgHead().getCmd());
						if (h != null)
							h.handleCommand(NetSocketHandler.this, pkg);
					}
				});
			}
		} catch (IOException e) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
			fireAll(new Event() {
				public void fire(ICmdHandler h) {
					h.onSocketClose(NetSocketHandler.this);
				}
			});
			// Clearing it lets a later connect open a new socket.
			socket = null;
		}
	}

	public void send(final NetPkg pkg) {
		worker.execute(new Runnable() {
			public void run() {
				try {
					// If the connect failed, out is still null, write throws, and the catch of
					// Exception turns that into a socket exception event.
					final long n = pkg.write(out);
					fireAll(new Event() {
						public void fire(ICmdHandler h) {
							h.onWriteComplete(NetSocketHandler.this, n);
						}
					});
				} catch (Exception e) {
					fail(e);
				}
			}
		});
	}

	/** Ends the sending side once what is queued is written; the reader ends when the peer closes. */
	public void close() {
		worker.execute(new Runnable() {
			public void run() {
				try {
					// shutdownOutput sends end of stream to the peer but leaves the input open, so
					// the read loop runs until the peer closes; the check skips a second shutdown.
					if (socket != null && !socket.isOutputShutdown())
						socket.shutdownOutput();
				} catch (IOException e) {
					fail(e);
				}
			}
		});
	}

	/** The socket is no Netty channel: the event carries only the cause. */
	private void fail(final Exception e) {
		final ExceptionEvent event = new ExceptionEvent() {
			public Channel getChannel() {
				return null;
			}

			public ChannelFuture getFuture() {
				return null;
			}

			public Throwable getCause() {
				return e;
			}
		};
		fireAll(new Event() {
			public void fire(ICmdHandler h) {
				h.onSocketException(NetSocketHandler.this, event);
			}
		});
	}

	private void fireAll(final Event event) {
		// Posting keeps every handler callback on the main thread, in the order the events were
		// fired.
		mainHandler.post(new Runnable() {
			public void run() {
				for (ICmdHandler h : handlers.values())
					event.fire(h);
			}
		});
	}
}
