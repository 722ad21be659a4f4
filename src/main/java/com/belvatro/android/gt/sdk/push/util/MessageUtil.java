/*
 * Builds and parses the byte frames of the push socket protocol. A frame is a 0x02 start byte, a
 * four-digit ASCII decimal total length, a four-digit ASCII type code, a body and a 0x04 end byte,
 * with 0x03 separating fields inside a body. Builders compute the total length first, write it
 * with intToStringToByteArray, then copy each part at a running offset. Parsers check the start
 * byte, require the length field to equal the array's actual length and match the type before
 * reading the body, so each array must hold exactly one whole frame.
 */
package com.belvatro.android.gt.sdk.push.util;

import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.belvatro.android.gt.sdk.push.model.MessageModel;

public class MessageUtil {

	/**
	 * Control bytes that mark frame start, field separation and frame end.
	 */
	public static final byte[] MessageStart = new byte[]{2};
	public static final byte[] MessageSeparator = new byte[]{3};
	public static final byte[] MessageEnd = new byte[]{4};
	
	/**
	 * Type codes as ASCII bytes. Each is exactly 4 bytes, which the fixed header length assumes.
	 */
	public static final byte[] MESSAGE_TYPE_1_BTYES = "0001".getBytes();
	public static final byte[] MESSAGE_TYPE_2_BTYES = "0002".getBytes();
	public static final byte[] MESSAGE_TYPE_3_BTYES = "0003".getBytes();
	public static final byte[] MESSAGE_TYPE_4_BTYES = "0004".getBytes();
	public static final byte[] MESSAGE_TYPE_5_BTYES = "0005".getBytes();
	public static final byte[] MESSAGE_TYPE_6_BTYES = "0006".getBytes();
	public static final byte[] MESSAGE_TYPE_7_BTYES = "0007".getBytes();
	
	/**
	 * Returned by readMessageType for any frame it rejects or does not recognise.
	 */
	public static final int MESSAGE_TYPE_ERROR = -1;
	public static final int MESSAGE_TYPE_1 = 1;
	public static final int MESSAGE_TYPE_2 = 2;
	public static final int MESSAGE_TYPE_3 = 3;
	public static final int MESSAGE_TYPE_4 = 4;
	public static final int MESSAGE_TYPE_5 = 5;
	public static final int MESSAGE_TYPE_6 = 6;
	public static final int MESSAGE_TYPE_7 = 7;
	
	
	/**
	 * Start byte plus length field plus type field gives 9, so the body always begins at index 9.
	 */
	public static final int MessageHeadLength = 1+4+4;

	//requests written to the socket as they are
	public static final byte[] CMD_CHECK_BEAT = spellBeatMsg();
	/**
	 * Static initializers run in declaration order, so these frames depend on MessageStart,
	 * MessageEnd and the type arrays being declared above them. An empty type-3 body gives a
	 * 10-byte frame with length field "0010", the same size as the heartbeat frame.
	 */
	public static final byte[] CMD_GET_MSG = buildRequestCmd(MESSAGE_TYPE_3_BTYES, new byte[0]);
	//report types: read receipt and reply
	public static final byte[] CMD_READ_MSG = MESSAGE_TYPE_5_BTYES;
	/**
	 * Only a four-byte type code, not a full frame, suited to the cmd argument of buildRequestCmd.
	 */
	public static final byte[] CMD_RPL_MSG = MESSAGE_TYPE_4_BTYES;

	//heartbeat reply: type 7
	public static boolean checkBeatMessage(byte[] buff){
		
		// Rejects anything shorter than a header; a real heartbeat frame is 10 bytes. A
		// non-numeric length field becomes -1 from string2int, which never equals an array length.
		if(buff == null || buff.length < MessageHeadLength){
			return false;
		}

		int len = buff.length;
		String s_len = null;
		String s_type = null;
		int i_len = -1;

		if(isMessageStart(buff)){
			
			// Bytes 1–4 hold the length and bytes 5–8 the type, decoded with the platform charset.
			s_len = new String(buff, 1, 4);
			s_type = new String(buff, 5, 4);
			
			i_len = string2int(s_len);
			
			if(i_len == len && s_type.equals(new String(MESSAGE_TYPE_7_BTYES, 0, 4))){
				return true;
			}
		}
		
		// Every rejection logs the whole frame as text.
		LogDebugger.info("checkBeatMessage errr ", " "+new String(buff,0,len));
		return false;
	}

