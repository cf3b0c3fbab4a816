/*
 * Stand-in for the Alipay SDK (not served here): com.alipay.sdk.app.PayTask, a billing stand-in that
 * makes no payment. pay() always answers "unpaid" (resultStatus 6001, the user cancelled), the form the
 * app's PayResult reads. Only a test's own call of answerPaidForTest(true) makes it answer 9000 (paid);
 * nothing in the app, its start-up or its settings sets that.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
        // no payment window is shown, so the activity is not needed
    }

    /** Called by the app on a worker thread; answers at once without any payment. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // Returns a fixed answer at once; Alipay's PayTask runs its payment flow and blocks until
        // it ends.
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }

    /** TEST ONLY: makes pay() answer paid (true) or unpaid (false, the default). */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }
}
