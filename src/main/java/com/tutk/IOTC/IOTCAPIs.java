/*
 * Exposes a native connection and device-search library to Java as static native methods, plus a
 * few Java helpers built on them. The `init` method runs the native IOTC and AV initialisation
 * once, creates two log files on external storage and points both native layers' logging at them.
 * It then builds the shared `version` string from the native version numbers. `isLibLoaded` and
 * `version` are the static state these helpers share; `startLanScan` runs a background polling
 * loop over the device-search calls, and `verN2Str` turns a packed version number into dotted
 * text.
 */
package com.tutk.IOTC;

import android.goscam.dbg.dbg;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

public class IOTCAPIs implements IOTCConstants {
	public enum IOTCSessionMode {
		IOTC_NON_SECURE_MODE, IOTC_SECURE_MODE, IOTC_ARBITRARY_MODE;
	}

	/**
	 * Empty until `init` runs; `init` sets it to "iotc: a.b.c.d" and appends ";av: a.b.c.d" only
	 * when IOTC initialisation returns 0.
	 */
	public static String version = "";
	/**
	 * Becomes true only after `IOTC_Initialize2` returns 0, which lets later `init` calls return
	 * at once.
	 */
	private static AtomicBoolean isLibLoaded = new AtomicBoolean(false);

	/**
	 * Only prints the code it receives to standard output and changes no state.
	 */
	public void loginInfoCB(int nLogInfo) {
		System.out.println("[parent] LoginInfo Callback, nLogInfo=" + nLogInfo);
	}

	public void sessionStatusCB(int nSID, int nErrCode) {
		System.out.println("[parent] SessionStatus Callback, nSID=" + nSID + ", nErrCode=" + nErrCode);
	}

	public static native void IOTC_TCPRelayOnly_TurnOn();

	public static native int IOTC_DeInitialize();

	public static native void IOTC_Setup_ErrorUpload(int on_off);

	public static native void IOTC_Setup_P2PConnection_Timeout(int timeout);

	public static native void IOTC_Setup_LANConnection_Timeout(int timeout);

	public static native void IOTC_Setup_DetectNetwork_Timeout(int timeout);

	public static native void IOTC_Setup_Session_Alive_Timeout(int timeout);

	public static native int IOTC_Get_Nat_Type();

	public static native int IOTC_Session_Check(int nSID, St_SInfo SInfo);

	public static native int IOTC_Listen2(int nTimeout_ms, String target_uid, int nUDPport);

	public static native int IOTC_Listen(int nTimeout_ms);

	public static native void IOTC_Listen_Exit();

	public static native int IOTC_Get_Login_Info(int[] nLogInfo);

	public static native int IOTC_Connect_Stop_BySID(int nSID);

	public static native void IOTC_Connect_Stop();

	public static native int IOTC_Session_Check_Ex(int nSID, St_SInfoEx sInfo);

	public static native int IOTC_Connect_ByUID_Parallel(String UID, int nSID);

	public static native void IOTC_Get_Login_Info_ByCallBackFn(Object callback);

	public static native void IOTC_ConnModeChange_CallBack(Object callback);

	public static native int IOTC_Session_Check_ByCallBackFn(int nSID, Object callback);

	public static native int IOTC_Initialize(int nUDPport, String ucUDPServerIP1, String ucUDPServerIP2, String ucUDPServerIP3, String ucUDPServerIP4);

	public static native int IOTC_Initialize2(int nUDPport);

	public static native int IOTC_ReInitSocket(int nUDPport);

	public static native void IOTC_Session_Close(int nSID);

	public static native int IOTC_Session_Get_Free_Channel(int nSID);

	public static native int IOTC_Session_Channel_OFF(int nSID, int nAVChannelID);

	public static native int IOTC_Session_Channel_ON(int nSID, int nAVChannelID);

	public static native int IOTC_Session_Write_Reliable(int nSID, byte[] c, int nSizeToWrite, int nTimeout_ms, int nAVChannelID);

	public static native int IOTC_Session_Write_Reliable_Abort(int nSID, int nAVChannelID);

	public static native int IOTC_Session_Write(int nSID, byte[] c, int nSizeToWrite, int nAVChannelID);

	public static native int IOTC_Session_Read(int nSID, byte[] c, int nSizeToRead, int nTimeout_ms, int nAVChannelID);

	public static native int IOTC_Session_Read_Check_Lost(int nSID, byte[] c, int nSizeToRead, int nTimeout_ms, int[] nPackLostCount, int[] nIncompleteFrmCount, int nAVChannelID);

	public static native st_LanSearchInfo[] IOTC_Lan_Search(int[] nArraySize, int timeout_ms);

	public static native st_LanSearchInfo2[] IOTC_Lan_Search2(int[] nArraySize, int timeout_ms);

	public static native st_LanSearchInfo2[] IOTC_Lan_Search2_Ex(int[] nArraySize, int timeout_ms, int nHwVersion);

	public static native int IOTC_Search_Device_Start(int timeout_ms, int nHwVersion);

	public static native void IOTC_Set_Device_Name(String nDeviceName);

	public static native st_SearchDeviceInfo[] IOTC_Search_Device_Result(int[] nArraySize, int nEnableInvalidFilter);

	public static native int IOTC_Search_Device_Stop();

	public static native int IOTC_Get_SessionID();

	public static native int IOTC_Connect_ByUID(String UID);

	public static native int IOTC_Connect_ByUID2(String UID, String pwd, int nSID);

