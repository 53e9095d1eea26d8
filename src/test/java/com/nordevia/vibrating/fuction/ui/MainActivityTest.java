/*
 * Drives MainActivity and its settings screen under Robolectric. A NetService logged in against a
 * local ImServer sits on one side, and a VibratorDevice runs on its own thread behind a shadow
 * Bluetooth socket. setUp binds the service for the activity, grants the Bluetooth permission, and
 * saves ADDRESS as the last device, so the activity reconnects to it on launch. Tests act on
 * views, broadcasts and dialogs, then wait on screen texts or on fields the device thread updates;
 * waitFor idles the main looper between checks.
 */
package com.nordevia.vibrating.fuction.ui;

import static com.nordevia.vibrating.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.file.FileUtil;
import com.nordevia.vibrating.fuction.entity.AppUpgrade;
import com.sun.net.httpserver.HttpServer;
import com.wuai.adultentertainment.R;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;

import standin.ImServer;
import standin.VibratorDevice;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * setUpPhone looks up the remote device by this address, and plugIn saves it as b_address. The
	 * activity's reconnect therefore reaches the socket the device listens on.
	 */
	static final String ADDRESS = "00:11:22:33:AA:BB";
	ImServer server;
	NetService service;
	ShadowBluetoothSocket socket;
	VibratorDevice device;

	@Before
	public void setUp() throws Exception {
		server = server();
		service = startAs(server, "amy");
		socket = setUpPhone(service);
		device = plugIn(socket);
	}

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	/** Binds service as the app's NetService and lets the app use Bluetooth (as target 30's install grants); the socket all devices share. */
	static ShadowBluetoothSocket setUpPhone(NetService service) throws IOException {
		// This binds the running service to the activity's bindService call, which is why the
		// activity's netService can be the very same object as service.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), NetService.class),
				service.onBind(null));
		shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(null));
	}

	/** Puts the stand-in device on the far end of socket, saved as the last device used. */
	static VibratorDevice plugIn(ShadowBluetoothSocket socket) {
		// The device reads from the sink, which receives what the app writes to the socket, and
		// writes to the feeder, which becomes the app's input.
		VibratorDevice device = new VibratorDevice(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
		// The device runs on its own thread, so tests read its fields only through waitFor.
		new Thread(device).start();
		app().getSharedPreferences("config", 0).edit().putString("b_address", ADDRESS).commit();
		return device;
	}

	static MainActivity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// setup() takes the activity through create, start and resume, so its views and the
		// service binding exist when this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static MainActivity connected() {
		MainActivity a = launch();
		// The connection is made in the background, so this waits until the status label reads
		// Connected.
		waitFor(() -> text(a.statusLabel).equals("Connected"));
		return a;
	}

	static String text(TextView v) {
		return v.getText().toString();
	}

	static void touch(View v, float x, float y) {
		// Only an ACTION_DOWN is sent. On the seek arc, x = width / 2 and y = 0 gives the value
		// 50. On the temperature bar, x = width gives a device target of 450 and x = 0 gives 0, as
		// the tests check.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs any work the button's handler posted before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsScreenBindsServiceAndReconnectsToSavedDevice() {
		// blockConnect holds the connect attempt so the unconnected screen can be checked first.
		// b_address is removed before unblocking, so finding it saved again afterwards shows that
		// a successful connect writes it back.
		socket.blockConnect();
		MainActivity a = launch();
		assertEquals("Not connected", text(a.statusLabel));
		assertEquals("Soft", text(a.deviceAddressText));
		// With no status packet yet, the temperature shows 45 ℃ together with its Fahrenheit
		// value, 113 ℉.
		assertEquals("113\u2109(45\u2103)", text(a.temperatureValueText));
		assertSame(service, a.netService);
		a.preferences.edit().remove("b_address").commit();
		socket.unblockConnect();
		waitFor(() -> text(a.statusLabel).equals("Connected"));
		assertEquals(ADDRESS, a.preferences.getString("b_address", null));
	}

	@Test
	public void statusPacketsShowOnScreen() {
		MainActivity a = connected();
		// Start followed by a touch on the arc makes the device send status packets. Their
		// battery, amplitude and temperature appear as Battery: 99%, Amplitude: 50 and 77 ℉ (25
		// ℃).
		a.findViewById(R.id.start_button).performClick();
		touch(a.seekArc, a.seekArc.getWidth() / 2f, 0);
		waitFor(() -> text(a.statusText).equals("Battery: 99%"));
		assertEquals("Amplitude: 50", text(a.ampText));
		assertEquals("77\u2109(25\u2103)", text(a.temperatureValueText));
	}

	@Test
	public void seekArcSetsIntensityAndBarSetsTemperature() {
		MainActivity a = connected();
		touch(a.seekArc, a.seekArc.getWidth() / 2f, 0);
		assertEquals("50", text(a.seekValueText));
		waitFor(() -> device.intensity == 50);
		touch(a.temperatureSeekBar, a.temperatureSeekBar.getWidth(), 1);
		waitFor(() -> device.target == 450);
		touch(a.temperatureSeekBar, 0, 1);
		waitFor(() -> device.target == 0);
	}

	@Test
	public void powerButtonPausesAndResumesWhenConnected() {
		socket.blockConnect();
		MainActivity a = launch();
		View power = a.findViewById(R.id.power_button);
		// Before any connection, the first press still sets isPauseAble to true.
		power.performClick();
		assertTrue(a.isPauseAble);
		socket.unblockConnect();
		waitFor(() -> a.connection.isConnected());
		a.findViewById(R.id.start_button).performClick();
		// Waits until the activity has a temperature value before pausing. A press then pauses the
		// device and disables the arc, and the next press resumes it in mode 11.
		waitFor(() -> a.temperature != null);
		power.performClick();
		assertFalse(a.isPauseAble);
		assertFalse(a.seekArc.isEnabled());
		waitFor(() -> device.paused);
		power.performClick();
		waitFor(() -> !device.paused);
		assertEquals(11, device.mode);
		assertTrue(a.isPauseAble);
	}

	@Test
	public void powerOffClosesDeviceAndDisconnects() {
		MainActivity a = connected();
		a.findViewById(R.id.power_off_button).performClick();
		// The device must see the off command before the activity reports Not connected.
		waitFor(() -> device.off);
		waitFor(() -> text(a.statusLabel).equals("Not connected"));
		assertFalse(a.connection.isConnected());
	}

	@Test
	public void panelPicksModeAndStartButtonStartsIt() {
		MainActivity a = connected();
		a.findViewById(R.id.bottom_panel).performClick();
		ViewGroup panel = a.findViewById(R.id.settings_panel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The panel's third child is the choice shown as Pulse. 300 ms of looper time lets the
		// panel finish hiding, and Start then runs mode 3 on the device.
		panel.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("Pulse", text(a.deviceAddressText));
		a.findViewById(R.id.start_button).performClick();
		waitFor(() -> device.mode == 3);
	}

	@Test
	public void stopDialogDisconnectsAndBackKeyAsksBeforeLeaving() {
		MainActivity a = connected();
		// stop_connect brings up a dialog whose positive button disconnects. After that, each back
		// key press brings up another dialog: its negative button keeps the activity open and its
		// positive button finishes it.
		app().sendBroadcast(new Intent("stop_connect"));
		shadowOf(Looper.getMainLooper()).idle();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> text(a.statusLabel).equals("Not connected"));
		assertFalse(a.connection.isConnected());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(back);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(back);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void registeredAccountIsSavedAndFinishCloses() {
		MainActivity a = launch();
		// register's outcome is saved as the account. The name and password from this call are
		// stored, along with the uid carried by the usr_register broadcast.
		a.netService.register("zed", "pw2", "zed", 0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		waitFor(() -> "zed".equals(prefs.getString("account_username", null)));
		assertEquals("pw2", prefs.getString("account_password", null));
		assertEquals(broadcast("usr_register").getIntExtra("uid", -1), prefs.getInt("account_id", 0));
		// This broadcast alone must make the activity finish once the looper has run.
		app().sendBroadcast(new Intent("com.nordevia.vibrating.fuction.ui.finish"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void upgradeIsOfferedAndDownloaded() throws Exception {
		// The local HTTP server answers /app.apk with 30000 zero bytes. After the dialog's
		// positive button, the download runs until the progress dialog closes at 100, and the file
		// written to the app folder must have the same length.
		byte[] apk = new byte[30000];
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/app.apk", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		http.start();
		MainActivity a = launch();
		String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/app.apk";
		// An upgrade broadcast carrying this AppUpgrade must open a dialog whose message is the
		// cmpl_update string.
		app().sendBroadcast(new Intent("g_app_upgrade").putExtra("app_upgrade", new AppUpgrade(url, true)));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.cmpl_update), shadowOf(dialog).getMessage().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !a.upgradeProgressDialog.isShowing());
		http.stop(0);
		assertEquals(100, a.upgradeProgressDialog.getProgress());
		assertEquals(apk.length, new File(FileUtil.getAppFolderPath() + "app.apk").length());
	}

	@Test
	public void settingButtonOpensSettingsWhichOpenMessaging() {
		MainActivity a = launch();
		a.findViewById(R.id.setting_button).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		// The two arrays line up by index: each settings button must start the user.ui screen at
		// the same index.
		int[] buttons = { R.id.setting_friends, R.id.setting_register, R.id.setting_edit };
		String[] screens = { "UserListActivity", "UserRegisterActivity", "UserEditActivity" };
		for (int i = 0; i < 3; i++) {
			s.findViewById(buttons[i]).performClick();
			assertEquals("com.nordevia.vibrating.user.ui." + screens[i],
					shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
