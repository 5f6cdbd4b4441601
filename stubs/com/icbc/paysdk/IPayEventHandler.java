// Stand-in for the ICBC pay SDK (billing: answers unpaid), which is not served here.
package com.icbc.paysdk;

import pay.model.PayCallback;
import pay.model.PayRequest;

/**
 * Stand-in for the ICBC pay SDK's result handler: a paid order's request, or an error.
 */
public interface IPayEventHandler {

    void onResp(PayRequest payRequest);

    void onErr(PayCallback payCallback);
}
