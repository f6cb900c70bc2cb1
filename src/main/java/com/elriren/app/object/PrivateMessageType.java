/*
 * Maps message-type constants to integer codes and back.
 */
package com.elriren.app.object;

public enum PrivateMessageType {
	UNKNOWN(0), PM(1), BARGIAN(2);

	private int value;

	private PrivateMessageType(int value) {
		this.value = value;
	}

    public int valueOf() {
       return value;
    }
    
    /**
     * Any code other than 1 or 2, including 0 and negatives, gives UNKNOWN rather than throwing.
     */
    public static PrivateMessageType fromInt(int value) {
    	PrivateMessageType msgType = UNKNOWN;
    	
    	switch(value) {
    	case 1:
    		msgType = PM;
    		break;
    	case 2:
    		msgType = BARGIAN;
    		break;
    	}
    	return msgType;
    }
}
