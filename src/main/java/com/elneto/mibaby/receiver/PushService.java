/*
 * Empty JPush JCommonService subclass; all behavior is inherited from the SDK.
 */
package com.elneto.mibaby.receiver;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