	//register reply: type 6, status byte follows the header
	public static boolean checkRegisterMessage(byte[] buff){
		
		if(buff == null || buff.length < MessageHeadLength){
			return false;
		}

		int len = buff.length;
		String s_len = null;
		String s_type = null;
		int i_len = -1;

		if(isMessageStart(buff)){
			
			s_len = new String(buff, 1, 4);
			s_type = new String(buff, 5, 4);
			
			i_len = string2int(s_len);
			
			if(i_len == len && s_type.equals(new String(MESSAGE_TYPE_6_BTYES, 0, 4))){
				
				// The status is the single byte at index 9, and "1" means success: 0x02 "0011"
				// "0006" "1" 0x04 is an 11-byte success frame.
				s_len = new String(buff, MessageHeadLength, 1);
				
				if("1".equals(s_len)){
					return true;
				}
				
				// On failure a 4-byte reason is read at index 11, after the status byte and one
				// separator. A failure frame must be at least 15 bytes, or new String throws
				// IndexOutOfBoundsException.
				s_len = new String(buff, MessageHeadLength+MessageSeparator.length+1, 4);
				
				LogDebugger.info("checkRegisterMessage", "err_reason "+s_len);
			}
		}
		
		LogDebugger.info("checkRegisterMessage errr ", " "+new String(buff,0,len));
		return false;
	}
	
	//read data
	public static int readMessageType(byte[] buff){

		if(buff == null || buff.length < MessageHeadLength){
			return MESSAGE_TYPE_ERROR;
		}

		int len = buff.length;
		String s_len = null;
		String s_type = null;
		int i_len = -1;

		// Only incoming types 2, 6 and 7 are recognised; any other valid frame still maps to
		// MESSAGE_TYPE_ERROR.
		if(!isMessageStart(buff)){
			return MESSAGE_TYPE_ERROR;
		}
		
		s_len = new String(buff, 1, 4);
		s_type = new String(buff, 5, 4);
		
		i_len = string2int(s_len);
		
		// A length mismatch means the array holds a partial frame or more than one frame.
		if(i_len != len){
			return MESSAGE_TYPE_ERROR;
		}
		
		if(s_type.equals(new String(MESSAGE_TYPE_2_BTYES, 0, 4))){
			
			return MESSAGE_TYPE_2;
		}
		
		if(s_type.equals(new String(MESSAGE_TYPE_6_BTYES, 0, 4))){
			
			return MESSAGE_TYPE_6;
		}
		
		if(s_type.equals(new String(MESSAGE_TYPE_7_BTYES, 0, 4))){
			
			return MESSAGE_TYPE_7;
		}
		
		return MESSAGE_TYPE_ERROR;
	}
	
	//readMessage: type 2, message id and info separated
	public static MessageModel readMessage(byte[] buff){
		
		if(buff == null || buff.length < MessageHeadLength){
			return null;
		}

		int len = buff.length;
		String s_len = null;
		String s_type = null;
		int i_len = -1;
		String messageid ;
		String info;

		if(!isMessageStart(buff)){
			return null;
		}
		
		s_len = new String(buff, 1, 4);
		s_type = new String(buff, 5, 4);
		
		i_len = string2int(s_len);
		
		if(i_len != len || !s_type.equals(new String(MESSAGE_TYPE_2_BTYES, 0, 4))){
			return null;
		}

		try{
			int begin = MessageHeadLength;
			int length = 0;

			//findMessageSeparator
			while(begin < len-1 && buff[begin] != MessageSeparator[0]){

				length++;
				begin++;
			}
			
			messageid = new String(buff, MessageHeadLength, length);

			// Example: 9 header bytes, "ab", 0x03, "{}", 0x04 make 15 bytes. The scan stops at
			// index 11 with length 2, then the info starts at 12 and spans 15 − 13 = 2 bytes. With
			// no separator, length becomes −1 and the exception path returns null.
			begin = MessageHeadLength + length + MessageSeparator.length;
			length = len - (begin + MessageEnd.length);
			
			info = new String(buff, begin, length);
			
			MessageModel message = new MessageModel();
			message.setMessageid(messageid);

			// Keys are matched ignoring case. Absent keys leave those fields unset, and info that
			// is not a {…} object still yields a model holding only the id.
			String tString = JsonUtils.getValue(info, "_t");
			String cString = JsonUtils.getValue(info, "_c");
			String pString = JsonUtils.getValue(info, "_p");

			String tpString = JsonUtils.getValue(info, "_tp");
			String extString = JsonUtils.getValue(info, "ext");
			String tidString = JsonUtils.getValue(info, "_tid");
			
			if(tString != null){
				message.set_t(tString);
			}
			
			if(cString != null){
				message.set_c(cString);
			}
			
			if(pString != null){
				message.set_p(pString);
			}
			
			if(tpString != null){
				message.set_tp(tpString);
			}
			
			if(extString != null){
				message.setExt(extString);
			}
			
			if(tidString != null){
				message.set_tid(tidString);
			}

			LogDebugger.info("readMessage", "messageid "+messageid + " info " + info);
			
			return message;
		}catch(Exception e){
			
			LogDebugger.info("readMessage", "Exception "+e.toString());
		}
		
		return null;
	}
	
