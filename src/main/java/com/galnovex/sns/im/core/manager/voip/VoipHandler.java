/*
 * Forwards SIP invite and response packets from the connection to callbacks registered through the
 * static add methods. monitor() attaches one listener whose filter accepts either packet type. For
 * each packet, the listener looks up the current callback for that kind, so callbacks registered
 * after monitor() still take effect.
 */
package com.galnovex.sns.im.core.manager.voip;

import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPInvitePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPResponsePacket;

import java.util.HashMap;
import java.util.Map;

import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpPacketFilter;
import org.jump.filter.JumpReplyFilter;
import org.jump.filter.OrJumpFilter;

public class VoipHandler extends PacketHandler {
	
	/**
	 * Static, so it is shared by every handler; each add call overwrites the single callback
	 * stored under its key.
	 */
	private static Map<String, SipCallBack> sipCollection = new HashMap<String, SipCallBack>();
	public static void addSipInviteCallBack(SipCallBack sipCallBack){
		sipCollection.put("RECEIVE_SIP_INVITE",sipCallBack);
	}
	public static void addSipResponseCallBack(SipCallBack sipCallBack) {
		sipCollection.put("RECEIVE_SIP_RESPONSE",sipCallBack);
	}
	
	private class SIPListener implements PacketListener {
		@Override
	    public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
	    	// A packet whose type has no registered callback is dropped without error.
	    	if(packet instanceof SIPInvitePacket){
	    		SipCallBack callBack = sipCollection.get("RECEIVE_SIP_INVITE");
	    		if(callBack != null){
	    			callBack.recInvite(((SIPInvitePacket) packet).getFrom(), ((SIPInvitePacket) packet).getServer());
	    		}
	    	}else if(packet instanceof SIPResponsePacket){
	    		SIPResponsePacket sipResponsePacket = (SIPResponsePacket) packet;
	    		SipCallBack callBack = sipCollection.get("RECEIVE_SIP_RESPONSE");
	    		if(callBack != null){
	    			callBack.recResponse(sipResponsePacket.getFrom(), sipResponsePacket.getCode(), sipResponsePacket.getError(), sipResponsePacket.getServer());
	    		}
	    	}
	    }
	}

	private final SIPListener sipListener = new SIPListener();
	
	@Override
	public void monitor() {
		JumpPacketFilter responseFilter = new JumpReplyFilter(SIPResponsePacket.class);
		// The or-filter lets one listener receive both packet types, and processPacket tells them
		// apart with instanceof.
		JumpPacketFilter jumpPacketFilter = new OrJumpFilter(responseFilter,new JumpReplyFilter(SIPInvitePacket.class));
		this.getConnect().addPacketListener(this.sipListener, jumpPacketFilter);
	}

	@Override
	public void cancelMonitor() {
		
	}

}
