package com.quatazo.sdk.pay.track;

import com.hk.zenvenix.common.utils.HKLogger;

import org.json.JSONObject;

import java.util.Random;

/**
 * The ad platform's callback rules: ratio is the share of reports to drop (0 none, 1 all), live_days
 * how many days after registering a payment is still reported (absent: no limit), service_time the
 * server's time in seconds, fixed an amount that replaces the real one (0: none).
 */
public class TrackConfig {
    private static final Random RANDOM = new Random();
    private final JSONObject rules;
    private boolean ratioMatch;

    public TrackConfig(JSONObject rules) {
        this.rules = rules;
    }

    /**
     * Draws whether the ratio drops this payment's report.
     */
    public void match(long amount) {
        double ratio = rules.optDouble("ratio", 0);
        ratioMatch = RANDOM.nextDouble() < ratio;
        HKLogger.i("track amount " + amount + " ratio " + ratio + " dropped " + ratioMatch);
    }

    public boolean isRatioMatch() {
        return ratioMatch;
    }

    public long getServiceTime() {
        return rules.optLong("service_time");
    }

    public int getLiveDays() {
        return rules.optInt("live_days", -1);
    }

    public long getFixed() {
        return rules.optLong("fixed");
    }
}