	public static boolean isMessageStart(byte[] buff) {
		
		// Checks only element 0, so callers pass an array that begins at the byte to test.
		if(buff == null || buff.length <= 0 || buff[0] != MessageStart[0]){
			return false;
		}
		
		return true;
	}
	
	public static boolean isMessageSeparator(byte[] buff) {
		
		if(buff == null || buff.length <= 0 || buff[0] != MessageSeparator[0]){
			return false;
		}
		
		return true;
	}
	
	public static boolean isMessageEnd(byte[] buff) {

		if(buff == null || buff.length <= 0 || buff[0] != MessageEnd[0]){
			return false;
		}
		
		return true;
	}
	
	//register message: type 1, three separated fields
	public static byte[] spellRegisterMsg(String type,String imei, String android_id){
		
		// Any empty field returns null, and a null field throws NullPointerException. For type
		// "a", a 15-byte imei and a 16-byte android_id, the length is 9+1+1+15+1+16+1 = 44,
		// written as "0044".
		if(type.length() <= 0 || imei.length() <= 0 || android_id.length() <= 0){
			return null;
		}
		
		byte[] type_b = type.getBytes();
		byte[] imei_b = imei.getBytes();
		byte[] android_id_b = android_id.getBytes();
		
		int len = MessageHeadLength + type_b.length+ MessageSeparator.length + imei_b.length + MessageSeparator.length
				+ android_id_b.length + MessageEnd.length;
		
		byte[] len_b = intToStringToByteArray(len);
		
		byte[] register_b = new byte[len];
		
		int start = 0;

		//start
		System.arraycopy(MessageStart, 0, register_b, start, MessageStart.length);
		
		//len
		start += MessageStart.length;
		System.arraycopy(len_b, 0, register_b, start, len_b.length);
		
		//type
		start += len_b.length;
		System.arraycopy(MESSAGE_TYPE_1_BTYES, 0, register_b, start, MESSAGE_TYPE_1_BTYES.length);
		
		//info1
		start += MESSAGE_TYPE_1_BTYES.length;
		System.arraycopy(type_b, 0, register_b, start, type_b.length);

		//separator
		start += type_b.length;
		// Copies one byte, which equals MessageSeparator.length.
		System.arraycopy(MessageSeparator, 0, register_b, start, 1);
		
		//info2
		start += MessageSeparator.length;
		System.arraycopy(imei_b, 0, register_b, start, imei_b.length);
		
		//separator
		start += imei_b.length;
		System.arraycopy(MessageSeparator, 0, register_b, start, 1);
		
		//info3
		start += MessageSeparator.length;
		System.arraycopy(android_id_b, 0, register_b, start, android_id_b.length);

		//end
		start += android_id_b.length;
		System.arraycopy(MessageEnd, 0, register_b, start, MessageEnd.length);
		
		return register_b;
	}

