/*
 * The screen offers one purchase, the remove_ads product. The billing listener either records in
 * MyPreferences that ads are off and shows a done message, or shows a not-paid message.
 */
package drarotro.follow.unfollow;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import drarotro.follow.unfollow.util.MyPreferences;
import standin.billing.Billing;

/**
 * The purchase screen: buying takes the ads away and allows more than two saved accounts.
 */
public class BuyActivity extends AppCompatActivity {

    /**
     * Product id passed to Billing.purchase on every tap of the buy button.
     */
    private static final String SKU_REMOVE_ADS = "remove_ads";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        // Final so that the nested listeners can write the result into it.
        final TextView status = findViewById(R.id.buy_status);
        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Billing.purchase(SKU_REMOVE_ADS, new Billing.Listener() {
                    @Override
                    public void onPurchaseResult(boolean paid) {
                        // Only a paid result writes the preference, and it only ever sets true, so
                        // an unpaid attempt leaves any earlier purchase in force.
                        if (paid) {
                            MyPreferences.getInstance(BuyActivity.this).setIsAdsDisabled(true);
                            status.setText(R.string.buy_done);
                        } else {
                            status.setText(R.string.buy_not_paid);
                        }
                    }
                });
            }
        });
    }
}
