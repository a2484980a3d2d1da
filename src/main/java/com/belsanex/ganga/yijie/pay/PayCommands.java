/*
 * A table of constants only. Request numbers run from 0x0101 to 0x0106, and each response is its
 * request ORed with 0x8000; for example, 0x0102 | 0x8000 = 0x8102.
 */
package com.belsanex.ganga.yijie.pay;

/**
 * Command numbers of the pay server's packets. A response's number is its request's with the top
 * bit set. RESULT_OK is the server's success code; ComReq reports NO_ANSWER when no readable
 * answer came back.
 */
public final class PayCommands {
	public static final int PAY_PARAMS_REQ_CMD = 0x0101;
	public static final int PAY_PARAMS_RSP_CMD = 0x8101;
	public static final int BALANCE_REQ_CMD = 0x0102;
	public static final int BALANCE_RSP_CMD = 0x8102;
	public static final int VC_OPEN_INFO_REQ_CMD = 0x0103;
	public static final int VC_OPEN_INFO_RSP_CMD = 0x8103;
	public static final int RECHARGE_RECORD_REQ_CMD = 0x0104;
	public static final int RECHARGE_RECORD_RSP_CMD = 0x8104;
	public static final int ORDER_REQUEST = 0x0105;
	public static final int ORDER_RESPONSE = 0x8105;
	public static final int VIRTUAL_COIN_REQUEST = 0x0106;
	public static final int VIRTUAL_COIN_RESPONSE = 0x8106;

	/**
	 * Callbacks compare the code they receive with RESULT_OK, and any other code, NO_ANSWER
	 * included, takes their failure path.
	 */
	public static final int RESULT_OK = 0;
	public static final int NO_ANSWER = -1;
}
