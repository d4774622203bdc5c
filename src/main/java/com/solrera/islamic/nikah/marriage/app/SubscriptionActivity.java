/*
 * Shows and changes the user's subscription. On creation it draws the status kept in PurchaseInfo,
 * then asks the server, whose answer overwrites that status and redraws it. A purchase goes
 * through the BillingProcessor, whose callbacks this activity receives; a coupon goes through a
 * dialog and a REST call. Both success paths meet in SaveSubscription, which stores the purchase
 * in PurchaseInfo and reports it to the server, and then show the new expiry. A purchase asked for
 * before the billing service has connected is parked in subscribe_pending and replayed from
 * onBillingInitialized.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.solrera.islamic.nikah.marriage.app.models.Subscription.Coupon;
import com.solrera.islamic.nikah.marriage.app.models.Subscription.CouponResponse;
import com.solrera.islamic.nikah.marriage.app.models.Subscription.Subscription;
import com.solrera.islamic.nikah.marriage.app.models.Subscription.Validate;
import com.solrera.islamic.nikah.marriage.app.models.Subscription.ValidateResponse;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.PurchaseInfo;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.Webservices;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClient;

import java.text.ParseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows whether the user is subscribed, and subscribes through Google Play or a coupon. Opened with
 * the extra "action" = "wallet" or "coupon", it starts that at once.
 */
