/*
 * Base for message entities, which message_type tells apart: MESTYPE 1 and RECOMMTYPE 2 are the
 * defined kinds, and the field's default 0 is neither.
 */
package com.pellezo.card.entity;

import java.io.Serializable;

public class MessageType implements Serializable{

	private static final long serialVersionUID = 1L;

	/*消息表示*/
	public static final int MESTYPE = 1;
	/*推荐TAG*/

	public static final int RECOMMTYPE = 2;
		
	public int message_type;

	public int getMessage_type() {
		return message_type;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}
	
	
}
