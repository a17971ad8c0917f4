/*
 * Bridges Android network information to native code. enumInterfaces and getLocalIp walk active,
 * non-loopback, non-point-to-point interfaces; the former reports each with a CRC32 id of its name
 * to native onInterface, the latter returns one address. getNwState reduces connectivity to a
 * bitmask (Wi-Fi 1, mobile 2, ethernet 4, VPN 16). startWifiReceiver registers a ModeReceiver in
 * mode 0 so connectivity broadcasts push that bitmask to native onNetworkIsChanged.
 */
package app.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;

import androidx.annotation.Keep;

@Keep
public class net {
	/**
	 * Mode 0 makes this receiver call onNetworkIsChanged; the same instance is used by both
	 * register and unregister calls.
	 */
	static private BroadcastReceiver mWifiReceiver = new ModeReceiver(0);
	
	public static String getMacAddress() {
		return null;
	}

	public static void enumInterfaces(long context) throws SocketException {
		for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			 nis.hasMoreElements();) {
			NetworkInterface ni = nis.nextElement();

			if (ni.isLoopback() || !ni.isUp() || ni.isPointToPoint())
				continue;

			// Only the last IPv4 and last IPv6 address seen on each interface are kept and
			// reported.
			byte[] v4 = null, v6 = null;

			for (Enumeration<InetAddress> enumIpAddr = ni.getInetAddresses();
				 enumIpAddr.hasMoreElements();) {
				InetAddress inetAddress = enumIpAddr.nextElement();

				if (inetAddress instanceof Inet6Address) {
					v6 = inetAddress.getAddress();
				} else {
					if (inetAddress instanceof Inet4Address) {
						v4 = inetAddress.getAddress();
					}
				}
			}

			long id = ifaceId(ni);

			// Interfaces with an empty name (id 0) or with no IPv4 or IPv6 address are not
			// reported.
			if (id != 0 && (v4 != null || v6 != null)) {
				onInterface(context, id, ni.getName(), v4, v6, ni.supportsMulticast());
			}
		}
	}

	public static byte[] getLocalIp(int flags) throws SocketException {
		// The high 16 bits pick which non-IPv6 address to return: flags 0x20000 gives N = 2, the
		// third one found across interfaces; with fewer, the last one found is returned, or null
		// if there is none.
		int N = flags >> 16;
		byte[] v4 = null;

		for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			 nis.hasMoreElements();) {
			NetworkInterface ni = nis.nextElement();

			if (ni.isLoopback() || !ni.isUp() || ni.isPointToPoint())
				continue;

			// In broadcast mode the first broadcast address on any interface is returned; if none
			// exists, the method returns null.
			if ((flags & 0x10) != 0) // broadcast
			{
				List<InterfaceAddress> interfaceAddresses = ni.getInterfaceAddresses();

				for (InterfaceAddress ifaceAddress : interfaceAddresses) {
					InetAddress broadcast = ifaceAddress.getBroadcast();

					if (broadcast != null) {
						v4 = broadcast.getAddress();

						return v4;
					}
				}
			} else {
				for (Enumeration<InetAddress> enumIpAddr = ni.getInetAddresses();
					 enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (inetAddress instanceof Inet6Address) {
						// IPv6 addresses are skipped
					} else {
						v4 = inetAddress.getAddress();

						if (N-- == 0)
							return v4;
					}
				}
			}
		}

		return v4;
	}

	public static int getNwState(NetworkInfo networkInfo) {
		if (networkInfo.isConnected()) {
			int ret = 0;

			switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					ret |= 1;
					break;
				case ConnectivityManager.TYPE_MOBILE:
					ret |= 2;
					break;
				case ConnectivityManager.TYPE_ETHERNET:
					ret |= 4;
					break;
				case ConnectivityManager.TYPE_VPN:
					ret |= 16;
					break;
			}

			return ret;
		}

		return 0;
	}

	// CRC32 of the interface name, 0 for an unnamed interface
	private static long ifaceId(NetworkInterface iface) {
		String name = iface.getName();

		if (name.isEmpty())
			return 0;
		else {
			CRC32 x = new CRC32();

			x.update(name.getBytes(StandardCharsets.UTF_8));

			return x.getValue();
		}
	}

	public static int startWifiReceiver(boolean start) {
		if (start) {
			shi3aCtx.g_pCtx.registerReceiver(mWifiReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} else {
			shi3aCtx.g_pCtx.unregisterReceiver(mWifiReceiver);
		}

		// The current bitmask is returned only on start so the caller gets an initial state;
		// stopping returns 0.
		return start ? getNwState() : 0;
	}

	public static int getNwState() {
		int ret = 0;
		final ConnectivityManager cm =
				(ConnectivityManager) shi3aCtx.g_pCtx.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Bits from all networks are ORed, so Wi-Fi plus VPN gives 1 | 16 = 17.
		for (Network network : cm.getAllNetworks()) {
			ret |= getNwState(cm.getNetworkInfo(network));
		}

		return ret;
	}

	public static native void onNetworkIsChanged(int nets);

	public static native void onInterface(long iface, long id,
										  String name, byte[] v4, byte[] v6,
										  boolean multicast);
}