	//heartbeat message: type 7, header only
	public static byte[] spellBeatMsg(){
		
		// Header plus end byte gives 10 bytes: 0x02 "0010" "0007" 0x04.
		int len = MessageHeadLength + MessageEnd.length;
		
		byte[] len_b = intToStringToByteArray(len);
		
		byte[] beat_msg_b = new byte[len];
		
		int start = 0;

		//start
		System.arraycopy(MessageStart, 0, beat_msg_b, start, MessageStart.length);
		
		//len
		start += MessageStart.length;
		System.arraycopy(len_b, 0, beat_msg_b, start, len_b.length);
		
		//type
		start += len_b.length;
		System.arraycopy(MESSAGE_TYPE_7_BTYES, 0, beat_msg_b, start, MESSAGE_TYPE_7_BTYES.length);

		//end
		start += MESSAGE_TYPE_7_BTYES.length;
		System.arraycopy(MessageEnd, 0, beat_msg_b, start, MessageEnd.length);
		
		return beat_msg_b;
	}
	
	//register message: type 1, the registration id
	public static byte[] buildRegisterMsg(String registerId){
		// Unlike spellRegisterMsg, sends the registration id as a single body with no separators.
		return buildRequestCmd(MESSAGE_TYPE_1_BTYES, registerId.getBytes());
	}

	//request frame: type and body
	public static byte[] buildRequestCmd(byte[] cmd, byte[] body){

		// The length counts a fixed 9-byte header, so cmd must be exactly 4 bytes. A body "abc"
		// gives 13 bytes, written as "0013".
		int len = MessageHeadLength + body.length + MessageEnd.length;

		byte[] len_b = intToStringToByteArray(len);

		byte[] request_b = new byte[len];

		int start = 0;

		//start
		System.arraycopy(MessageStart, 0, request_b, start, MessageStart.length);

		//len
		start += MessageStart.length;
		System.arraycopy(len_b, 0, request_b, start, len_b.length);

		//type
		start += len_b.length;
		System.arraycopy(cmd, 0, request_b, start, cmd.length);

		//body
		start += cmd.length;
		System.arraycopy(body, 0, request_b, start, body.length);

		//end
		start += body.length;
		System.arraycopy(MessageEnd, 0, request_b, start, MessageEnd.length);

		return request_b;
	}

	//receipt report: type 5, message_id
	public static byte[] spellGetMsgReport(MessageModel message){
		
		// A null model or null id returns null. Otherwise the frame is the same as buildRequestCmd
		// with type 5 and the id bytes as body.
		if(message==null || message.getMessageid() == null){
			return null;
		}

		byte[] message_id_b = message.getMessageid().getBytes();

		int len = MessageHeadLength + message_id_b.length + MessageEnd.length;
		
		byte[] len_b = intToStringToByteArray(len);
		
		
		byte[] report_b = new byte[len];
		
		int start = 0;

		//start
		System.arraycopy(MessageStart, 0, report_b, start, MessageStart.length);
		
		//len
		start += MessageStart.length;
		System.arraycopy(len_b, 0, report_b, start, len_b.length);
		
		//type
		start += len_b.length;
		System.arraycopy(MESSAGE_TYPE_5_BTYES, 0, report_b, start, MESSAGE_TYPE_5_BTYES.length);
		
		//info1
		start += MESSAGE_TYPE_5_BTYES.length;
		System.arraycopy(message_id_b, 0, report_b, start, message_id_b.length);
		
		//end
		start += message_id_b.length;
		System.arraycopy(MessageEnd, 0, report_b, start, MessageEnd.length);
		
		return report_b;
	}
	
	public static byte[] intToByteArray(int number) {

		return new byte[]{};
	}
	
	public static byte[] intToStringToByteArray(int number) {
		
		// Left-pads to four digits, so 44 becomes "0044". From 10000 upward the field has five
		// digits, which pushes the end byte past the array and makes builders throw
		// ArrayIndexOutOfBoundsException. A negative number gives an empty array.
		String s_num = "";
		
		if(0<=number && number<10){	
			s_num = "000"+number;
		}else if(10<=number && number<100){	
			s_num = "00"+number;
		}else if(100<=number && number<1000){	
			s_num = "0"+number;
		}else if(1000<=number){	
			s_num = ""+number;
		}
		
		byte[] b_s_num = s_num.getBytes();

		return b_s_num;
	}
	
	public static int string2int(String number){
		// Any parse failure leaves −1, which never matches a real array length, so parsers reject
		// the frame.
		int num = -1;
		try{
			
			num = Integer.parseInt(number);
		}catch (Exception e) {
			// not a number: keep -1
		}

		return num;
	}
}
