/*
 * Callback contract for received SIP invites and responses; each abstract adapter stubs one method
 * as a no-op, so implementers override only the other.
 */
package com.galnovex.sns.im.core.manager.voip;

import com.galnovex.uap.sns.protocol.packet.sip.SIPServerInfo;

public interface SipCallBack {
	public void recInvite(String ext, SIPServerInfo server);

	public void recResponse(String ext, int code, String error, SIPServerInfo server);

	public abstract static class InviteCallBack implements SipCallBack {
		@Override
		public void recResponse(String ext, int code, String error, SIPServerInfo server) {
		};
	}

	public abstract static class ResponseCallBack implements SipCallBack {
		@Override
		public void recInvite(String ext, SIPServerInfo server) {
		};
	}

}
