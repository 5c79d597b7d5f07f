package org.android.util.network;

/**
 * Stand-in for the outside network library: the reply of one request.
 */
public class JHttpReply {
	private Object replyMsg;

	public JHttpReply(Object replyMsg) {
		this.replyMsg = replyMsg;
	}

	public Object getReplyMsg() {
		return replyMsg;
	}
}
