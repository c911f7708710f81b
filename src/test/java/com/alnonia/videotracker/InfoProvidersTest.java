/*
 * Checks the information providers without a tracker. One check reads the VOD provider's position
 * from a MediaPlayer; the other covers the identifiers HardwareHelper derives from the device id,
 * the Wi-Fi MAC address and the Android id. The expected identifiers are fixed hex strings, so any
 * change in how they are derived fails here.
 */
package com.alnonia.videotracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alnonia.videotracker.provider.MediaPlayerVodInfoProvider;
import com.alnonia.videotracker.util.HardwareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class InfoProvidersTest {

	@Test
	public void vodProviderReadsThePlayerInSeconds() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/v.mp4"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource("http://media.example/v.mp4");
		mp.prepare();
		shadowOf(mp).setCurrentPosition(12500);
		// 12500 ms is read as 12.5 seconds.
		assertEquals(12.5, new MediaPlayerVodInfoProvider(mp).getPosition(), 0);
		// With no player the provider answers -1.
		assertEquals(-1, new MediaPlayerVodInfoProvider(null).getPosition(), 0);
	}

	@Test
	public void hardwareIdsAreDigests() {
		Application app = RuntimeEnvironment.getApplication();
		// Sets the device id that TelephonyManager returns to the helper.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("123");
		assertEquals("202cb962ac59075b964b07152d234b70", HardwareHelper.getDeviceId(app));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
		// Sets the MAC address on the shadowed Wi-Fi connection that the helper reads.
		assertEquals("7d6d7ec9459bdd10988abaf6bfa5232f", HardwareHelper.getMacAddress(app));
		// A device answers the id from the secure settings; Robolectric keeps it where the code asks.
		Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
		assertEquals("61a44eba91a2f7cc9950603ba6fcb7e461b37910", HardwareHelper.getODIN1(app));
	}
}
