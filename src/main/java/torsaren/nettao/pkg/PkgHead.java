package torsaren.nettao.pkg;

/**
 * The head of a package: its command number and its send time (ms).
 */
public class PkgHead {
	private final int cmd;
	private final long time;

	public PkgHead(int cmd, long time) {
		this.cmd = cmd;
		this.time = time;
	}

	public int getCmd() {
		return cmd;
	}

	public long getTime() {
		return time;
	}
}
