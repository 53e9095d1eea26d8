package standin;

import com.nordevia.vibrating.fuction.util.PacketBuilder;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the vibrator device at the far end of the Bluetooth socket. It reads the packets
 * PacketBuilder builds and answers each with its status in the same format: vibrating (the intensity,
 * 0 while paused or off), temperature (moving 1 C per packet toward the target, or toward 25 C when
 * the target is 0) and battery (1% less per packet while vibrating). The close packet switches it
 * off: it answers, then closes its stream. Run it on a thread of its own.
 */
public class VibratorDevice implements Runnable {
	private final InputStream in;
	private final OutputStream out;
	public volatile int mode, intensity, target, temperature = 250, battery = 100;
	public volatile boolean paused, off;

	public VibratorDevice(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	public void run() {
		byte[] p = new byte[PacketBuilder.LENGTH];
		try {
			DataInputStream data = new DataInputStream(in);
			while (!off) {
				data.readFully(p);
				int value = PacketBuilder.value(p);
				switch (p[1]) {
				case PacketBuilder.MODE:
					mode = value;
					break;
				case PacketBuilder.RESUME:
					mode = value;
					paused = false;
					break;
				case PacketBuilder.PAUSE:
					paused = true;
				case PacketBuilder.TEMPERATURE:
					target = value;
					break;
				case PacketBuilder.INTENSITY:
					intensity = value;
					break;
				case PacketBuilder.CLOSE:
					off = true;
				}
				temperature += Math.max(-10, Math.min(10, (target == 0 ? 250 : target) - temperature));
				int level = paused || off || mode == 0 ? 0 : intensity;
				if (level > 0 && battery > 0)
					battery--;
				out.write(PacketBuilder.build(PacketBuilder.VIBRATING, level));
				out.write(PacketBuilder.build(PacketBuilder.TEMPERATURE_NOW, temperature));
				out.write(PacketBuilder.build(PacketBuilder.BATTERY, battery));
				out.flush();
			}
			out.close();
		} catch (IOException e) {
		}
	}
}