	public static native int IOTC_Device_Login(String view_acc, String view_pwd1, String view_pwd2);

	public static native int IOTC_WakeUp_WakeDevice(String view_acc);

	public static native void IOTC_Set_Max_Session_Number(int nMaxSession);

	public static native void IOTC_Set_Log_Path(String path, int max_size);

	public static native int IOTC_Set_Partial_Encryption(int nSID, int mode);

	public static native int IOTC_Setup_Device_Search_VirtualPort(int nVpNum);

	public static native int IOTC_IsDeviceSecureMode(int nSID);

	public static native void IOTC_Get_Version(int[] iotcVers);

	/**
	 * Both `synchronized` and the early return are needed so the native initialisation runs at
	 * most until its first success; after a failure the flag stays false and the next call tries
	 * again.
	 */
	public static synchronized boolean init() {
		if (isLibLoaded.get()) {
			return true;
		}

		try {
			dbg.d("IOTC_Initialize2");
			int ret = IOTC_Initialize2(0);

			{
				// Both log files are created up front; one that can't be created costs only its log.
				String IOTCLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tutk-iotc-logs.log";
				String AVLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tutk-av-logs.log";
				File f1 = new File(IOTCLogPath);
				File f2 = new File(AVLogPath);
				try {
					if (false == f1.exists()) {
						f1.createNewFile();
					}
					if (false == f2.exists()) {
						f2.createNewFile();
					}
				} catch (IOException e) {
					Log.d("exception", e.getMessage());
				}

				// 打开IOTC和AV的log输出。
				AVAPIs.AV_Set_Log_Path(AVLogPath, 10 * 1024 * 1024);
				// Both log limits are 10 * 1024 * 1024 = 10,485,760 bytes, and both paths are set
				// before `ret` is checked, so logging is configured even when initialisation
				// failed.
				IOTC_Set_Log_Path(IOTCLogPath, 10 * 1024 * 1024);

				// Filled in on both branches, so a failed `init` still leaves the IOTC version in
				// `version`.
				version = "iotc: " + IOTC_Get_VersionStr();
			}

			if (ret != 0) {
				dbg.e("IOTC_Initialize2 failed...!! ret=" + ret);
				// The flag is already false here, so this keeps it false and `init` returns false.
				isLibLoaded.compareAndSet(true, false);
			} else {
				int t = 60;
				// The result of `avInitialize` is only logged; success of `init` depends on
				// `IOTC_Initialize2` alone.
				dbg.d("AVAPIs.avInitialize(max=" + t + "): ret=" + AVAPIs.avInitialize(t));
				ret = AVAPIs.avGetAVApiVer();
				version += ";av: " + verN2Str(ret);

				// Setting the flag last means it is true only after the AV version has also been
				// read.
				isLibLoaded.compareAndSet(false, true);
			}

			dbg.d("version=" + version);
			dbg.i("verion: " + version, "ret=" + ret);
		} catch (Exception e) {
			// Any `Exception` from the steps above leaves the flag false, so `init` reports
			// failure.
			isLibLoaded.compareAndSet(true, false);
			Log.d("exception", e.getMessage());
		}

		return isLibLoaded.get();
	}

	/**
	 * Starts a thread and returns no handle to it; the thread ends only when the native result
	 * count goes negative.
	 */
	public static void startLanScan() {
		// start the lan search
		new Thread(new Runnable() {

			@Override
			public void run() {
				int[] arraysize = new int[1];

				// Start searching for devices.
				int error = IOTCAPIs.IOTC_Search_Device_Start(60 * 1000, 100);
				dbg.w("IOTC_Search_Device_Start: " + error);
				while (true) {
					// The native call writes the result count into `arraysize[0]`: a negative
					// count ends the loop, and zero polls again at once without the one-second
					// sleep.
					st_SearchDeviceInfo[] sls = IOTC_Search_Device_Result(arraysize, 0);
					if (arraysize[0] < 0) {
						break;
					}
					if (arraysize[0] == 0) {
						continue;
					}
					dbg.w("st_SearchDeviceInfo  === " + arraysize[0]);
					for (int i = 0; i < arraysize[0]; i++) {
						try {
							// Each UID and IP array is decoded as UTF-8 over its full length, so
							// any trailing padding bytes stay in the logged text.
							dbg.w("UID[" + i + "]=" + new String(sls[i].UID, 0, sls[i].UID.length, "utf-8"));
							dbg.w("IP[" + i + "]=" + new String(sls[i].IP, 0, sls[i].IP.length, "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							dbg.e(e);
						}
						dbg.w("Port " + i + " = " + sls[i].port);
						dbg.w("****************************");
					}

					try {
						// Waits one second after each non-empty result; an interruption is only
						// logged and polling goes on.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						dbg.e(e);
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * The native call fills the one-element array with the packed version number, which `verN2Str`
	 * formats.
	 */
	public static String IOTC_Get_VersionStr() {
		int[] iotcVers = new int[1];
		IOTCAPIs.IOTC_Get_Version(iotcVers);
		String s = verN2Str(iotcVers[0]);
		dbg.w("IOTC_Get_Version: " +s, "iotcVers[0]="+iotcVers[0]);
		return s;
	}

	public static String verN2Str(long ver) {
		long a = (ver >> 24) & 0xff;
		long b = (ver >> 16) & 0xff;
		long c = (ver >> 8) & 0xff;
		long d = (ver >> 0) & 0xff;
		return String.format("%d.%d.%d.%d", a, b, c, d);
	}
}
