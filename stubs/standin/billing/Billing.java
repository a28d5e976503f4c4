/*
 * Stand-in for the app store's billing service, which can't be had here. Every purchase answers
 * unpaid; only a test's own call to answerPaidForTests makes it answer paid.
 */
package standin.billing;

public class Billing {

    private static boolean paid;

    public interface Listener {
        void onPurchaseResult(boolean paid);
    }

    public static void purchase(String sku, Listener listener) {
        listener.onPurchaseResult(paid);
    }

    public static void answerPaidForTests(boolean answer) {
        paid = answer;
    }
}
