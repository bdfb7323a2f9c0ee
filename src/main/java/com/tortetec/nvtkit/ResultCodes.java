/*
 * Collects int constants under fixed names. The private constructor stops the class from being
 * instantiated.
 */
package com.tortetec.nvtkit;

public class ResultCodes {

    /**
     * All fields are compile-time constants, so Java inlines them into the classes that use them,
     * and changing one requires those classes to be recompiled.
     */
    public static final int MSG_PLAY_START = 2005;
    public static final int MSG_PLAY_STOP = 2006;
    public static final int TIMEOUT_SECONDS = 70;
    public static final int RETRY_LIMIT = 16;
    public static final int STATE_IDLE = -8;
    public static final int STATE_BUSY = -15;
    public static final int STATE_ERROR = -9;
    public static final int STATE_FATAL = -16;
    public static final int MSG_CONNECTED = 2011;
    public static final int MSG_DISCONNECTED = 2009;
    public static final int ERR_NEG_SEVEN = -7;
    public static final int ERR_NEG_SIX = ERR_NEG_SEVEN + 1; // -6
    public static final int CMD_FIVE = 5;
    /**
     * Several values are derived from an earlier constant. Editing a base such as CMD_FIVE also
     * moves CMD_FOUR, CMD_SIX, CMD_SEVEN and CMD_EIGHT, and their names would then no longer match
     * their values.
     */
    public static final int CMD_FOUR = CMD_FIVE - 1; // 4
    public static final int ERR_NEG_FIVE = -5;
    public static final int CMD_SIX = CMD_FIVE + 1; // 6
    public static final int CMD_SEVEN = CMD_SIX + 1; // 7
    public static final int CMD_EIGHT = CMD_SEVEN + 1; // 8
    public static final int CMD_TWO = 2;
    public static final int CMD_THREE = CMD_TWO + 1; // 3
    public static final int CMD_ONE = 1;
    /**
     * Computed as 1 + 11, so this value follows CMD_ONE rather than the nearby CMD_TWO chain.
     */
    public static final int CMD_TWELVE = CMD_ONE + 11; // 12
    public static final int RESULT_MINUS_ONE = -1;
    public static final int KEY_NINETY_ONE = 91;
    public static final int KEY_NINETY_TWO = KEY_NINETY_ONE + 1; // 92
    public static final int KEY_NINETY_THREE = KEY_NINETY_TWO + 1; // 93
    public static final int ERR_NEG_TWO = -2;
    /**
     * Works out to -2 + -1 = -3, and the next line gives -4.
     */
    public static final int ERR_NEG_THREE = ERR_NEG_TWO + -1;
    public static final int ERR_NEG_FOUR = ERR_NEG_THREE + -1;
    public static final int RESULT_OK = 0;
    public static final int CODE_1111 = 1111;
    public static final int MSG_2000 = 2000;
    public static final int MSG_2001 = MSG_2000 + 1; // 2001
    public static final int MSG_2002 = MSG_2001 + 1; // 2002
    public static final int MSG_2003 = MSG_2002 + 1; // 2003
    public static final int MSG_2004 = MSG_2003 + 1; // 2004

    private ResultCodes() {
    }
}
