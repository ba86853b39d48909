/*
 * Keeps a one-to-one registry between Header opcodes and packet classes, filled once when the
 * class loads. The constructor calls add for each pair, which writes both a forward and a reverse
 * map and rejects any opcode or class already seen. Because this runs in the static initializer, a
 * duplicate makes class initialization fail. The static lookups then read the singleton's maps:
 * they map an opcode, given as a Header.OpCode or as raw bytes, to its class, and map a packet or
 * class to its opcode or opcode bytes.
 */
package com.galnovex.uap.sns.protocol;

import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.IQ.IQResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.auth.NonSASLAuthPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.MUCItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.MUCMemberItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.PubaccountItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.RosterItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.MUCItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.MUCMemberItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.PubaccountItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.RosterItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.muc.MUCFilesRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.muc.MUCFilesResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.muc.MUCInfoRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.muc.MUCInfoResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.muc.MUCKickMemberPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.muc.MUCModifyPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.roster.RosterPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.MUCSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.PubaccountSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.UserSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.MUCSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.PubaccountSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.UserSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.MUCIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.MUCSyncPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.RosterIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.RosterSyncPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.RosterVCardsPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.StreamEndPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentOperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentRequestPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentSearchPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.DirectoryOperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.OperationResultPacket;
import com.galnovex.uap.sns.protocol.packet.auth.AuthPacket;
import com.galnovex.uap.sns.protocol.packet.error.ErrorPacket;
import com.galnovex.uap.sns.protocol.packet.error.StreamErrorPacket;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageMUCInvitePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageNotifyPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.packet.message.PrivacyPacket;
import com.galnovex.uap.sns.protocol.packet.message.PubAccountMessagePacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCCollectPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCCreatePacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCInfoModifyPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCInviterPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCKickOutMemberPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCMemberExitPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCOperateResultPacket;
import com.galnovex.uap.sns.protocol.packet.ping.PingPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresenceMUCNotifyPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresenceMUCPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPInitiatePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPInvitePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPResponsePacket;

import java.util.HashMap;
import java.util.Map;

public class OpcodeMapper {
	/**
	 * Created eagerly in the static block and never replaced, so every static lookup reads the
	 * same maps. Class initialization completes before any thread can call those lookups, so the
	 * entries written in the constructor are visible to them.
	 */
	private static OpcodeMapper instance;

	static {
		// An IllegalArgumentException thrown from add here surfaces as
		// ExceptionInInitializerError, and any later use of the class fails with
		// NoClassDefFoundError.
		instance = new OpcodeMapper();
	}
	/**
	 * Forward map from opcode to packet class, written only in the constructor and only read
	 * afterwards; get returns null for an opcode that was never added.
	 */
	private final Map<Header.OpCode, Class<? extends JumpPacket>> opCodePacketMapper = new HashMap<Header.OpCode, Class<? extends JumpPacket>>();

	/**
	 * Reverse map keyed by exact Class objects, so a subclass of a registered packet class has no
	 * entry of its own.
	 */
	private final Map<Class<? extends JumpPacket>, Header.OpCode> packetOpcodeMapper = new HashMap<Class<? extends JumpPacket>, Header.OpCode>();

