package com.galnovex.uap.sns.protocol.parser;

/**
 * Gives the shared decoder and encoder; both keep no state.
 */
public class ParserFactory {

    /**
     * A single instance serves every caller, so any state added to either class would be shared
     * across threads.
     */
    private static final PacketDecoder DECODER = new DefaultPacketDecoder();

    private static final PacketEncoder ENCODER = new DefaultPacketEncoder();

    public static PacketDecoder getDefaultDecoder () {
        return DECODER;
    }

    public static PacketEncoder getDefaultEncoder () {
        return ENCODER;
    }
}
