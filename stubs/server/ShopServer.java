// Stand-in for the StoriCart shop server (the real one cannot be had): serves shared/SERVER.md's calls
// from shop-data.json and what the app sends, and the data's images from images/, reached as an HTTP proxy (plain, and CONNECT + TLS with shop.jks).
package server;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.net.ssl.*;
import org.json.*;

import static java.nio.charset.StandardCharsets.*;

public class ShopServer {
    private static ShopServer running;
    private final ServerSocket server;
    private final SSLSocketFactory tls;
    private final JSONArray shops;
    private final Path images;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final TreeMap<Integer, JSONObject> orders = new TreeMap<>();
    private final Map<Integer, String> owners = new HashMap<>();

    private ShopServer(int port) throws Exception {
        Path data = Paths.get(System.getProperty("stubs.data", "stubs/shop-data.json"));
        shops = new JSONObject(new String(Files.readAllBytes(data), UTF_8)).getJSONArray("shops");
        images = data.resolveSibling("images");
        char[] pw = "storicart".toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(data.resolveSibling("shop.jks").toFile(), pw), pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        tls = ctx.getSocketFactory();
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static synchronized ShopServer start(int port) {
        if (running == null) {
            try {
                running = new ShopServer(port);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            ShopServer s = running;
            daemon(() -> {
                try {
                    while (true) {
                        Socket c = s.server.accept();
                        daemon(() -> s.serve(c));
                    }
                } catch (IOException e) {
                }
            });
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Shop server stand-in on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket c) {
        try (c) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                String[] req = line.split(" ");
                int len = 0;
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); )
                    if (h.toLowerCase(Locale.ROOT).startsWith("content-length:")) len = Integer.parseInt(h.substring(15).trim());
                if (req[0].equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
                    out.flush();
                    SSLSocket s = (SSLSocket) tls.createSocket(c, null, true);
                    s.setUseClientMode(false);
                    serve(s);
                    return;
                }
                String body = new String(in.readNBytes(len), UTF_8), res;
                int code, im = req[1].indexOf("/images/");
                Path image = im < 0 ? null : images.resolve(req[1].substring(im + 8));
                boolean png = image != null && Files.isRegularFile(image);
                try {
                    res = png ? "" : handle(req[1], body);
                    code = res == null ? 404 : 200;
                } catch (Exception e) {
                    res = null;
                    code = 400;
                }
                String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Bad Request";
                byte[] b = png ? Files.readAllBytes(image) : (res != null ? res : "{\"error\":\"" + reason + "\"}").getBytes(UTF_8);
                out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + (png ? "image/png" : "application/json; charset=utf-8")
                        + "\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes(ISO_8859_1));
                out.write(b);
                out.flush();
            }
        } catch (IOException e) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int ch; (ch = in.read()) != '\n'; ) {
            if (ch < 0) return b.length() == 0 ? null : b.toString();
            if (ch != '\r') b.append((char) ch);
        }
        return b.toString();
    }

    private synchronized String handle(String target, String body) throws Exception {
        int i = target.indexOf("/services/"), q = target.indexOf('?');
        if (i < 0) return null;
        Map<String, List<String>> p = new HashMap<>();
        if (q >= 0) for (String kv : target.substring(q + 1).split("&")) {
            int e = kv.indexOf('=');
            p.computeIfAbsent(dec(e < 0 ? kv : kv.substring(0, e)), k -> new ArrayList<>()).add(e < 0 ? "" : dec(kv.substring(e + 1)));
        }
        JSONObject shop = shop(one(p, "shopId")), res = new JSONObject();
        JSONArray a = new JSONArray();
        String name = one(p, "prdName").toLowerCase(Locale.ROOT);
        switch (target.substring(i + 10, q < 0 ? target.length() : q)) {
            case "shops":
                for (int k = 0; k < shops.length(); k++)
                    a.put(pick(shops.getJSONObject(k), "shopId", "shopName", "orderSendToPhone", "latitude", "longitude",
                            "minOrderAmount", "minTimeToDeliver", "imageUrlSmall", "imageUrlLarge"));
                return res.put("shops", a).toString();
            case "catalog":
                if ("PRODDETAIL".equals(one(p, "searchType"))) {
                    if (!p.containsKey("productId")) throw new IllegalArgumentException();
                    Set<Integer> ids = new HashSet<>();
                    for (String id : p.get("productId")) ids.add(Integer.valueOf(id));
                    for (JSONObject pr : products(shop)) if (ids.contains(pr.getInt("product-id"))) a.put(pr);
                    return res.put("products", new JSONObject().put("product", a)).toString();
                }
                JSONArray cats = shop == null ? new JSONArray() : shop.getJSONArray("categories");
                for (int k = 0; k < cats.length(); k++)
                    a.put("ALLCATSONLY".equals(one(p, "searchType")) ? pick(cats.getJSONObject(k), "category-id", "category-name") : cats.getJSONObject(k));
                JSONObject cat = new JSONObject().put("categories", new JSONObject().put("category", a));
                return res.put("catalogues", new JSONObject().put("catalogue", new JSONArray().put(cat))).toString();
            case "shopcontact":
                if (shop != null) a.put(pick(shop, "shopName", "orderSendToPhone", "addressLine1", "addressLine2", "street", "city", "state", "country", "zip"));
                return res.put("search", new JSONArray().put(new JSONObject().put("found", shop != null))).put("shops", a).toString();
            case "prdcomjson":
                for (JSONObject pr : products(shop))
                    if (pr.getString("product-short-name").toLowerCase(Locale.ROOT).contains(name))
                        a.put(new JSONObject().put("prodName", pr.getString("product-short-name")).put("productId", pr.getInt("product-id")));
                return res.put("products", a).toString();
            case "prdsearch":
                for (JSONObject pr : products(shop))
                    if (pr.getString("product-short-name").toLowerCase(Locale.ROOT).contains(name)) a.put(camel(pr));
                return res.put("product", a).toString();
            case "register":
                String id = String.valueOf(users.size() + 1);
                users.put(id, new JSONObject(body));
                return res.put("userId", Integer.parseInt(id)).toString();
            case "saveorder":
                return order(new JSONObject(body));
            case "ordersbyuser":
                String uid = one(p, "userId");
                if (user(uid, one(p, "password")) != null)
                    for (Map.Entry<Integer, JSONObject> e : orders.descendingMap().entrySet())
                        if (uid.equals(owners.get(e.getKey()))) a.put(e.getValue());
                return res.put("order", a).toString();
            default:
                return null;
        }
    }

    private String order(JSONObject sent) throws Exception {
        JSONObject o = sent.getJSONArray("order").getJSONObject(0), h = o.getJSONObject("header"), u = h.getJSONObject("user");
        String uid = u.optString("userId");
        JSONObject user = user(uid, u.optString("password"));
        if ("CANCEL".equals(h.optString("action"))) {
            JSONObject st = orders.get(h.optInt("orderId", -1));
            if (user != null && st != null && uid.equals(owners.get(h.getInt("orderId")))
                    && "NEW".equals(st.getJSONObject("header").getJSONObject("status").optString("value"))) {
                st.getJSONObject("header").put("action", "CANCEL")
                        .put("status", new JSONObject().put("description", "Order cancelled").put("value", "CANCELLED"));
                return wrap(st);
            }
            h.put("action", "REJECTED");
            return sent.toString();
        }
        Set<Integer> ids = new HashSet<>();
        for (JSONObject pr : products(shop(h.getJSONObject("shop").optString("shopId")))) ids.add(pr.getInt("product-id"));
        JSONArray items = o.getJSONObject("items").getJSONArray("item");
        String reject = user == null ? "REJECTED" : null, cur = "INR";
        for (int k = 0; k < items.length() && reject == null; k++)
            if (!ids.contains(items.getJSONObject(k).getInt("productId"))) reject = "OUT_OF_STOCK";
        if (reject != null) {
            h.getJSONObject("status").put("value", reject);
            return sent.toString();
        }
        double total = 0;
        for (int k = 0; k < items.length(); k++) {
            JSONObject it = items.getJSONObject(k), pr = it.getJSONObject("price");
            double offer = pr.optDouble("offer", 0);
            total += it.getDouble("quantity") * (offer > 0 ? offer : pr.getDouble("actual"));
            cur = pr.optString("currency", cur);
            it.put("status", new JSONObject().put("value", "NEW"));
        }
        int id = orders.isEmpty() ? 1 : orders.lastKey() + 1;
        h.put("orderId", id).put("orderDate", new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ss.SSSZ").format(new Date()))
                .put("totalAmount", new JSONObject().put("value", total).put("currency", cur))
                .put("user", new JSONObject().put("userName", user.optString("firstName")));
        orders.put(id, o);
        owners.put(id, uid);
        JSONObject answer = new JSONObject(o.toString());
        answer.getJSONObject("header").getJSONObject("status").put("value", "CREATED_SUCCESSFULLY");
        return wrap(answer);
    }

    private JSONObject user(String id, String password) {
        JSONObject u = users.get(id);
        return u != null && u.optString("password").equals(password) ? u : null;
    }

    private JSONObject shop(String id) throws JSONException {
        for (int k = 0; k < shops.length(); k++)
            if (String.valueOf(shops.getJSONObject(k).getInt("shopId")).equals(id)) return shops.getJSONObject(k);
        return null;
    }

    private static List<JSONObject> products(JSONObject shop) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        JSONArray cats = shop == null ? new JSONArray() : shop.getJSONArray("categories");
        for (int k = 0; k < cats.length(); k++) {
            JSONArray ps = cats.getJSONObject(k).getJSONObject("products").getJSONArray("product");
            for (int j = 0; j < ps.length(); j++) r.add(ps.getJSONObject(j));
        }
        return r;
    }

    private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject r = new JSONObject();
        for (String k : keys) r.put(k, o.get(k));
        return r;
    }

    private static JSONObject camel(JSONObject o) throws JSONException {
        JSONObject r = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next(), c = "";
            for (String part : k.split("-")) c += c.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1);
            r.put(c, o.get(k));
        }
        return r;
    }

    private static String wrap(JSONObject order) throws JSONException {
        return new JSONObject().put("order", new JSONArray().put(order)).toString();
    }

    private static String one(Map<String, List<String>> p, String key) {
        return p.containsKey(key) ? p.get(key).get(0) : "";
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, UTF_8);
    }
}
