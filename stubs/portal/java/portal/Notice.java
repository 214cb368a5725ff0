package portal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The notice-consent screens' paths: the push consent of an account and its device, and the culture feed
 * (an outside host that Myfare_loadpicture_2cata.culture_str points here) read before the community picture.
 */
class Notice {

    static void register(Portal p) {
        // Records the consent of this account on this device. "OK" when it is new (the notice is shown),
        // "NO" when it was recorded before (nothing more to read); an unknown account gets no reply.
        p.on("/mobile_and/set_regid_consent_android.php", q -> {
            String acc = q.getOrDefault("acc", ""), regid = q.getOrDefault("regid", "");
            if (p.first("residents", "iextid", acc) == null) {
                return null;
            }
            if (p.first("consents", "acc", acc, "regid", regid) != null) {
                return new JSONObject().put("status", "NO");
            }
            p.table("consents").put(new JSONObject().put("acc", acc).put("regid", regid));
            return new JSONObject().put("status", "OK");
        });
        // The shows of one category.
        p.on("/frontsite/trans/SearchShowAction.do", q -> new JSONArray(p.where("shows", "category", q.get("category"))));
    }
}