	/**
	 * Registration order does not affect lookups; only uniqueness matters, because each pair goes
	 * into both maps.
	 */
	private OpcodeMapper() {
		add(Header.OpCode.AUTH, AuthPacket.class);
		// ERROR and ERROR_STREAM map to distinct classes, which JumpReader sends to
		// errorPacketReceived and onStreamError respectively.
		add(Header.OpCode.ERROR, ErrorPacket.class);
		add(Header.OpCode.ERROR_STREAM, StreamErrorPacket.class);
		add(Header.OpCode.NON_SASL_AUTH, NonSASLAuthPacket.class);
		add(Header.OpCode.VCARD, VCardPacket.class);
		add(Header.OpCode.VCARD_ROSTERS, RosterVCardsPacket.class);
		add(Header.OpCode.IQ_RESULT, IQResultPacket.class);
		add(Header.OpCode.ITEMS_MUC, MUCItemsRequestPacket.class);
		add(Header.OpCode.ITEMS_MUC_MEMBER, MUCMemberItemsRequestPacket.class);
		add(Header.OpCode.ITEMS_PUBACCOUNT, PubaccountItemsRequestPacket.class);
		add(Header.OpCode.ITEMS_ROSTER, RosterItemsRequestPacket.class);
		add(Header.OpCode.ITEMS_ORG, OrgItemsRequestPacket.class);
		add(Header.OpCode.ITEMS_ATTACHMENT, AttachmentRequestPacket.class);
		add(Header.OpCode.ITEMS_MUC_RESULT, MUCItemsResultPacket.class);
		add(Header.OpCode.ITEMS_MUC_MEMBER_RESULT, MUCMemberItemsResultPacket.class);
		add(Header.OpCode.ITEMS_PUBACCOUNT_RESULT, PubaccountItemsResultPacket.class);
		add(Header.OpCode.ITEMS_ROSTER_RESULT, RosterItemsResultPacket.class);
		add(Header.OpCode.ITEMS_ORG_RESULT, OrgItemsResultPacket.class);
		add(Header.OpCode.ITEMS_ATTACHMENT_RESULT, AttachmentResultPacket.class);
		add(Header.OpCode.MUC_INFO_REQUEST, MUCInfoRequestPacket.class);
		add(Header.OpCode.MUC_INFO_RESULT, MUCInfoResultPacket.class);
		add(Header.OpCode.MUC_KICK_REQUSET, MUCKickMemberPacket.class);
		add(Header.OpCode.MUC_FILES_REQUEST, MUCFilesRequestPacket.class);
		add(Header.OpCode.MUC_FILES_RESULT, MUCFilesResultPacket.class);
		add(Header.OpCode.MUC_MODIFY_REQUEST, MUCModifyPacket.class);
		add(Header.OpCode.ROSTER_MODIFY, RosterPacket.class);
		add(Header.OpCode.SEARCH_MUC, MUCSearchRequestPacket.class);
		add(Header.OpCode.SEARCH_USER, UserSearchRequestPacket.class);
		add(Header.OpCode.SEARCH_PUBACCOUNT, PubaccountSearchRequestPacket.class);
		add(Header.OpCode.SEARCH_ATTACHMENT, AttachmentSearchPacket.class);
		add(Header.OpCode.SEARCH_MUC_RESULT, MUCSearchResultPacket.class);
		add(Header.OpCode.SEARCH_PUBACCOUNT_RESULT, PubaccountSearchResultPacket.class);
		add(Header.OpCode.SEARCH_USER_RESULT, UserSearchResultPacket.class);
		add(Header.OpCode.SEARCH_ATTACHMENT_RESULT, AttachmentSearchResultPacket.class);
		add(Header.OpCode.MUC_INCREMENTAL_SYNC, MUCIncrementalSyncPacket.class);
		add(Header.OpCode.MUC_SYNC, MUCSyncPacket.class);
		add(Header.OpCode.MUC_CREATE_REQUEST, MUCCreatePacket.class);
		add(Header.OpCode.MUC_INVITE_REQUEST, MUCInviterPacket.class);
		add(Header.OpCode.MUC_INFOMODIFY_REQUEST, MUCInfoModifyPacket.class);
		add(Header.OpCode.MUC_KICKMEMBER_REQUEST, MUCKickOutMemberPacket.class);
		add(Header.OpCode.MUC_EXIT_REQUEST, MUCMemberExitPacket.class);
		add(Header.OpCode.MUC_DETAIL_RESULT, MUCDetailInfoResultPacket.class);
		add(Header.OpCode.MUC_OPERATE_RESULT, MUCOperateResultPacket.class);
		add(Header.OpCode.MUC_COLLECT_REQUEST, MUCCollectPacket.class);
		add(Header.OpCode.ROSTER_SYNC, RosterSyncPacket.class);
		add(Header.OpCode.ROSTER_INCREMENTAL_SYNC, RosterIncrementalSyncPacket.class);
		add(Header.OpCode.MESSAGE, MessagePacket.class);
		add(Header.OpCode.MESSAGE_MUC, MUCMessagePacket.class);
		add(Header.OpCode.MESSAGE_PUBACCOUNT, PubAccountMessagePacket.class);
		add(Header.OpCode.MESSAGE_MUC_INVITE, MessageMUCInvitePacket.class);
		add(Header.OpCode.MESSAGE_RECEIPTS, MessageReceiptsPacket.class);
		add(Header.OpCode.PING, PingPacket.class);
		// CLOSE is the opcode for StreamEndPacket, which JumpReader reports through
		// streamEndPacketReveived.
		add(Header.OpCode.CLOSE, StreamEndPacket.class);
		add(Header.OpCode.MESSAGE_NOTIFY, MessageNotifyPacket.class);
		add(Header.OpCode.PRESENCE, PresencePacket.class);
		add(Header.OpCode.PRESENCE_MUC, PresenceMUCPacket.class);
		add(Header.OpCode.PRESENCE_MUC_NOTIFY, PresenceMUCNotifyPacket.class);
		add(Header.OpCode.SIP_INITIATE, SIPInitiatePacket.class);
		add(Header.OpCode.SIP_INVITE, SIPInvitePacket.class);
		add(Header.OpCode.SIP_RESPONSE, SIPResponsePacket.class);
		add(Header.OpCode.OPERATION_ATTACHMENT, AttachmentOperationPacket.class);
		add(Header.OpCode.OPERATION_DIRECTORY, DirectoryOperationPacket.class);
		add(Header.OpCode.OPERATION_RESULT, OperationResultPacket.class);
		add(Header.OpCode.MESSAGE_PRIVACY_OPTION, PrivacyPacket.class);
	}

