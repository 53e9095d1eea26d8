/*
 * Main control screen for a Bluetooth vibration and heating device. onCreate takes one shared
 * BluetoothConnection and hands it to the DeviceManager and VibratorController instances, binds
 * NetService and registers two broadcast receivers. It then builds the views and reconnects to the
 * last saved device address. Listener and handler classes in the same package get this activity
 * and call back into its package-private fields and static bridge methods. The power button
 * switches between a paused and a running state and passes a target temperature from the seek bar
 * to VibratorController; the pause flag and the device address are kept in the "config"
 * preferences.
 */
package com.nordevia.vibrating.fuction.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevia.bluetooth.BluetoothConnection;
import com.nordevia.bluetooth.BluetoothManager;
import com.nordevia.bluetooth.ConnectionListener;
import com.nordevia.bluetooth.packet.BluetoothPacket;
import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.file.FileEntity;
import com.nordevia.vibrating.file.FileService;
import com.nordevia.vibrating.file.FileUtil;
import com.nordevia.vibrating.fuction.device.DeviceManager;
import com.nordevia.vibrating.fuction.device.VibrationStore;
import com.nordevia.vibrating.fuction.util.AnimationHelper;
import com.nordevia.vibrating.fuction.util.ListUtils;
import com.nordevia.vibrating.fuction.util.PacketBuilder;
import com.nordevia.vibrating.fuction.util.VibratorController;
import com.nordevia.vibrating.fuction.entity.AppUpgrade;
import com.nordevia.vibrating.fuction.entity.DeviceState;
import com.nordevia.vibrating.fuction.entity.Model;
import com.nordevia.vibrating.fuction.entity.Temperature;
import com.nordevia.vibrating.fuction.view.LoadingView;
import com.nordevia.vibrating.fuction.view.SeekArc;
import com.nordevia.vibrating.fuction.view.TemperatureSeekBar;
import com.nordevia.vibrating.user.ui.FriendManager;
import com.nordevia.vibrating.user.ui.UserListActivity;
import com.nordevia.vibrating.user.ui.views.LoginView;
import com.umeng.analytics.MobclickAgent;
import com.wuai.adultentertainment.R;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements View.OnClickListener{

	/**
	 * An explicit intent naming the service by package and class name, filled in once by the
	 * static block; registerReceivers binds with it.
	 */
	private static final Intent serviceIntent=new Intent();

	static{
		serviceIntent.setComponent(new ComponentName("com.wuai.adultentertainment", "com.nordevia.vibrating.NetService"));
	}

	private View titleView;
	TextView statusLabel;
	TextView deviceAddressText;
	private ImageView powerOffButton;
	TextView ampText;
	private View settingButton;
	private ImageView powerButton;
	TextView seekValueText;

	private LinearLayout bottomPanel;
	private ImageView panelArrow;
	private Button startButton;

	private RelativeLayout settingsPanel;

	String modeText="";
	/**
	 * Default mode number, logged on the power paths and passed to VibratorController.resume;
	 * onStart starts mode 11 directly.
	 */
	int vibrateMode=11;
	TextView timerText;
	TextView statusText;
	VibrationStore vibrationStore;

	/**
	 * When true, the back key is still consumed but no exit dialog is shown.
	 */
	boolean isExiting=false;
	
	private AlertDialog exitAlert=null;

	SeekArc seekArc;
	TemperatureSeekBar temperatureSeekBar;
	TextView temperatureValueText;

	LoadingView loadingView;
	/**
	 * Set and cleared by togglePanel, cleared by hidePanel; while true, any click or unconsumed
	 * touch only closes the panel.
	 */
	boolean isPanelOpen;

	boolean isDeviceConnected=false;

	NetService netService;

	String bluetoothVersion;
	SharedPreferences preferences;
	FriendManager userSession;

	/**
	 * The handlers, the listeners and the receivers below are built at field initialization with
	 * this activity, so they already exist before onCreate wires them up.
	 */
	Handler connectionHandler=new ConnectionHandler(this);
	Handler statusHandler=new StatusHandler(this);
	Handler upgradeHandler=new UpgradeHandler(this);
	ConnectionListener connectionListener=new ConnectionStateListener(this);
	DeviceManager deviceManager;

	BluetoothConnection connection;
	private ServiceConnection serviceConnection=new ServiceConnectionImpl(this);

	BroadcastReceiver statusReceiver =new StatusReceiver(this);
	BroadcastReceiver messageReceiver=new MessageReceiver(this);

	ProgressDialog upgradeProgressDialog;
	private AlertDialog.Builder alertBuilder;



	/**
	 * onClick sets all three timestamps to the same moment when the power button is pressed on a
	 * connected device.
	 */
	long pauseTime;
	long resumeTime;
	long startTime;
	boolean isPauseAble;


	int mode;
	boolean isStartPending;
	long lastTouchTime;





	/**
	 * Writes to the default shared preferences, not to the "config" file used elsewhere; commit
	 * writes synchronously.
	 */
	final void saveAccount(int id,String username,String password,int gender){
		Editor e=PreferenceManager.getDefaultSharedPreferences(this).edit();
		e.putInt("account_id", id);
		e.putString("account_username", username);
		e.putString("account_password", password);
		e.putInt("account_sex", gender);
		e.commit();
	}

	/**
	 * A null device is ignored; the address stored under "b_address" is what onCreate reads to
	 * reconnect on the next launch.
	 */
	private void saveDeviceAddress(BluetoothDevice device){
		if(device!=null){
			String address=device.getAddress();
			Editor preferenceEditor=preferences.edit();
			preferenceEditor.putString("b_address", address);
			preferenceEditor.commit();
		}
	}
	private SharedPreferences defaultPreferences=null;

	/**
	 * A new dialog is built on each call and kept in exitAlert so that dispatchKeyEvent can tell
	 * whether it is on screen.
	 */
	private void showExitDialog(final Context context){
		if(context!=null){
			AlertDialog.Builder builder=new AlertDialog.Builder(context);
			builder.setTitle(R.string.exit_dialog_title);
			builder.setMessage(R.string.exit_dialog_msg);
			builder.setPositiveButton(R.string.exit_dialog_yes, new ExitConfirmListener(this));
			builder.setNegativeButton(R.string.exit_dialog_cancel, new ExitCancelListener(this));
			builder.setCancelable(true);
			exitAlert=builder.create();
			exitAlert.show();
		}
	}

	// 供同包的监听器类调用私有方法
	static void saveAddress(MainActivity activity,BluetoothDevice device){
		activity.saveDeviceAddress(device);
	}

	static void startDownload(MainActivity activity,AppUpgrade appUpgrade){
		activity.downloadUpgrade(appUpgrade);
	}

	static void handleDisconnect(MainActivity activity,BluetoothDevice device){
		activity.onDeviceDisconnected(device);
	}

	static void promptUpgrade(MainActivity activity,boolean forcedUpdate){
		activity.showUpgradeDialog(forcedUpdate);
	}

	static void changePauseState(MainActivity activity,boolean flag){
		activity.setPauseState(flag);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed whenever the exit dialog is not showing; it reaches super only while
		// that dialog is visible.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){

			if(exitAlert==null||!exitAlert.isShowing()){
				if(!isExiting){
					showExitDialog(this);
				}
				return true;
			}

		}
		return super.dispatchKeyEvent(event);
	}


	private boolean isFirstStart=false;
	LoginView loginView=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MainActivity", "onCreate");
		// Created before initViews, because togglePanel and hidePanel use this instance.
		animationHelper=new AnimationHelper();

		isPauseAble=true;
		isFirstStart=true;
		vibratorController=VibratorController.getInstance();
		deviceManager=DeviceManager.getInstance(getApplicationContext());
		this.preferences=this.getSharedPreferences("config", MODE_PRIVATE);
		// bluetoothVersion ends up as "2.*" whichever value the feature check or the stored
		// preference gave, and that is the value written back below.
		this.bluetoothVersion=this.getPackageManager().
				hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)?"4.0":"2.*";
		bluetoothVersion=preferences.getString("useBlueVersion", this.bluetoothVersion);
		bluetoothVersion="2.*";
		// The same connection object goes to the listener, DeviceManager and VibratorController;
		// the listener is attached before the reconnect at the end of onCreate so that state
		// changes from that attempt reach this activity.
		this.connection=BluetoothManager.getConnection(this.getApplicationContext());
		connection.setConnectionListener(this.connectionListener);
		deviceManager.setConnection(connection);
		vibratorController.setConnection(connection);
		Editor e=preferences.edit();
		e.putString("useBlueVersion", bluetoothVersion);
		e.commit();
		defaultPreferences=PreferenceManager.getDefaultSharedPreferences(this);
		// requestFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_main);
		this.registerReceivers();

		// Each R.array.mode entry is read as "name,id"; the entry whose second field parses to 1
		// gives the model name, e.g. "Pulse, 1" sets "Pulse". If several match, the last one wins;
		// if none match, the name stays unset. A non-numeric id throws NumberFormatException, and
		// an entry without a comma throws ArrayIndexOutOfBoundsException.
		model=new Model();
		model.setId(1);
		modeEntries=getResources().getStringArray(R.array.mode);
		int len=modeEntries.length;
		for(int i=0;i<len;i++){
			if(1==Integer.parseInt(modeEntries[i].split(",")[1].trim())){
				model.setName(modeEntries[i].split(",")[0]);
			}
		}

		// Must follow the model setup, because initViews shows model.getName().
		initViews();
		vibratorController=VibratorController.getInstance();
		vibratorController.setActivity(this);

		// Reconnects only when a non-empty address was saved by saveDeviceAddress.
		String address=preferences.getString("b_address",null);
		if(address!=null&&!"".equals(address)){
			this.connection.connect(address);
		}

	}

	private void initViews(){
		titleView=findViewById(R.id.title_view);
		statusLabel=(TextView)findViewById(R.id.status_label);
		statusLabel.setText(R.string.not_connected);
		
		powerOffButton=(ImageView)findViewById(R.id.power_off_button);
		powerOffButton.setOnClickListener(this);
		ampText=(TextView)findViewById(R.id.device_state);
		String sAmp = String.format(getResources().getString(R.string.state_format), "");
		ampText.setText(sAmp);
		deviceAddressText=(TextView)findViewById(R.id.device_name);
		deviceAddressText.setText(ListUtils.toDisplayName(model.getName()));
		settingButton=findViewById(R.id.setting_button);
		settingButton.setOnClickListener(this);
		powerButton=(ImageView)findViewById(R.id.power_button);
		powerButton.setOnClickListener(this);
		seekValueText=(TextView)findViewById(R.id.seek_text);
		seekValueText.setText(String.valueOf(0));
		seekArc=(SeekArc)findViewById(R.id.seekArc);
		seekArc.setVibrateOnTouchListener(new VibrateTouchListener(this));
		seekArc.setOnSeekArcChangeListener(new SeekArcChangeListener(this));
		timerText=(TextView)findViewById(R.id.device_timer);
		temperatureValueText=(TextView)findViewById(R.id.device_temperature);
		// Placeholder reading shown until a temperature update replaces it.
		temperatureValueText.setText("113\u2109(45\u2103)");
		statusText=(TextView)findViewById(R.id.status_text);
		temperatureSeekBar=(TemperatureSeekBar)findViewById(R.id.temperature_seek_bar);
		temperatureSeekBar.setTemperatureOnTouchListener(new TemperatureTouchListener(this));
		// The bar runs from 0 to 25 steps; onClick turns the step into a target temperature.
		temperatureSeekBar.setMax(25);
		temperatureSeekBar.setOnProgressChanged(new TemperatureProgressListener(this));

		settingsPanel=(RelativeLayout)findViewById(R.id.settings_panel);
		bottomPanel=(LinearLayout)findViewById(R.id.bottom_panel);
		panelArrow=(ImageView)findViewById(R.id.panel_arrow);
		// Restores the saved pause flag. This must come after powerButton, the seek bars,
		// bottomPanel and panelArrow are found, since setPauseState touches all of them and saves
		// the flag again.
		isPauseAble=this.preferences.getBoolean("isPauseAble", true);
		if(isPauseAble){
			setPauseState(true);
		}else{
			setPauseState(false);
		}

		AnimationHelper.init(this);
		bottomPanel.setOnClickListener(new PanelClickListener(this));
		// Every direct child of the settings panel gets its own listener instance bound to this
		// activity.
		for(int i=0;i<settingsPanel.getChildCount();i++){
			settingsPanel.getChildAt(i).setOnClickListener(new PanelChildClickListener(this));
		}
		bottomPanel.startAnimation(AnimationHelper.createRotation(0.0f, 360.0f, 200)); 
		startButton=(Button)findViewById(R.id.start_button);
		startButton.setOnClickListener(new StartButtonListener(this));
		
	}


	/**
	 * getIntent keeps returning the launch intent on every resume, because onNewIntent does not
	 * replace it; this flag lets that intent open the user list only once.
	 */
	private boolean shouldOpenUserList=true;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("NET", "On new intent.");
		// Unlike onResume, this opens the user list on each new-message intent or mwhat of 1, with
		// no once-only flag.
		int mwhat=intent.getIntExtra("mwhat", 0);
		if("com.nordevia.vibrating.new_msg".equals(intent.getAction())||mwhat==1){
			startActivity(new Intent(this, UserListActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d("MainActivity", "onResume");
		connection.checkState(this);
		Intent i=getIntent();
		int mwhat=i.getIntExtra("mwhat", 0);
		// Opens the user list for a launch intent that carries the new-message action or mwhat
		// equal to 1, and only on the first resume.
		if(("com.nordevia.vibrating.new_msg".equals(i.getAction())||mwhat==1)&&shouldOpenUserList){
			startActivity(new Intent(this, UserListActivity.class));
			shouldOpenUserList=false;
		}
		connection.setTimeout(0L);
		MobclickAgent.onPageStart( "MainActivity" );
	    MobclickAgent.onResume(this);
		
	}

	/** 绑定服务并注册广播接收器 */
	private void registerReceivers(){
		// Binding happens here, before receivers are registered; onDestroy undoes both.
		this.bindService(serviceIntent, serviceConnection,BIND_AUTO_CREATE);
		// 注册状态改变广播接收器
		IntentFilter statusFilter = new IntentFilter();
		statusFilter.addAction("r_battery");
		statusFilter.addAction("r_device");
		statusFilter.addAction("con_success");//蓝牙与设备连接成功。
		statusFilter.addAction("r_product");
		statusFilter.addAction("dis_con");//断开与设备的连接
		statusFilter.addAction("r_vibrating");
		statusFilter.addAction("r_temperature");
		statusFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		statusFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		statusFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		statusFilter.addAction("ble_con_fail");//蓝牙与设备连接失败。
		statusFilter.addAction("g_app_upgrade");//尝试升级
		statusFilter.addAction("g_changedblueser");
		statusFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		statusFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		statusFilter.addAction("stop_connect");
		registerReceiver(statusReceiver, statusFilter);
		// 注册消息改变广播
		IntentFilter messageFilter = new IntentFilter();
		// A higher priority delivers ordered broadcasts to this receiver before lower-priority
		// receivers.
		messageFilter.setPriority(99);
		messageFilter.addAction("usr_register");
		messageFilter.addAction("com.nordevia.vibrating.fuction.ui.finish");
		registerReceiver(messageReceiver, messageFilter);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("MainActivity", "onStart");
		// Mode 11 is started only on the first onStart after onCreate, so returning from another
		// activity does not restart it.
		if(isFirstStart){
			vibratorController.startMode(11);
		}
		isFirstStart=false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DeviceState state=vibratorController.getState();
		// A device left in a non-zero mode is set to mode 0 before the manager is released and the
		// receivers are dropped.
		if(state!=null&&state.getMode()!=0){
			vibratorController.setMode(0);
		}
		deviceManager.release();
		unregisterReceiver(statusReceiver);
		unregisterReceiver(messageReceiver);
		stopService(new Intent(this, MediaPlayService.class));
		this.unbindService(this.serviceConnection);
		VibratorController.getInstance().stop();
		// netService is null if the service connection never delivered it, so shutdown is skipped
		// then.
		if(netService!=null)
			netService.shutdown();
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
			VibratorController.getInstance().stop();
			Log.i("TTT", "Bluetooth service stoped.");
		}
		connection.stop();
		stopService(new Intent(this,NetService.class));
		Log.d("MainActivity", "onDestroy");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( "MainActivity" ); 
	    MobclickAgent.onPause(this);
	}





	@Override
	public void onClick(View v) {
		// While the settings panel is open, a click anywhere only closes it and the button's own
		// action does not run.
		if(this.isPanelOpen){
			hidePanel();
			return;
		}

		switch(v.getId()){
		case R.id.power_off_button:
			Log.d("MainActivity", "powerOff toVibrate : "+vibrateMode);
			this.setPauseState(true);
			if(connection!=null){
				connection.stop();
				// The close packet is built by PacketBuilder and sent before disconnect is called.
				byte[] closePacket=PacketBuilder.buildClosePacket();
				BluetoothPacket packet=new BluetoothPacket();
				packet.data=closePacket;
				connection.send(packet);
				connection.disconnect(this);
			}
			Editor e=preferences.edit();
			e.putBoolean("isPauseAble", isPauseAble);
			e.commit();
			break;
		case R.id.power_button:
			// Ignored until a temperature reading exists and the connection reports connected.
			if(temperature==null||connection==null||!connection.isConnected()){
				break;
			}
			resumeTime=System.currentTimeMillis();			
			startTime=resumeTime;
			pauseTime=resumeTime;
			// isPauseAble true means the device is running: this branch disables the controls and
			// calls pause with a new target. Otherwise the controls are enabled again and resume
			// gets the recorded start temperature, the target and vibrateMode.
			if(isPauseAble){
				this.setPauseState(false);
				// Steps 5 to 25 become (step + 20) * 10, e.g. 5 -> 250 and 25 -> 450; step 0 gives
				// 0; steps 1 to 4 leave the previous target in place.
				int dxValue=(int)this.temperatureSeekBar.getCur();
				if(5<=dxValue){
					dxValue+=20;
					this.targetTemperature=dxValue*10;					
				}
				else if(0<=dxValue&&dxValue<1){
					this.targetTemperature=0.0f;
				}


				// The current reading is kept so that a later resume can start from it.
				startTemperature=temperature.getValue();

				vibratorController.pause((int)targetTemperature);
				Log.d("MainActivity", "vibrate pause toVibrate "+vibrateMode+",toTemperature "+targetTemperature);

			}else{
				this.setPauseState(true);

				vibratorController.resume(startTemperature,(int)targetTemperature, vibrateMode);
				Log.d("MainActivity", "000000vibrate restart toVibrate : "+vibrateMode+",toTemperature "+targetTemperature);
			}
			
			break;
		case R.id.setting_button:
			this.startActivity(new Intent(MainActivity.this,SettingActivity.class));
			break;
		default:
			break;
		}
	}


	/**
	 * Starting target, kept until the slider sits at step 0 or at step 5 or more when the power
	 * button is pressed.
	 */
	private float targetTemperature=350.0f;
	private int startTemperature=0;



	/**
	 * true shows the pause icon and enables the temperature bar, the arc, the bottom panel and the
	 * arrow; false shows the resume icon and disables them. The flag is saved each time so
	 * onCreate can restore it.
	 */
	private void setPauseState(boolean flag){
		this.isPauseAble=flag;

		if(isPauseAble){
			powerButton.setImageResource(R.drawable.pause_2);
		}else{
			powerButton.setImageResource(R.drawable.resume_icon2);
		}

		this.temperatureSeekBar.setEnabled(flag);
		this.seekArc.setEnabled(flag);
		this.bottomPanel.setEnabled(flag);
		this.panelArrow.setEnabled(flag);
		Editor e=preferences.edit();
		e.putBoolean("isPauseAble", isPauseAble);
		e.commit();
	}

	private AnimationHelper animationHelper;
	/**
	 * Does nothing when flag is false and the panel is closed. Otherwise it expands a closed panel
	 * or collapses an open one, passing handler and id to collapse, and then flips isPanelOpen.
	 */
	final void togglePanel(boolean flag,Handler handler,int id){
		if(flag||this.isPanelOpen){
			if(!isPanelOpen){
				settingsPanel.setBackgroundColor(getResources().getColor(R.color.setting_bg));
				this.animationHelper.expand(settingsPanel,300);
				this.panelArrow.startAnimation(AnimationHelper.createRotation(0, -270, 300));
			}else{
				settingsPanel.setBackgroundColor(Color.TRANSPARENT);
				this.animationHelper.collapse(settingsPanel, 300, handler,id);
				this.panelArrow.startAnimation(AnimationHelper.createRotation(-270, 0, 300));
			}
			this.isPanelOpen=this.isPanelOpen?false:true;
		}
	}

	/**
	 * Collapses whatever the current state, with no handler and id -1, and marks the panel closed.
	 */
	final void hidePanel(){
		settingsPanel.setBackgroundColor(Color.TRANSPARENT);
		this.animationHelper.collapse(settingsPanel, 300, null,-1);
		this.panelArrow.startAnimation(AnimationHelper.createRotation(-270, 0, 300));
		this.isPanelOpen=false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches that no child view consumed.
		if(isPanelOpen){
			hidePanel();
		}
		return super.onTouchEvent(event);
	}

	boolean isReady;










	/**
	 * Resets the state and status labels to their disconnected text and clears the device
	 * manager's data.
	 */
	private void onDeviceDisconnected(BluetoothDevice disDevice){
		//初始化一些参数
		String sAmp = String.format(getResources().getString(R.string.state_format), "");
		ampText.setText(sAmp );
		String strState = getResources().getString(R.string.not_connected);
		statusLabel.setText(strState);
		deviceManager.clear();
	}


	private AlertDialog stopDialog;
	ProgressDialog upgradeDialog;
	/**
	 * The dialog is built once and reused; it is shown only if not already visible, and a touch
	 * outside does not close it.
	 */
	final void showStopDialog(){
		if(stopDialog == null){

			String sg = getResources().getString(R.string.cuation_disConnect);
			String title = getResources().getString(R.string.setting_new_edition);
			String confirm = getResources().getString(R.string.confirm);
			String cancel = getResources().getString(R.string.exit_dialog_cancel);
			alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setMessage(sg);
			alertBuilder.setTitle(title);
			alertBuilder.setPositiveButton(confirm,new StopConfirmListener(this));
			alertBuilder.setNegativeButton(cancel,new StopCancelListener(this));
			stopDialog = alertBuilder.create();
			stopDialog.setCanceledOnTouchOutside(false);
		}
		if(!stopDialog.isShowing())
			stopDialog.show();

	}

	String[] modeEntries;



	private void downloadUpgrade(AppUpgrade appUpgrade){
		// Needs netService to be bound; a null netService throws NullPointerException here.
		FileService fileService=netService.getFileService();
		//进度条。
		upgradeProgressDialog = new ProgressDialog(this);
		upgradeProgressDialog.setTitle(R.string.downloading);
		upgradeProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The progress dialog is shown before the download starts; UpgradeDownloadCallback
		// receives this activity.
		upgradeProgressDialog.show();

		FileEntity fileEntity=new FileEntity();
		fileEntity.setHttpUrl(appUpgrade.getUrl());
		String fileName=FileUtil.getFileName(appUpgrade.getUrl());
		fileEntity.setFileName(fileName);
		// The file is saved in the app folder under the name that FileUtil takes from the URL.
		fileEntity.setFilePath(FileUtil.getAppFolderPath()+fileName);
		fileService.downFile(fileEntity, new UpgradeDownloadCallback(this));

	}

	private void showUpgradeDialog(boolean forcedUpdate){
		// Closes the dialog held in upgradeDialog if it is still visible before a new prompt is
		// built.
		if(this.upgradeDialog != null && this.upgradeDialog.isShowing()){
			Log.d("TAG", "-upGradeDialog.dismiss()-----------");
			this.upgradeDialog.dismiss();
		}

		String title = getResources().getString(R.string.setting_new_edition);
		String confirm = getResources().getString(R.string.confirm);
		// The forced flag picks the message text only; either way the dialog has just one confirm
		// button, and a touch outside does not close it.
		String sg=forcedUpdate?getResources().getString(R.string.cmpl_update):
			getResources().getString(R.string.surport_update);
		alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setMessage(sg);
		alertBuilder.setTitle(title);
		alertBuilder.setPositiveButton(confirm,new UpgradeDialogListener(this));
		AlertDialog upgradeAlert = alertBuilder.create();
		upgradeAlert.setCanceledOnTouchOutside(false);
		upgradeAlert.show();

	}


	/**
	 * Holds id 1 and the name picked in onCreate, shown in deviceAddressText.
	 */
	private Model model;
	/**
	 * Stays null until a reading is assigned; onClick ignores the power button until then.
	 */
	Temperature temperature;
	VibratorController vibratorController;



}
