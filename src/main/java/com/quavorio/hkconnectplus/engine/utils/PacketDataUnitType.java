package com.quavorio.hkconnectplus.engine.utils;

/**
 * The Enum PacketDataUnitType.
 */
public enum PacketDataUnitType {
	
	ADV_IND, 
 ADV_DIRECT_IND, 
 ADV_NONCONN_IND, 
 SCAN_REQ, 
 SCAN_RESP, 
 CONNECT_REQ, 
 ADV_SCAN_IND, 
 pdu;

	/**
 * Gets the packet data unit type.
 *
 * @param pduType the pdu type
 * @return the packet data unit type
 */
public static PacketDataUnitType getPacketDataUnitType(byte pduType){
		
		// The whole byte must match, so the low nibble must be zero. Any other value falls back to
		// ADV_IND, and pdu is never returned.
		switch(pduType){
		case 0x00:
			return ADV_IND;
		case 0x10:
			return ADV_DIRECT_IND;
		case 0x20:
			return ADV_NONCONN_IND;
		case 0x30:
			return SCAN_REQ;
		case 0x40:
			return SCAN_RESP;
		case 0x50:
			return CONNECT_REQ;
		case 0x60:
			return ADV_SCAN_IND;
		}
		return ADV_IND;
		
	}
}
