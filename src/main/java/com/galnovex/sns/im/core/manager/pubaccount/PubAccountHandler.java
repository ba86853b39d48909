/*
 * Keeps the local public-account table in step with the public-account item replies that arrive
 * from the server. monitor registers one listener for these replies. The first reply that listener
 * sees is treated as the full list: it is stored, and any stored account it no longer contains is
 * deleted together with its chat. Every later reply only adds or updates the accounts it carries,
 * and cancelMonitor removes the listener.
 */
package com.galnovex.sns.im.core.manager.pubaccount;

import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.PubaccountItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;

/**
 * 公众号监听回调
 * 
 */
public class PubAccountHandler extends PacketHandler {

	private final PubAccountListener pubAccountListener = new PubAccountListener();
	
	@Override
	public void monitor() {
		getConnect().addPacketListener(pubAccountListener,
				new JumpReplyFilter(PubaccountItemsResultPacket.class));
	}

	@Override
	public void cancelMonitor() {
		getConnect().removePacketListener(pubAccountListener);
	}
	
	/**
	 * Full sync: each stored account id is marked for deletion unless an incoming item's bare id
	 * matches it. If the reply has no items, addList stays empty, so every stored account and its
	 * chat are deleted.
	 */
	private void processPubAccountListPacket(PubaccountItemsResultPacket resultPacket){
		List<YYPubAccount> addList = new ArrayList<YYPubAccount>();
		List<String> delList = new ArrayList<String>();
		if(resultPacket.getItems() != null){
			for(PubaccountItem item : resultPacket.getItems()){
				addList.add(new YYPubAccount(item));
			}
		}
		List<YYPubAccount> list = YYIMChatDBUtil.queryPubAccounts();
		for(YYPubAccount account : list){
			delList.add(account.getAccountId());
		}
		for(YYPubAccount account : addList){
			delList.remove(JUMPHelper.getBareId(account.getAccountId()));
		}
		if(addList.size() > 0){
			YYIMChatDBUtil.bulkUpdatePubAccounts(addList);
		}
		if(delList.size() > 0){
			for(String id : delList){
				YYIMChatDBUtil.deletePubAccount(id);
				YYIMChatDBUtil.deleteChat(id);
			}
		}
	}

	/**
	 * Incremental add: items whose jid fails isPubAccountJid are dropped, and nothing is written
	 * when none pass.
	 */
	private void processPubAccountAddPacket(PubaccountItemsResultPacket resultPacket){
		List<YYPubAccount> addList = new ArrayList<YYPubAccount>();
		if(resultPacket.getItems() != null){
			for(PubaccountItem item : resultPacket.getItems()){
				if(JUMPHelper.isPubAccountJid(item.getJid()))
					addList.add(new YYPubAccount(item));
			}
		}
		if(addList.size() > 0){
			YYIMChatDBUtil.bulkUpdatePubAccounts(addList);
		}
	}
	
	private class PubAccountListener implements PacketListener {

		/**
		 * Set after the first packet and never reset here, so it lasts as long as this handler's
		 * listener, even across cancelMonitor and a later monitor.
		 */
		private boolean isLoadListOver = false;
		
		@Override
		public void processPacket(final JumpPacket packet)
				throws JUMPException.NotConnectedException {
			if(isLoadListOver){
				processPubAccountAddPacket((PubaccountItemsResultPacket) packet);
			}else{
				processPubAccountListPacket((PubaccountItemsResultPacket) packet);
				isLoadListOver = true;
			}
		}

		
	}
}
