package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

/**
 * The portal's taxi paths (cities, fleets, booking dates and times, dispatch and booking requests) and
 * its high-speed-rail timetable (dates, stations, time windows, trains between two stations).
 */
class CallcarHsr {

    static final String NO_FLEET = "目前暫無提供計程車行資料";

    static void register(Portal p) {
        p.on("/mobile_and/taxi_city.php", q -> order("data", p.table("taxi_cities")));
        // A city without fleets gets the one row the screens read as "no company".
        p.on("/mobile_and/taxi_convoys.php", q -> {
            List<JSONObject> rows = p.where("taxi_convoys", "cityname", q.getOrDefault("order_city_name", ""));
            return new JSONObject().put("func", "order_detail").put("data", rows.isEmpty()
                    ? new JSONArray().put(new JSONObject().put("car_name", NO_FLEET).put("car_tel", "")) : new JSONArray(rows));
        });
        p.on("/mobile_and/taxi_special_convoys.php", q -> {
            List<JSONObject> rows = p.where("taxi_special_convoys", "comid", q.getOrDefault("comid", ""));
            return new JSONObject().put("func", "order_detail").put("data", rows.isEmpty()
                    ? new JSONArray().put(new JSONObject().put("car_name", NO_FLEET).put("city_name", "")) : new JSONArray(rows));
        });
        // Bookings start the day after today (no same-day booking).
        p.on("/mobile_and/taxi_date.php", q -> {
            JSONObject s = p.first("taxi_service");
            JSONArray data = new JSONArray();
            for (int i = 1; i <= s.getInt("days_ahead"); i++) {
                LocalDate d = LocalDate.now().plusDays(i);
                data.put(new JSONObject().put("now_time", d.toString()).put("week", weekday(d.getDayOfWeek(), TextStyle.FULL)));
            }
            return order("data", data);
        });
        p.on("/mobile_and/taxi_time.php", q -> {
            JSONObject s = p.first("taxi_service");
            JSONArray hours = new JSONArray();
            JSONArray minutes = new JSONArray();
            for (int h = s.getInt("first_hour"); h <= s.getInt("last_hour"); h++) {
                hours.put(new JSONObject().put("time_hour", String.format("%02d", h)));
            }
            for (int m = 0; m < 60; m += s.getInt("minute_step")) {
                minutes.put(new JSONObject().put("time_minute", String.format("%02d", m)));
            }
            return order("data_hour", hours).put("data_minute", minutes);
        });
        p.on("/mobile_and/taxi_period.php", q -> {
            JSONArray data = new JSONArray();
            for (DayOfWeek d : DayOfWeek.values()) {
                data.put(new JSONObject().put("one_week", weekday(d, TextStyle.FULL)));
            }
            return new JSONObject().put("func", "order_week").put("data_week", data);
        });
        // p1 3 is the taxi service; p2 1 a car now, p2 2 a booking, which needs its dt. The resident and the
        // fleet must belong to the community. stat is the stored request's id, "0" when refused.
        p.on("/mobile_and/put_taxi_service.php", q -> {
            String comid = q.getOrDefault("comid", "");
            String p2 = q.getOrDefault("p2", "");
            boolean ok = "3".equals(q.get("p1")) && p.first("residents", "comid", comid, "iintid", q.getOrDefault("iintid", "")) != null
                    && p.first("taxi_special_convoys", "comid", comid, "car_name", q.getOrDefault("tn", "")) != null
                    && ("1".equals(p2) || "2".equals(p2) && !q.getOrDefault("dt", "").trim().isEmpty());
            String id = "0";
            if (ok) {
                id = p.nextId("taxi_bookings", "id");
                p.table("taxi_bookings").put(new JSONObject(q).put("id", id));
            }
            return new JSONObject().put("func", "new_svc").put("stat", id);
        });

        // Tickets sell from today on; week is the "(一)".."(日)" label the route screen turns into 1..7.
        p.on("/mobile_and/high_speed_rail_date.php", q -> {
            JSONArray data = new JSONArray();
            for (int i = 0; i < p.first("hsr_service").getInt("days_ahead"); i++) {
                LocalDate d = LocalDate.now().plusDays(i);
                data.put(new JSONObject().put("year", "" + d.getYear()).put("month", "" + d.getMonthValue())
                        .put("day", "" + d.getDayOfMonth()).put("week", "(" + weekday(d.getDayOfWeek(), TextStyle.NARROW) + ")")
                        .put("now_time", d.toString()));
            }
            return order("data", data);
        });
        p.on("/mobile_and/high_speed_rail_station.php", q -> order("data", p.table("hsr_stations")));
        p.on("/mobile_and/high_speed_rail_time.php", q -> order("data", p.table("hsr_time_parts")));
        // A station's "minute" is its running time from the first station southbound. A southbound train
        // leaves the first station at "leave", a northbound one the last station. The trains listed run
        // that way on that weekday and leave the start station inside the window.
        p.on("/mobile_and/high_speed_rail_route.php", q -> {
            JSONObject from = p.first("hsr_stations", "station", q.getOrDefault("order_station_start", ""));
            JSONObject to = p.first("hsr_stations", "station", q.getOrDefault("order_station_end", ""));
            JSONArray data = new JSONArray();
            if (from != null && to != null && from != to) {
                String dir = from.getInt("minute") < to.getInt("minute") ? "S" : "N";
                int last = 0;
                for (JSONObject s : p.where("hsr_stations")) {
                    last = Math.max(last, s.getInt("minute"));
                }
                String week = q.getOrDefault("order_week", "");
                for (JSONObject t : p.where("hsr_trains", "dir", dir)) {
                    LocalTime leave = LocalTime.parse(t.getString("leave"));
                    String dep = at(leave, dir, from.getInt("minute"), last);
                    String arr = at(leave, dir, to.getInt("minute"), last);
                    if (week.length() == 1 && t.getString("days").contains(week)
                            && dep.compareTo(q.getOrDefault("start_time", "")) >= 0 && dep.compareTo(q.getOrDefault("end_time", "")) < 0) {
                        data.put(new JSONObject().put("train_num", t.getString("train_num"))
                                .put("train_time_range", dep).put("train_time", arr));
                    }
                }
            }
            return new JSONObject().put("func", "order_detail").put("data", data);
        });
    }

    private static JSONObject order(String key, Object rows) throws Exception {
        return new JSONObject().put("func", "order").put(key, rows);
    }

    private static String weekday(DayOfWeek d, TextStyle style) {
        return d.getDisplayName(style, Locale.TRADITIONAL_CHINESE);
    }

    private static String at(LocalTime leave, String dir, int minute, int last) {
        return leave.plusMinutes("S".equals(dir) ? minute : last - minute).toString();
    }
}
