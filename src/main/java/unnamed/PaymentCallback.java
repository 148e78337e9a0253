/*
 * Handles a payment result: success sets GameScreen.demoMode, notifies the game canvas and logs,
 * while failure only logs.
 */
package unnamed;

public final class PaymentCallback {
    public final void onPaymentResult(boolean result) {
        if (result) {
            GameScreen.demoMode = true;
            XMidlet.gameCanvas.onPaymentSuccess();
            System.out.println("callback-----\u652f\u4ed8\u6210\u529f");
        } else {
            System.out.println("callback-----\u672a\u5b8c\u6210\u652f\u4ed8");
        }
    }
}
