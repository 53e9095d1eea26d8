package torsaren.nettao;

import org.jboss.netty.channel.ExceptionEvent;

import torsaren.nettao.pkg.NetPkg;

/**
 * Handles the packages of one command number and hears of the socket's life.
 */
public interface ICmdHandler {
	int getCmd();

	void init(NetSocketHandler socket);

	void setCallback(SampleCmdHandler.CallBack callBack);

	void setTag(Object tag);

	int handleCommand(NetSocketHandler socket, NetPkg pkg);

	void onSocketConnect(NetSocketHandler socket);

	void onSocketClose(NetSocketHandler socket);

	void onSocketException(NetSocketHandler socket, ExceptionEvent exception);

	void onWriteComplete(NetSocketHandler socket, long writeCount);
}
