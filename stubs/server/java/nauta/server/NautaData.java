// Stand-in for the app's backend server (stubs/server): the answers, computed from the request and
// the data file data.json (loaded from the class path), plus what the app posts (kept in memory).
package nauta.server;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NautaData {

    /** Product fields GetDataset reads with getString: each is sent, "" when the data has none. */
    private static final String[] PRODUCT_FIELDS = {"name", "description", "coordinata_x", "coordinata_y", "link_web",
            "major", "minor", "telefono", "advertising_interval", "idmagento", "tipo_prodotto", "coupon", "linee_trasp",
            "tipo", "attivita", "checkin_link"};
    private static final String[] BEACON_FIELDS = {"name", "description", "coordinata_x", "coordinata_y", "major", "minor"};
    private static final String[] NEWS_FIELDS = {"titolo", "img", "descrizione", "dateFrom", "dateTo"};
    /** Codice fiscale: 6 letters, 2 digits, letter, 2 digits, letter, 3 digits, letter. */
    private static final Pattern CODICE_FISCALE = Pattern.compile("[A-Z]{6}[0-9]{2}[A-Z][0-9]{2}[A-Z][0-9]{3}[A-Z]");

    private final JSONObject data;
    final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
    final Map<String, Set<String>> members = new ConcurrentHashMap<String, Set<String>>();

    NautaData() throws Exception {
        try (InputStream in = NautaData.class.getResourceAsStream("/data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private JSONArray cities() throws JSONException {
        return data.getJSONArray("cities");
    }

    /** POST comuni: the active cities. */
    JSONObject comuni() throws JSONException {
        JSONArray d = new JSONArray();
        for (int i = 0; i < cities().length(); i++) {
            JSONObject c = cities().getJSONObject(i);
            if (c.getBoolean("active")) d.put(new JSONObject().put("citta", c.getString("citta")).put("idcitta", c.getInt("idcitta")));
        }
        return new JSONObject().put("d", d);
    }

    private JSONObject cityBy(String key, String value) throws JSONException {
        for (int i = 0; i < cities().length(); i++) {
            JSONObject c = cities().getJSONObject(i);
            if (c.getString(key).equals(value)) return c;
        }
        return null;
    }

    private JSONObject cityByBhd(String major) throws JSONException {
        for (int i = 0; i < cities().length(); i++) {
            JSONObject c = cities().getJSONObject(i);
            JSONArray bhd = c.getJSONArray("bhd");
            for (int j = 0; j < bhd.length(); j++) if (c.getBoolean("active") && bhd.getString(j).equals(major)) return c;
        }
        return null;
    }

    /** The city nearest to lat/lng within radius_km, or null. */
    private JSONObject nearest(String lat, String lng) throws JSONException {
        double la, lo;
        try {
            la = Double.parseDouble(lat);
            lo = Double.parseDouble(lng);
        } catch (Exception e) {
            return null;
        }
        JSONObject best = null;
        double bestKm = data.getDouble("radius_km");
        for (int i = 0; i < cities().length(); i++) {
            JSONObject c = cities().getJSONObject(i);
            double km = km(la, lo, c.getDouble("lat"), c.getDouble("lng"));
            if (km <= bestKm) {
                best = c;
                bestKm = km;
            }
        }
        return best;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A text of the data: either a plain string or {"it","en"}, read in the asked language. */
    private static String text(Object v, String lang) throws JSONException {
        if (v instanceof JSONObject) return ((JSONObject) v).getString(lang);
        return v == null ? "" : v.toString();
    }

    private static String lang(Map<String, String> q) {
        return "english".equals(q.get("lingua")) ? "en" : "it";
    }

    /** A value naming a file of this server ("/img/x.png") becomes its full URL. */
    private static String url(String v, String base) {
        return v.startsWith("/") ? base + v : v;
    }

    private static JSONObject copy(JSONObject from, String[] fields, String lang, String base) throws JSONException {
        JSONObject o = new JSONObject();
        for (String f : fields) {
            String v = text(from.opt(f), lang);
            o.put(f, f.equals("link_web") || f.equals("img") ? url(v, base) : v);
        }
        return o;
    }

    /** GET responder .../type/noeventi/...: the dataset of the city by bhdm, idc or position. */
    JSONObject dataset(Map<String, String> q, String base) throws JSONException {
        String lang = lang(q);
        JSONObject city;
        if (q.containsKey("bhdm")) city = cityByBhd(q.get("bhdm"));
        else if (q.containsKey("idc")) city = cityBy("idcitta", q.get("idc"));
        else city = nearest(q.get("lat"), q.get("lng"));

        if (city == null) return new JSONObject().put("e", "false");
        if (!city.getBoolean("active")) {
            return new JSONObject().put("inactive", "true").put("e", "false")
                    .put("localita", city.getString("citta")).put("store", city.getString("store"));
        }

        JSONArray d = new JSONArray();
        JSONArray products = city.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            JSONObject o = copy(p, PRODUCT_FIELDS, lang, base);
            o.put("category", p.getJSONArray("category"));
            JSONArray img = new JSONArray();
            for (int j = 0; j < p.getJSONArray("img").length(); j++) img.put(url(p.getJSONArray("img").getString(j), base));
            o.put("img", img);
            d.put(o);
        }

        JSONArray b = new JSONArray();
        JSONArray beacons = city.getJSONArray("beacons");
        for (int i = 0; i < beacons.length(); i++) {
            JSONObject o = copy(beacons.getJSONObject(i), BEACON_FIELDS, lang, base);
            o.put("category", beacons.getJSONObject(i).getJSONArray("category"));
            b.put(o);
        }

        // Majors of the beacons that lead to another active city's dataset.
        JSONArray bhd = new JSONArray();
        for (int i = 0; i < cities().length(); i++) {
            JSONObject c = cities().getJSONObject(i);
            if (c == city || !c.getBoolean("active")) continue;
            for (int j = 0; j < c.getJSONArray("bhd").length(); j++) bhd.put(c.getJSONArray("bhd").getString(j));
        }

        JSONArray categories = new JSONArray();
        JSONArray cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            JSONObject o = new JSONObject();
            for (String k : new String[] {"categoria", "traduzione", "idcategoria", "parent_cat", "posizione", "has_prod", "has_marker"}) {
                o.put(k, c.get(k).toString());
            }
            categories.put(o);
        }

        return new JSONObject().put("e", "true").put("localita", city.getString("citta")).put("store", city.getString("store"))
                .put("d", d).put("tr", city.getJSONArray("transport")).put("b", b).put("bhd", bhd).put("categories", categories);
    }

    /** POST responder .../type/eventi/...: events, communications and alerts of a city (idc -1: all). */
    JSONObject lastMinute(Map<String, String> q, String base) throws JSONException {
        String lang = lang(q);
        List<JSONObject> chosen = new ArrayList<JSONObject>();
        if ("-1".equals(q.get("idc"))) {
            for (int i = 0; i < cities().length(); i++) chosen.add(cities().getJSONObject(i));
        } else {
            JSONObject city;
            if (q.containsKey("idc")) city = cityBy("idcitta", q.get("idc"));
            else if (q.containsKey("idmag")) city = cityBy("store", q.get("idmag"));
            else city = nearest(q.get("lat"), q.get("lng"));
            if (city == null) return new JSONObject().put("e", "false");
            chosen.add(city);
        }
        JSONObject answer = new JSONObject().put("e", "true");
        String[][] lists = {{"d", "events"}, {"c", "communications"}, {"al", "alerts"}};
        for (String[] l : lists) {
            JSONArray out = new JSONArray();
            for (JSONObject city : chosen) {
                JSONArray items = city.getJSONArray(l[1]);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    JSONObject o = copy(item, NEWS_FIELDS, lang, base);
                    o.put("id", item.getInt("id")).put("answerType", item.getInt("answerType"));
                    out.put(o);
                }
            }
            answer.put(l[0], out);
        }
        return answer;
    }

    /** The product with this idmagento, in any city, or null. */
    private JSONObject product(String idmagento) throws JSONException {
        for (int i = 0; i < cities().length(); i++) {
            JSONArray products = cities().getJSONObject(i).getJSONArray("products");
            for (int j = 0; j < products.length(); j++) {
                if (products.getJSONObject(j).getString("idmagento").equals(idmagento)) return products.getJSONObject(j);
            }
        }
        return null;
    }

    /** The product with this idmagento that can be a coupon, or null. */
    JSONObject couponProduct(String idmagento) throws JSONException {
        JSONObject p = product(idmagento);
        return p != null && p.getString("coupon").equals("SI") ? p : null;
    }

    /** GET /web/<idmagento>: the page a web product links to. */
    String webPage(String idmagento) throws JSONException {
        JSONObject p = product(idmagento);
        if (p == null) return null;
        return "<html><body><h1>" + text(p.get("name"), "it") + "</h1>" + text(p.get("description"), "it") + "</body></html>";
    }

    /** "H:M" (one-digit minutes allowed) as minutes of the day. */
    private static int minutes(String hm) {
        String[] t = hm.trim().split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    /**
     * GET getNextOrariMobile (linea: the stop's lines joined by _, pensilina: its idmagento,
     * orario: H:M): the next three departures of each line at or after orario.
     */
    String timetable(Map<String, String> q) throws JSONException {
        JSONObject stop = product(q.getOrDefault("pensilina", ""));
        int from = minutes(q.getOrDefault("orario", ""));
        StringBuilder page = new StringBuilder("<html><body><h1>").append(stop == null ? q.get("pensilina") : text(stop.get("name"), "it"))
                .append("</h1><p>Prossime partenze dalle ").append(String.format("%02d:%02d", from / 60, from % 60)).append("</p>");
        JSONObject orari = stop == null ? null : stop.optJSONObject("orari");
        if (orari == null) return page.append("<p>Nessun orario per questa fermata.</p></body></html>").toString();
        page.append("<ul>");
        for (String linea : q.getOrDefault("linea", "").split("_")) {
            List<String> next = new ArrayList<String>();
            JSONArray times = orari.optJSONArray(linea);
            for (int i = 0; times != null && i < times.length() && next.size() < 3; i++) {
                if (minutes(times.getString(i)) >= from) next.add(times.getString(i));
            }
            page.append("<li>Linea ").append(linea).append(": ")
                    .append(next.isEmpty() ? "nessun'altra corsa oggi" : String.join(", ", next)).append("</li>");
        }
        return page.append("</ul></body></html>").toString();
    }

    /** POST fblogin with {"d":{user}}: the user is kept. */
    JSONObject fblogin(String body) throws JSONException {
        boolean stored = false;
        try {
            JSONObject user = new JSONObject(body).getJSONObject("d");
            users.put(user.optString("ut_uuid"), user);
            stored = true;
        } catch (JSONException e) {
            // not a {"d":{...}} body: nothing is kept
        }
        return new JSONObject().put("d", stored);
    }

    /** POST register/uuid/U/token/T: the token is kept. */
    JSONObject register(String uuid, String token) throws JSONException {
        tokens.put(uuid, token);
        return new JSONObject().put("d", true);
    }

    private synchronized JSONObject group(String code) throws JSONException {
        JSONArray groups = data.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("code").equals(code)) return groups.getJSONObject(i);
        }
        return null;
    }

    /**
     * GET/POST first/nautagroups (name): the form, or the group created with a new code made from
     * its name (letters and digits, upper case, at most 8, a number added while it is taken).
     */
    synchronized String groupsPage(Map<String, String> form) throws JSONException {
        String name = form == null ? null : form.getOrDefault("name", "").trim();
        if (name == null || name.isEmpty()) {
            return "<html><body><h1>Crea un gruppo</h1>" + (name == null ? "" : "<p>Inserisci il nome del gruppo.</p>")
                    + "<form method=\"post\" action=\"/nautaconnect/public/first/nautagroups\">"
                    + "<input name=\"name\" placeholder=\"Nome del gruppo\"> <input type=\"submit\" value=\"Crea\"></form></body></html>";
        }
        String base = name.toUpperCase().replaceAll("[^A-Z0-9]", "");
        base = base.isEmpty() ? "GRUPPO" : base.substring(0, Math.min(8, base.length()));
        String code = base;
        for (int n = 2; group(code) != null; n++) code = base + n;
        data.getJSONArray("groups").put(new JSONObject().put("name", name).put("code", code));
        return "<html><body><h1>Gruppo creato</h1><p>Codice del gruppo: <b id=\"codice\">" + code
                + "</b></p><p>Usalo nell'app per iscriverti.</p></body></html>";
    }

    /** GET groups/uuid/U: the groups this uuid belongs to. */
    JSONObject groupsOf(String uuid) throws JSONException {
        JSONArray out = new JSONArray();
        for (String code : members.getOrDefault(uuid, Set.of())) {
            JSONObject g = group(code);
            out.put(new JSONObject().put("name", g.getString("name")).put("code", code));
        }
        return new JSONObject().put("groups", out);
    }

    private static JSONObject status(boolean ok, String error) throws JSONException {
        return new JSONObject().put("status", ok).put("error", error);
    }

    /** POST registergroup (uuid, cf, cg). */
    JSONObject registerGroup(Map<String, String> form) throws JSONException {
        String cg = form.getOrDefault("cg", ""), cf = form.getOrDefault("cf", "");
        if (group(cg) == null) return status(false, "Codice gruppo inesistente");
        if (!CODICE_FISCALE.matcher(cf.toUpperCase()).matches()) return status(false, "Codice fiscale non valido");
        members.computeIfAbsent(form.getOrDefault("uuid", ""), k -> new LinkedHashSet<String>()).add(cg);
        return status(true, "");
    }

    /** POST removegroup (uuid, cg). */
    JSONObject removeGroup(Map<String, String> form) throws JSONException {
        String cg = form.getOrDefault("cg", "");
        if (group(cg) == null) return status(false, "Codice gruppo inesistente");
        Set<String> codes = members.get(form.getOrDefault("uuid", ""));
        if (codes == null || !codes.remove(cg)) return status(false, "Non sei iscritto a questo gruppo");
        return status(true, "");
    }
}
