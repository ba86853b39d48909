package com.galnovex.uap.sns.protocol.packet;

import java.io.Serializable;

/**
 * Marker of the beans carried inside packet bodies.
 */
public interface JumpEntity extends Serializable {

}
