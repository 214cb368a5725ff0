/*
 * Runs as a started service that scans for iBeacon-layout packets. Whenever it hears a beacon
 * whose first identifier equals ReveiveUUID, it briefly advertises its own beacon, and that
 * beacon's third identifier is a code taken from sPasswordTable for the current minute.
 * onStartCommand checks transmission support, turns Bluetooth on and binds the AltBeacon
 * BeaconManager; the library then calls onBeaconServiceConnect, which registers the notifiers,
 * sets 500 ms scan periods and starts ranging and monitoring. Each match runs checkPrerequisites,
 * computes nowIndex, advertises, and posts a notification on success or failure. onDestroy stops
 * both regions and unbinds.
 */
package com.wellatec.ihome.mobile.release;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

import tool.FnToolString;

public class BootService extends Service implements BeaconConsumer
{
	/**
	 * AltBeacon layout: bytes 2-3 must be 0215, bytes 4-19, 20-21 and 22-23 become identifiers 1,
	 * 2 and 3, and byte 24 is the power field; the same string is used for scanning and for
	 * transmitting.
	 */
	private final String IBEACON_FORMAT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";//ibeacon even pack
	//全小寫+"-"
	private String ReveiveUUID = "54574942-4d00-2017-0119-000000000006";//裝置廣播的UUID
	//****************************************************************************遠端
    private String SendUUID    = "54574942-0001-2016-1001-010107010009";
	//****************************************************************************本地
	//以逗號分隔的十六進位值；每分鐘取相鄰兩個值組成代碼
	private String sPasswordTable="PASSWORD_TABLE_PLACEHOLDER";
	/**
	 * Replaced with a new transmitter on every matching ranging result.
	 */
	private BeaconTransmitter beaconTransmitter ;
	/**
	 * All identifiers are null, so this region matches every beacon; filtering by UUID happens
	 * inside the range notifier, and onDestroy stops ranging with this same object.
	 */
	private Region region = new Region("myRangingUniqueId", null, null, null);
	private Region region_1 = new Region("myMonitoringUniqueId", null, null, null);
	private BeaconManager iBeaconManager ;
	/**
	 * Minute slot shared with the advertise callbacks; if date parsing throws, it keeps its
	 * previous value, starting at 0.
	 */
	private long nowIndex=0;
	/**
	 * Set to 1 only by support codes 0 and 5 and never reset, so it gates the BeaconManager setup
	 * below.
	 */
	private int canSend=0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Codes 1 to 4 switch Bluetooth off and stop the service; any other code skips both
		// branches with canSend unchanged.
		switch  (BeaconTransmitter.checkTransmissionSupported(this))
		{
			case 0 :
				Log.e("SUPPORTED", "SUPPORTED");
				canSend = 1;
				break;
			case 1 :
			case 2 :
			case 3 :
			case 4 :
				Log.e("偵測到不支援BLE",""+BeaconTransmitter.checkTransmissionSupported(this));
				try
				{
					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					// A null adapter throws here, and the catch still stops the service.
					if (mBluetoothAdapter.isEnabled())
					{
						Log.e("", "關閉藍芽");
						mBluetoothAdapter.disable();
					}
				    this.stopSelf();
					break;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					this.stopSelf();
					break;
				}
			case 5 :
				// Code 5 proceeds only while the adapter is off; an adapter that is already
				// enabled stops the service instead.
				BluetoothAdapter bluetoothIsEnableOrNot = BluetoothAdapter.getDefaultAdapter();
				//藍芽狀況OK，可以發送ibeacon封包
				if(!bluetoothIsEnableOrNot.isEnabled()) {
					canSend = 1;
					break;
				}
				else {
					this.stopSelf();
					break;
				}
		}
		// Bluetooth is enabled before binding, because scanning and advertising both need the
		// adapter on.
		if(canSend==1)
		{
			BluetoothAdapter bluetoothIsEnableOrNot = BluetoothAdapter.getDefaultAdapter();
			//藍芽狀況OK且沒開，，可以發送ibeacon封包
			if(!bluetoothIsEnableOrNot.isEnabled()) bluetoothIsEnableOrNot.enable();
			// Setup BeaconManager to detect beacons.
			iBeaconManager = BeaconManager.getInstanceForApplication(this);
			// Without this parser the manager would not decode the iBeacon layout, and the range
			// notifier would not see these packets.
			iBeaconManager.getBeaconParsers().add(
					new BeaconParser().setBeaconLayout(IBEACON_FORMAT));
			// Binding is what makes the library call onBeaconServiceConnect later; the isBound
			// check avoids binding twice on a repeated start.
			if(!iBeaconManager.isBound(this)) {
				iBeaconManager.bind(this);
			}
			BeaconManager.setAndroidLScanningDisabled(true);
			// Kept only for its constructor's effect; the reference is dropped.
			BackgroundPowerSaver backgroundPowerSaver = new BackgroundPowerSaver(this);
		 }
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onBeaconServiceConnect() {
		// Local alias of the field; it points to the same manager.
		BeaconManager iBeaconManager_1 = iBeaconManager;
		iBeaconManager_1.addRangeNotifier(new RangeNotifier() {
			@Override
			public void didRangeBeaconsInRegion(Collection<Beacon> iBeacons, Region region) {
				//When the scanning service is successfully establish, it will enter.
				Log.e("掃描進行中","掃描進行中");
				// Called once per scan cycle, about every 500 ms given the periods set below, so a
				// beacon that stays in range triggers a fresh advertisement each cycle.
				if (iBeacons.size() > 0) {
					for (Beacon iBeacon: iBeacons)
					{
						Log.e("搜尋到beacon UUID",iBeacon.getId1().toString());
						Log.e("搜尋到beacon MAJOR",iBeacon.getId2().toString());
						Log.e("搜尋到beacon MINOR",iBeacon.getId3().toString());
						// Plain string equality, so the UUID field must be lowercase with hyphens
						// to match the library's toString form.
						if(iBeacon.getId1().toString().equals(ReveiveUUID))
						{
							// Any failed check stops the whole service rather than skipping this
							// beacon.
							if(checkPrerequisites())
							{
								try {
									CharSequence now = DateFormat.format("yyyy-MM-dd@kk:mm:ss", Calendar.getInstance().getTime());
									// Slot = ((day of month - 1) % 5) * 1440 + hour * 60 + minute,
									// so days repeat in a five-day cycle; for example, the 7th at
									// 13:05 gives 1*1440 + 780 + 5 = 2225. The entries at slot and
									// slot+1 are joined and converted into the third identifier,
									// so the table needs entries up to index 7200.
									nowIndex = (Integer.parseInt( now.toString().split("@")[0].split("-")[2]) - 1)%5*1440
											+ (Integer.parseInt(now.toString().split("@")[1].split(":")[0])*60)
											+ Integer.parseInt(now.toString().split("@")[1].split(":")[1]);
								} catch (Exception e) {
									e.printStackTrace();
								}
								//發射beacon
								Beacon beacon = new Beacon.Builder()
										.setId1(SendUUID)
										.setId2("87")
										.setId3(String.valueOf
												(
														FnToolString.FnStringHexToInteger
														(
																sPasswordTable.split(",")[(int) nowIndex].concat(sPasswordTable.split(",")[(int) nowIndex+1])
														)
												)
										)
										.setManufacturer(0x004C)
										.setTxPower(-56)
										.setDataFields(Arrays.asList(new Long[] {0l}))
										.build();

								beaconTransmitter = new BeaconTransmitter(getApplicationContext(),
										new BeaconParser().setBeaconLayout(IBEACON_FORMAT));
								// The advertisement runs under the new transmitter, and its
								// callbacks reuse nowIndex as it stands when they fire.
								beaconTransmitter.startAdvertising(beacon, new AdvertiseCallback() {
									@Override
									public void onStartFailure(int errorCode) {
										Log.e("背景發射失敗", "背景發射失敗" + errorCode);
										sendNotification(
												"Error Beacon 訊號發射失敗!"
														+
														FnToolString.FnStringHexToInteger
																(
																		sPasswordTable.split(",")[(int) nowIndex].concat(sPasswordTable.split(",")[(int) nowIndex+1])
																));
										// Stops the failed transmitter so it does not stay
										// registered.
										beaconTransmitter.stopAdvertising();
									}

									@Override
									public void onStartSuccess(AdvertiseSettings settingsInEffect) {
										Log.i("背景發射成功", "背景發射成功.");
										sendNotification(
												BeaconTransmitter.checkTransmissionSupported(BootService.this)
														+
														"Beacon 訊號發射成功!"
														+
														FnToolString.FnStringHexToInteger
																(
																		sPasswordTable.split(",")[(int) nowIndex].concat(sPasswordTable.split(",")[(int) nowIndex+1])
																));
										// A final local copy means the delayed task stops this
										// transmitter even if a later match reassigns the field
										// first.
										final BeaconTransmitter transmitter = beaconTransmitter;
										new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
											public void run() {
												transmitter.stopAdvertising();
											}
										}, 500);
									}
								});
							} else {
								// The service stops from inside the ranging callback, and
								// onDestroy then unbinds the manager.
								BootService.this.stopSelf();
								//協助這邊不要回傳，斷線
							}
						}
					}
				}
			}

		});
		// Scan and between-scan periods of 500 ms are set for both modes; they take effect only
		// after updateScanPeriods.
		iBeaconManager.setBackgroundScanPeriod(500);
		iBeaconManager.setBackgroundBetweenScanPeriod(500);
		iBeaconManager.setForegroundBetweenScanPeriod(500);
		iBeaconManager.setForegroundScanPeriod(500);
		try {
			iBeaconManager.updateScanPeriods();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		BeaconManager iBeaconManager_2 = iBeaconManager;
		// The monitor callbacks only log region entry, exit and state changes.
		iBeaconManager_2.addMonitorNotifier(new MonitorNotifier() {
			@Override
			public void didEnterRegion(Region region) {
				Log.i("MonitoringActivity", "I aaa just saw an beacon for the first time!");
			}

			@Override
			public void didExitRegion(Region region) {
				Log.i("MonitoringActivity", "I aaa no longer see an beacon");
			}

			@Override
			public void didDetermineStateForRegion(int state, Region region) {
				Log.i("MonitoringActivity", "I aaa have just switched from seeing/not seeing beacons: "+state);
			}
		});
		try {
			// Ranging and monitoring start last, after both notifiers are registered, so no
			// callbacks are missed.
			iBeaconManager.startRangingBeaconsInRegion(region);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		try {
			iBeaconManager.startMonitoringBeaconsInRegion(region_1);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Every notification uses id 1, so each new message replaces the previous one instead of
	 * stacking.
	 */
	private void sendNotification(String msg) {
		NotificationCompat.Builder
				builder = new NotificationCompat.Builder(this)
				.setContentTitle("Beacon Reference Application")
				.setContentText(msg)
				.setSmallIcon(R.drawable.ic_launcher);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntent(new Intent(this, BootService.class));
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		NotificationManager notificationManager =
				(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1, builder.build());
	}
	/**
	 * Checks run in order: API level 18 or above, the BLE system feature, then adapter enabled,
	 * and each failure shows a toast and logs.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean checkPrerequisites() {

		if( Build.VERSION.SDK_INT <  Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			Toast.makeText( this,
					"設備不支援Bluetooth LE。", Toast.LENGTH_LONG).show();
			Log.e("設備不支援Bluetooth LE。","設備不支援Bluetooth LE。");
			return false;
		}
	    else if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
		 {
			Toast.makeText( this,
					"設備不支援Bluetooth LE 傳輸。", Toast.LENGTH_LONG).show();
	        Log.e("設備不支援Bluetooth LE 傳輸。","設備不支援Bluetooth LE 傳輸。");
	        return false;
		 }
	    else if (!((BluetoothManager)getApplicationContext()
	        .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled())
		 {
	    	Toast.makeText( this,
					"藍芽尚未開啟，請開啟後重啟APP。", Toast.LENGTH_LONG).show();
	    	Log.e("藍芽尚未開啟，請開啟後重啟APP。","藍芽尚未開啟，請開啟後重啟APP。");
	        // Bluetooth is not enabled.
	        return false;
		 }

	    // Check that an advertiser can be obtained. Cannot proceed without it.
		try
		 {
            ((BluetoothManager)getApplicationContext()
				.getSystemService(Context.BLUETOOTH_SERVICE))
				.getAdapter().getBluetoothLeAdvertiser();
            // Returns true whenever getBluetoothLeAdvertiser does not throw, whatever value it
            // returns.
            return true;
        }
	 catch (Exception e)
	 {
		 Toast.makeText( this,
				 "設備不支援Bluetooth LE 傳輸。", Toast.LENGTH_LONG).show();
		 Log.e("設備不支援Bluetooth LE 傳輸。","設備不支援Bluetooth LE 傳輸。");
		return false;
        }
		}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleanup runs only when onStartCommand created and bound the manager.
		if(iBeaconManager!=null) {
			if(iBeaconManager.isBound(this)) {
				try {
	                // If stopping ranging throws, monitoring is not stopped and unbind is skipped.
	                iBeaconManager.stopRangingBeaconsInRegion(region);
	                iBeaconManager.stopMonitoringBeaconsInRegion(region_1);
					iBeaconManager.unbind(this);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}


	}

}
