/*
 * Measures how many bytes the app's own process sends and receives around one packet exchange,
 * using TrafficStats counters for its uid, and logs the result. startTraffic snapshots the
 * counters and the time and opens a window; endTraffic reads them again, logs the differences with
 * the packet's class and opcode, and closes the window. recoredPacketReceive logs a given received
 * size without a window. All of this runs only when the IS_TRAFFIC_ON preference was true when the
 * single shared instance was built.
 */
package com.galnovex.sns.im.analytics;

import android.net.TrafficStats;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.uap.sns.protocol.OpcodeMapper;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;

public class YYIMTrafficManage {
	private long startTrafficTime;
	private long endTrafficTime;
	private long reBytes;
	private long seBytes;
	/**
	 * Counter snapshots from startTraffic; endTraffic subtracts them, e.g. a base of 1000 and an
	 * end of 1500 gives 500 bytes received.
	 */
	private long baseRecTraffic;
	private long baseSenTraffic;
	private long endRecTraffic;
	private long endSenTraffic;
	private int uid;
	private static YYIMTrafficManage instance = new YYIMTrafficManage();
	volatile boolean isCurTrafficStart = false;
	/**
	 * Read once in the constructor, so changing the preference later does not affect this
	 * instance.
	 */
	private boolean isTrafficOn;
	
	private YYIMTrafficManage() {
		isTrafficOn=YYIMPreferenceConfig.getInstance().getBoolean("IS_TRAFFIC_ON",false);
	}
	
	public static synchronized YYIMTrafficManage getInstance() {
		return instance;
	}
	

	private void reSet(){
		reBytes = 0;
		seBytes = 0;
		baseRecTraffic = 0;
		endRecTraffic = 0;
		baseSenTraffic=0;
		endSenTraffic= 0;
		startTrafficTime = 0;
		endTrafficTime = 0;
		 isCurTrafficStart = false;
	}
	
	private void getProcessUid() {
		uid = android.os.Process.myUid();
	}
	
	private boolean isAllowedTraffic(){
		return isTrafficOn &&isCurTrafficStart;
	}
	
	public void startTraffic() {
		if (isTrafficOn) {
			synchronized (instance) {
				reSet();
				getProcessUid();
				startTrafficTime=System.currentTimeMillis();
				baseRecTraffic = TrafficStats.getUidRxBytes(uid);
				baseSenTraffic=TrafficStats.getUidTxBytes(uid);
				// Set last, so endTraffic measures only after the uid and base values are in
				// place.
				isCurTrafficStart=true;
			}
		}
	}

	public void endTraffic(JumpPacket packet) {
		if (isAllowedTraffic()) {
			synchronized (instance) {
				endRecTraffic = TrafficStats.getUidRxBytes(uid);
				endSenTraffic = TrafficStats.getUidTxBytes(uid);
				endTrafficTime = System.currentTimeMillis();
				long reTime = endTrafficTime - startTrafficTime;
				reBytes = endRecTraffic - baseRecTraffic;
				seBytes = endSenTraffic - baseSenTraffic;
				YYIMLogger.v(YYIMTrafficManage.class.getName(),
						"[" + packet.getClass().getSimpleName() + "]["
								+ OpcodeMapper.getOpCodeByPacket(packet) + "]["
								+ seBytes + "] bytes send [" + endSenTraffic
								+ "]; [" + reBytes + "] bytes received in ["
								+ reTime + "] ms [" + endRecTraffic + "]");
				// Closes the window; further endTraffic calls log nothing until the next
				// startTraffic.
				isCurTrafficStart = false;
			}
		}
	}

	public void recoredPacketReceive(JumpPacket packet, int packsize) {
		if (isAllowedTraffic()) {
			YYIMLogger.v(YYIMTrafficManage.class.getName(),
					"[" + packet.getClass().getSimpleName() + "]["
							+ OpcodeMapper.getOpCodeByPacket(packet) + "][0]"
							+ " bytes send ["
							+ TrafficStats.getUidTxBytes(android.os.Process.myUid()) + "]; ["
							+ packsize + "] bytes received in [0] ms ["
							+ TrafficStats.getUidRxBytes(android.os.Process.myUid()) + "]");
		}
	}
}
