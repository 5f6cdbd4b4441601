// Stand-in for the JPush push SDK, which is not served here.
package cn.jpush.android.api;

/**
 * Stand-in for JPush's command result message. No push server answers commands here, so none is
 * ever made.
 */
public class CmdMessage {
}
