package cn.fentetra.mcnba.sdk360;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class AndroidUtils {
	/** The MAC address of the first network interface that has one, as xx:xx:xx:xx:xx:xx; null when none has. */
	public static String getMac() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0)
					continue;
				StringBuilder sb = new StringBuilder();
				for (byte b : mac)
					sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
				return sb.toString();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
