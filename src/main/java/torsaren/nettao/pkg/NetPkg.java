package torsaren.nettao.pkg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A package on the wire: body length (int), command (int), send time (long), then the body bytes.
 */
public class NetPkg {
	private final PkgHead pkgHead;
	private final byte[] pkgData;

	public NetPkg(int cmd, byte[] data) {
		this(new PkgHead(cmd, System.currentTimeMillis()), data);
	}

	public NetPkg(PkgHead head, byte[] data) {
		this.pkgHead = head;
		this.pkgData = data;
	}

	public PkgHead getPkgHead() {
		return pkgHead;
	}

	public byte[] getPkgData() {
		return pkgData;
	}

	public static NetPkg read(DataInputStream in) throws IOException {
		byte[] data = new byte[in.readInt()];
		PkgHead head = new PkgHead(in.readInt(), in.readLong());
		in.readFully(data);
		return new NetPkg(head, data);
	}

	/** Returns the bytes written. */
	public int write(DataOutputStream out) throws IOException {
		out.writeInt(pkgData.length);
		out.writeInt(pkgHead.getCmd());
		out.writeLong(pkgHead.getTime());
		out.write(pkgData);
		out.flush();
		return pkgData.length + 16;
	}
}
