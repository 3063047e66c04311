// Part of the replacement for the app's own server: the version check and the coupons, answered
// from the values the server holds (set by tests or the host example).
package replacementserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PremiumPaths {

    private volatile int forceVersionCodeLessThan = 0;
    private final Map<String, Map<String, String>> couponByLanguage = new HashMap<>();

    PremiumPaths(ReplacementServer server) {
        // GET version/check and versionfallback/check: the lowest version code that may still run.
        for (String prefix : new String[]{"version/", "versionfallback/"}) {
            server.route("GET", prefix + "check", false, request -> {
                Map<String, Integer> answer = new LinkedHashMap<>();
                answer.put("forcevcodelessthan", forceVersionCodeLessThan);
                return ReplacementServer.Response.json(answer);
            });
        }
        // GET coupons/refresh?lang=..: the coupon held for the caller's language.
        server.route("GET", "coupons/refresh", true, request -> {
            Map<String, String> coupon;
            synchronized (couponByLanguage) {
                coupon = couponByLanguage.get(request.query.get("lang"));
            }
            if (coupon == null) return ReplacementServer.Response.status(404);
            return ReplacementServer.Response.json(coupon);
        });
    }

    public void setForceVersionCodeLessThan(int versionCode) {
        forceVersionCodeLessThan = versionCode;
    }

    public void setCoupon(String language, String code, String description) {
        Map<String, String> coupon = new LinkedHashMap<>();
        coupon.put("language", language);
        coupon.put("code", code);
        coupon.put("description", description);
        synchronized (couponByLanguage) {
            couponByLanguage.put(language, coupon);
        }
    }
}