	/**
	 * Keeps both maps in step, so each direction is the inverse of the other.
	 */
	private void add(Header.OpCode opCode, Class<? extends JumpPacket> packetClass) {
		// HashMap.put returns the value it replaced, so a non-null result means this opcode
		// already had a class. By the time the exception is thrown, the new class has already
		// overwritten the old one.
		if (opCodePacketMapper.put(opCode, packetClass) != null) {
			throw new IllegalArgumentException(
					"duplicate opcode find when add packet class" + packetClass.getCanonicalName());
		}

		// The same check on the reverse map rejects one class under two opcodes: if a class added
		// for one opcode were added again under a second, unused opcode, the forward put would
		// pass but this put would return the first opcode and throw.
		if (packetOpcodeMapper.put(packetClass, opCode) != null) {
			throw new IllegalArgumentException("duplicate class find when add opcode" + packetClass.getCanonicalName());
		}
	}

	public static OpcodeMapper getInstance() {
		return instance;
	}

	/**
	 * Looks up by the runtime class from getClass(), so the object's exact class must be
	 * registered; an instance of an unregistered subclass yields null.
	 */
	public static Header.OpCode getOpCodeByPacket(JumpPacket packet) {
		return getOpCodeByPacket(packet.getClass());
	}

	/**
	 * Returns null for a class that was never added.
	 */
	public static Header.OpCode getOpCodeByPacket(Class<? extends JumpPacket> packetClass) {
		return instance.packetOpcodeMapper.get(packetClass);
	}

	/**
	 * The packet's exact class must be registered; otherwise getOpCodeByPacket returns null and
	 * calling bytes() on it throws NullPointerException.
	 */
	public static byte[] getOpCodeBytesByPacket(JumpPacket packet) {
		Header.OpCode opCode = getOpCodeByPacket(packet.getClass());
		return opCode.bytes();
	}

	/**
	 * Returns null for an opcode with no registered class.
	 */
	public static Class<? extends JumpPacket> getPacketByOpCode(Header.OpCode opCode) {
		return instance.opCodePacketMapper.get(opCode);
	}

	/**
	 * Converts the raw header bytes with Header.OpCode.fromBytes and then does the map lookup. If
	 * the conversion yields null, HashMap.get(null) returns null, because no null key is ever
	 * added.
	 */
	public static Class<? extends JumpPacket> getPacketByOpCode(byte[] opCodeBytes) {
		return getPacketByOpCode(Header.OpCode.fromBytes(opCodeBytes));
	}
}
