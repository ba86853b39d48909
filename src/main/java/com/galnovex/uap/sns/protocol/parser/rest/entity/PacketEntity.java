package com.galnovex.uap.sns.protocol.parser.rest.entity;

/**
 * One packet of a JSON packet list: its opcode as Base64 text and its JSON body.
 */
public class PacketEntity {

    /**
     * Base64 text; decode it with Base64.decode before looking up the opcode.
     */
    private String opcode;

    private String body;

    public String getOpcode () {
        return opcode;
    }

    public void setOpcode (String opcode) {
        this.opcode = opcode;
    }

    public String getBody () {
        return body;
    }

    public void setBody (String body) {
        this.body = body;
    }
}