public class SubscriptionActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    private static final String TAG = SubscriptionActivity.class.getSimpleName();
    // The Google Play subscription and how long one lasts.
    private static final String SKU = "subscription_monthly";
    /**
     * The length used to compute the expiry shown for a Google Play purchase; coupons bring their
     * own month count instead.
     */
    private static final int SKU_MONTHS = 1;
    private Context context;
    private AppPreferences appPreferences;
    /**
     * Holds the stored SKU, purchase time and subscribed flag that ShowStatus reads and that the
     * billing, coupon and server paths write.
     */
    private PurchaseInfo purchaseInfo;
    /**
     * Null when the device has no in-app billing service; every use checks for that except
     * onPurchaseHistoryRestored, which only the processor itself calls back.
     */
    private BillingProcessor bp;
    // Set when the purchase was asked for before the billing service was ready.
    private boolean subscribe_pending = false;
    /**
     * txt_status shows the subscription state; txt_message carries prompts and errors and is
     * cleared after a successful purchase or redemption.
     */
    TextView txt_status, txt_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appPreferences = MainApplication.getAppPreferences();
        purchaseInfo = MainApplication.getPurchaseInfo();
        setContentView(R.layout.activity_subscription);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.fragment_subscribe);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txt_status = (TextView) findViewById(R.id.txt_subscription_status);
        txt_message = (TextView) findViewById(R.id.txt_subscription_message);
        findViewById(R.id.btn_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Subscribe();
            }
        });
        findViewById(R.id.btn_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCouponDialog();
            }
        });

        // No licence key: the library then leaves the purchase signature to Google Play.
        if (BillingProcessor.isIabServiceAvailable(context))
            bp = new BillingProcessor(context, null, this);

        // Only the monthly Google Play SKU has a known length here: after a coupon the stored SKU
        // is the coupon code, so the expiry is null and the status reads just subscribed.
        ShowStatus(SKU.equals(purchaseInfo.getSKU()) ? getExpiry(purchaseInfo.getTime(), SKU_MONTHS, false) : null);
        // The server check runs after the local status is drawn, so the screen shows something at
        // once and is redrawn when the answer arrives.
        ValidateSubscription();

        // The extra is read after setup, so Subscribe and ShowCouponDialog find the views and the
        // billing processor already in place.
        String action = getIntent().getStringExtra("action");
        if ("wallet".equals(action))
            Subscribe();
        else if ("coupon".equals(action))
            ShowCouponDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase flow comes back through here: the processor gets the result first, and only
        // results it does not consume reach the superclass.
        if (bp == null || !bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Releases the billing service connection the processor opened.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }

    /**
     * expiry is the end of the subscription, or null when it is not known here.
     */
    private void ShowStatus(String expiry) {
        // The subscribed flag decides first; expiry only adds a line, so a null expiry, for
        // example after a failed date parse, still shows plain subscribed.
        if (!purchaseInfo.isSubscribed())
            txt_status.setText(R.string.sub_not_subscribed);
        else if (expiry == null)
            txt_status.setText(R.string.sub_subscribed);
        else
            txt_status.setText(getString(R.string.sub_subscribed) + "\n" + getString(R.string.sub_expires, expiry));
    }

    /**
     * in_seconds tells Utils.getExpiryTime the unit of time: coupon redeem times come in seconds,
     * Google Play purchase times in milliseconds. A ParseException is logged and turned into null,
     * which ShowStatus treats as an unknown expiry.
     */
    private String getExpiry(Long time, int months, boolean in_seconds) {
        try {
            return Utils.getExpiryTime(time, months, in_seconds);
        } catch (ParseException e) {
            Log.e(TAG, "getExpiryTime: " + e.toString());
            return null;
        }
    }

    private boolean isLoggedIn() {
        // Besides answering, this writes the login prompt into txt_message, so callers only need
        // to return when it is false.
        if (!appPreferences.getIsUserLoggedIn())
            txt_message.setText(R.string.sub_login_required);
        return appPreferences.getIsUserLoggedIn();
    }

    /**
     * Stores a subscription in PurchaseInfo and reports it to the server.
     */
    private void SaveSubscription(String sku, long time_millis, String orderId, String purchaseToken) {
        // The time is kept in milliseconds; for a coupon the caller has already multiplied its
        // seconds by 1000.
        purchaseInfo.setSKU(sku);
        purchaseInfo.setTime(time_millis);
        purchaseInfo.setIsSubscribed(true);

        Subscription subscription = new Subscription();
        subscription.setProductId(sku);
        subscription.setOrderId(orderId);
        subscription.setPurchaseToken(purchaseToken);
        // The server gets the time as decimal milliseconds text, for example "60000" for a time of
        // 60 seconds.
        subscription.setPurchaseTime(String.valueOf(time_millis));
        new Webservices(context).sendSubscriptionInfo(subscription);
    }

    /**
     * The server's record decides whether the user is subscribed.
     */
    private void ValidateSubscription() {
        // Without a login there is no user id to ask about, and without a connection the stored
        // status simply stays as drawn.
        if (!appPreferences.getIsUserLoggedIn() || !Utils.isConnected(context))
            return;
        // The constructed RestClient is not kept; the call itself is made through
        // RestClient.get().
        new RestClient("https://nikah.example/index.php/api/", context);
        Call<ValidateResponse> call = RestClient.get().isSubscribed(appPreferences.getUserInfo().getUser_id());
        call.enqueue(new Callback<ValidateResponse>() {
            @Override
            public void onResponse(Call<ValidateResponse> call, Response<ValidateResponse> response) {
                // A failed or empty answer leaves PurchaseInfo and the shown status as they were.
                if (!response.isSuccessful() || response.body() == null) {
                    Log.e(TAG, "isSubscribed: " + response.code() + " " + response.message());
                    return;
                }
                Validate validate = response.body().getResponse();
                // isSuccess must be exactly the string "1" with a record present; any other answer
                // marks the user unsubscribed.
                if ("1".equals(response.body().getIsSuccess()) && validate != null) {
                    try {
                        // The time is parsed before the SKU and flag are set, so a bad time string
                        // leaves all three unchanged.
                        purchaseInfo.setTime(Long.parseLong(validate.getPurchaseTime()));
                        purchaseInfo.setSKU(validate.getProductId());
                        purchaseInfo.setIsSubscribed(true);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "isSubscribed: " + validate.getPurchaseTime());
                    }
                } else {
                    purchaseInfo.setIsSubscribed(false);
                }
                // Redrawn even when the time failed to parse, with whatever PurchaseInfo now
                // holds.
                ShowStatus(SKU.equals(purchaseInfo.getSKU()) ? getExpiry(purchaseInfo.getTime(), SKU_MONTHS, false) : null);
            }

            @Override
            public void onFailure(Call<ValidateResponse> call, Throwable error) {
                Log.e(TAG, "isSubscribed: " + error);
            }
        });
    }

    /**
     * Three outcomes: no billing service, a service not yet connected (deferred), or the Play
     * purchase screen opened; subscribe returning false means that screen could not be started.
     */
    private void Subscribe() {
        if (!isLoggedIn())
            return;
        if (bp == null) {
            txt_message.setText(R.string.sub_billing_unavailable);
        } else if (!bp.isInitialized()) {
            // onBillingInitialized goes on with it.
            subscribe_pending = true;
        } else if (!bp.subscribe(this, SKU)) {
            txt_message.setText(R.string.sub_billing_unavailable);
        }
    }

    private void ShowCouponDialog() {
        if (!isLoggedIn())
            return;
        // The input callback fires on the positive button; the code is trimmed before it is sent,
        // so surrounding spaces do not count.
        new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(R.string.sub_redeem_coupon)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(getString(R.string.sub_coupon_hint), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        RedeemCoupon(input.toString().trim());
                    }
                })
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .show();
    }

    private void RedeemCoupon(String code) {
        // Checked up front so an offline attempt gets a message at once instead of waiting for the
        // call to fail.
        if (!Utils.isConnected(context)) {
            txt_message.setText(R.string.network_error);
            return;
        }
        new RestClient("https://nikah.example/index.php/api/", context);
        // The user id is read without a null check; ShowCouponDialog lets only logged-in users
        // reach here.
        Call<CouponResponse> call = RestClient.get().redeemCoupon(appPreferences.getUserInfo().getUser_id(), code);
        call.enqueue(new Callback<CouponResponse>() {
            @Override
            public void onResponse(Call<CouponResponse> call, Response<CouponResponse> response) {
                CouponResponse result = response.body();
                // Success needs all four: an HTTP success, a body, isSuccess equal to "1" and a
                // coupon record.
                if (response.isSuccessful() && result != null && "1".equals(result.getIsSuccess()) && result.getResponse() != null) {
                    Coupon coupon = result.getResponse();
                    // A coupon has no order: it is reported under its own code.
                    SaveSubscription(coupon.getCoupon(), coupon.getRedeemTime() * 1000, null, null);
                    txt_message.setText("");
                    // The expiry uses the coupon's own month count and its redeem time in seconds,
                    // not SKU_MONTHS.
                    ShowStatus(getExpiry(coupon.getRedeemTime(), coupon.getMonths(), true));
                } else if (result != null && result.getException() != null) {
                    // The server's answer says why the coupon was refused.
                    txt_message.setText(result.getException());
                } else {
                    // Reached on an HTTP error, an empty body, or a refusal that gives no reason.
                    txt_message.setText(R.string.something_wrong);
                }
            }

            @Override
            public void onFailure(Call<CouponResponse> call, Throwable error) {
                Log.e(TAG, "redeemCoupon: " + error);
                txt_message.setText(R.string.network_error);
            }
        });
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // purchaseTime is a Date; getTime gives the milliseconds SaveSubscription and getExpiry
        // expect here.
        SaveSubscription(productId, details.purchaseTime.getTime(), details.orderId, details.purchaseToken);
        txt_message.setText("");
        ShowStatus(getExpiry(details.purchaseTime.getTime(), SKU_MONTHS, false));
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // A subscription bought before (say on another install) counts here too.
        TransactionDetails details = bp.getSubscriptionTransactionDetails(SKU);
        // Null when the restored history holds no subscription under SKU; then nothing changes.
        if (details != null)
            onProductPurchased(SKU, details);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.e(TAG, "onBillingError: " + errorCode + " " + error);
        // A purchase the user backed out of shows no error; every other code shows the generic
        // message.
        if (errorCode != Constants.BILLING_RESPONSE_RESULT_USER_CANCELED)
            txt_message.setText(R.string.something_wrong);
    }

    @Override
    public void onBillingInitialized() {
        if (subscribe_pending) {
            // Cleared before the retry, so a later initialization does not start the purchase a
            // second time.
            subscribe_pending = false;
            Subscribe();
        }
    }
}
