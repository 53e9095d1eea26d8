/*
 * Forwards one command's packages and the socket's connect and close events to a replaceable
 * CallBack, and ignores exceptions and write completions.
 */
package torsaren.nettao;

import org.jboss.netty.channel.ExceptionEvent;

import torsaren.nettao.pkg.NetPkg;

/**
 * Hands its command's packages, and the socket's connect and close, to a CallBack.
 */
public class SampleCmdHandler implements ICmdHandler {

	public interface CallBack {
		/** pkg is null when the socket has just connected. */
		void onCallBack(NetSocketHandler socket, NetPkg pkg);

		void onClose(NetSocketHandler socket);
	}

	private int cmd;
	/**
	 * Every forwarding method calls it without a null check, so it must be set before the socket
	 * fires any event.
	 */
	private CallBack callBack;

	public SampleCmdHandler(int cmd, CallBack callBack) {
		this.cmd = cmd;
		this.callBack = callBack;
	}

	@Override
	public int getCmd() {
		return cmd;
	}

	@Override
	public void init(NetSocketHandler socket) {
	}

	@Override
	public void setCallback(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void setTag(Object tag) {
	}

	@Override
	public int handleCommand(NetSocketHandler socket, NetPkg pkg) {
		callBack.onCallBack(socket, pkg);
		// The value is always 0, and NetSocketHandler does not use what handleCommand returns.
		return 0;
	}

	@Override
	public void onSocketConnect(NetSocketHandler socket) {
		callBack.onCallBack(socket, null);
	}

	@Override
	public void onSocketClose(NetSocketHandler socket) {
		callBack.onClose(socket);
	}

	@Override
	public void onSocketException(NetSocketHandler socket, ExceptionEvent exception) {
	}

	@Override
	public void onWriteComplete(NetSocketHandler socket, long writeCount) {
	}
}
