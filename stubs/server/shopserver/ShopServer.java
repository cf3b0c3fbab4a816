/*
 * Stand-in for the shop's backend: the real server behind app.example, shop.example, mall.example, api.example,
 * shop-api.example and api.shop-backend.example (port 10101) can't be had here, so this small JDK-only program
 * answers every endpoint the app calls (the project's "Server endpoints" list) from the seed data in
 * stubs/seed/seed.txt (format described at the top of that file), keeping all state in memory.
 * Its SMS gateway is a stand-in too: it only logs the codes it "sends".
 *
 * Alone:      java stubs/server/shopserver/ShopServer.java            (from the repository root; Ctrl+C stops it)
 * From tests: ShopServer s = ShopServer.start(); ... s.stop();      (seed folder: -Dshop.seed=..., default stubs/seed)
 * The host names reach 127.0.0.1 through stubs/hosts (-Djdk.net.hosts.file=stubs/hosts); the host is ignored here.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
    public static final int PORT = 10101;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String SUFFIX = "_14097";
    private static final Pattern BANNER_PAGE = Pattern.compile("/iworld/(\\d+)\\.jhtml");

    static class Brand { int id, category; String name; }
    static class Goods { int id, category, brand, salecount, isNew, isTejia; String title, img; BigDecimal price, saleprice; }
    static class Banner { int id; String title, img; }
    static class User {
        String name, pwd, vipinfo, couponInfo, xm = "", dh = "", dz = "";
        BigDecimal discount; boolean disabled; int coupon;
    }
    static class Line { Goods goods; int count; }
    static class Order {
        int id, paytype, payed, dstate, isVip; String orderno, vipinfo; User user; List<Line> lines;
        BigDecimal total, pay;
    }

    private final File seedDir;
    private final long startMillis = System.currentTimeMillis();
    private final Map<Integer, String> categories = new LinkedHashMap<Integer, String>();
    private final List<Brand> brands = new ArrayList<Brand>();
    private final Map<Integer, Goods> goods = new LinkedHashMap<Integer, Goods>();
    private final List<Banner> banners = new ArrayList<Banner>();
    private final List<String> splash = new ArrayList<String>();
    private final Map<Integer, String> districts = new LinkedHashMap<Integer, String>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final List<Order> orders = new ArrayList<Order>();
    private final List<String> feedback = new ArrayList<String>();
    private final Map<String, String> smsPending = new HashMap<String, String>();
    private final Map<String, String> smsSent = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private String version = "0", versionDes = "", packageFile = "";
    private volatile long offerEndMillis;
    private String rsaPrivate;
    private HttpServer http;
    private ExecutorService pool;
    private volatile boolean verbose;

    private ShopServer(File seedDir) { this.seedDir = seedDir.getAbsoluteFile(); }

    /** Starts a server with fresh state from the seed folder (system property "shop.seed", else stubs/seed). */
    public static ShopServer start() throws IOException {
        ShopServer s = new ShopServer(new File(System.getProperty("shop.seed", "stubs/seed")));
        s.loadSeed();
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            s.rsaPrivate = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "shop-server");
                t.setDaemon(true);
                return t;
            }
        });
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), PORT), 50);
        final ShopServer server = s;
        s.http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException { server.handle(ex); }
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    /** Stops at once and frees the port for the next start. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The last SMS code "sent" to that mobile, or null. */
    public synchronized String lastSmsCode(String mobile) { return smsSent.get(mobile); }

    /** When the special offer ends (ms since the epoch); seeded as start-up + the seed's offer minutes. */
    public long offerEndMillis() { return offerEndMillis; }

    public void setOfferEndMillis(long millis) { offerEndMillis = millis; }

    /** Marks an (Alipay) order as paid, as the pay provider's notification would. */
    public synchronized void markPaid(String orderid) {
        Order o = order(orderid);
        if (o != null) o.payed = 1;
    }

    /** The feedback texts received, oldest first. */
    public synchronized List<String> feedback() { return new ArrayList<String>(feedback); }

    /** The orders, oldest first, each as "orderid|user|goodsid:count,...|paytype|payed|orderprice|payprice|xm|dh|dz". */
    public synchronized List<String> orders() {
        List<String> out = new ArrayList<String>();
        for (Order o : orders) {
            out.add(o.id + "|" + o.user.name + "|" + goodsinfo(o) + "|" + o.paytype + "|" + o.payed + "|" + money(o.total)
                    + "|" + money(o.pay) + "|" + o.user.xm + "|" + o.user.dh + "|" + o.user.dz);
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        ShopServer s = start();
        s.verbose = true;
        System.out.println("Shop server stand-in on http://127.0.0.1:" + PORT + " (seed " + s.seedDir + "); Ctrl+C stops it");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() throws IOException {
        File file = new File(seedDir, "seed.txt");
        if (!file.isFile()) throw new IOException("no seed file " + file + " (set -Dshop.seed or run from the repository root)");
        long offerMinutes = 0;
        for (String raw : Files.readAllLines(file.toPath(), UTF8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            String kind = f[0];
            if (kind.equals("offer")) {
                offerMinutes = Long.parseLong(f[1]);
            } else if (kind.equals("version")) {
                version = f[1]; packageFile = f[2]; versionDes = f[3];
            } else if (kind.equals("category")) {
                categories.put(Integer.parseInt(f[1]), f[2]);
            } else if (kind.equals("brand")) {
                Brand b = new Brand();
                b.id = Integer.parseInt(f[1]); b.category = Integer.parseInt(f[2]); b.name = f[3];
                brands.add(b);
            } else if (kind.equals("goods")) {
                Goods g = new Goods();
                g.id = Integer.parseInt(f[1]); g.category = Integer.parseInt(f[2]); g.brand = Integer.parseInt(f[3]);
                g.title = f[4]; g.price = amount(f[5]); g.saleprice = amount(f[6]); g.salecount = Integer.parseInt(f[7]);
                g.isNew = Integer.parseInt(f[8]); g.isTejia = Integer.parseInt(f[9]); g.img = f[10];
                goods.put(g.id, g);
            } else if (kind.equals("banner")) {
                Banner b = new Banner();
                b.id = Integer.parseInt(f[1]); b.title = f[2]; b.img = f[3];
                banners.add(b);
            } else if (kind.equals("splash")) {
                splash.add(f[1]);
            } else if (kind.equals("district")) {
                districts.put(Integer.parseInt(f[1]), f[2]);
            } else if (kind.equals("user")) {
                User u = newUser(f[1], f[2]);
                u.discount = new BigDecimal(f[3]); u.vipinfo = f[4]; u.disabled = f[5].equals("1");
                u.coupon = Integer.parseInt(f[6]); u.couponInfo = f[7];
                if (f.length > 10) { u.xm = f[8]; u.dh = f[9]; u.dz = f[10]; }
            } else if (kind.equals("order")) {
                List<Line> lines = parseGoodsinfo(f[5]);
                if (!users.containsKey(f[1]) || lines == null) throw new IOException("bad seed order: " + line);
                Order o = newOrder(users.get(f[1]), Integer.parseInt(f[2]), lines);
                o.payed = Integer.parseInt(f[3]); o.dstate = Integer.parseInt(f[4]);
            } else {
                throw new IOException("unknown seed line: " + line);
            }
        }
        offerEndMillis = startMillis + offerMinutes * 60000L;
    }

    private User newUser(String name, String pwd) {
        User u = new User();
        u.name = name; u.pwd = pwd; u.discount = BigDecimal.ONE; u.vipinfo = "普通会员"; u.couponInfo = "";
        users.put(name, u);
        return u;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Map<String, String> p = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), UTF8), p);
            if (verbose) System.out.println(ex.getRequestMethod() + " " + path + " " + p);
            Object answer;
            synchronized (this) { answer = route(path, p); }
            Matcher banner = BANNER_PAGE.matcher(path);
            String page = banner.matches() ? bannerPage(num(banner.group(1), -1)) : null;
            if (answer != null) {
                send(ex, 200, "application/json; charset=UTF-8", json(answer).getBytes(UTF8));
            } else if (page != null) {
                send(ex, 200, "text/html; charset=UTF-8", page.getBytes(UTF8));
            } else {
                File f = new File(seedDir, path).getCanonicalFile();
                boolean inside = f.getPath().startsWith(seedDir.getCanonicalPath() + File.separator);
                if (ex.getRequestMethod().equals("GET") && inside && f.isFile()) {
                    send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(UTF8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".html")) return "text/html; charset=UTF-8";
        if (n.endsWith(".txt")) return "text/plain; charset=UTF-8";
        return "application/octet-stream";
    }

    private String bannerPage(int id) {
        for (Banner b : banners) {
            if (b.id == id && id > 0) {
                String t = html(b.title);
                return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + t + "</title></head>\n<body><h1>" + t
                        + "</h1><img src=\"" + html(b.img) + "\" alt=\"" + t + "\"><p>" + t + "：活动详情请见店内公告。</p></body></html>\n";
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- endpoints

    /** The JSON answer for an endpoint path, or null when the path is no endpoint. */
    private Object route(String s, Map<String, String> p) throws Exception {
        if (s.equals("/versionCodedzb.jhtml")) {
            if (compareVersions(version, val(p, "iworldAppVersion")) <= 0) return obj("code", 0);
            byte[] pkg = Files.readAllBytes(new File(seedDir, packageFile).toPath());
            return obj("code", obj("iworldAppVersion", version, "hashCode", md5(pkg), "versionDes", versionDes,
                    "path", "http://app.example:" + PORT + "/" + packageFile));
        } else if (s.equals("/OAuth3.jhtml")) {
            User u = user(p.get("name"));
            if (u == null || !u.pwd.equals(p.get("pwd"))) return obj("code", 0);
            if (u.disabled) return obj("info", -29);
            return obj("info", 1, "accessToken", md5((u.name + ":" + u.pwd + ":" + startMillis).getBytes(UTF8)));
        } else if (s.equals("/AdroidFlashScreen.jhtml")) {
            return obj("infos", new ArrayList<String>(splash.subList(0, Math.min(3, splash.size()))));
        } else if (s.equals("/shopping/getFourNewsTop.jhtml")) {
            List<Object> rows = new ArrayList<Object>();
            for (Banner b : banners.subList(0, Math.min(4, banners.size()))) rows.add(obj("id", b.id, "title", b.title, "titleImg", b.img));
            return obj("infos", rows);
        } else if (s.equals("/shopping/getGoodsListByType.jhtml")) {
            String type = val(p, "type");
            boolean offer = type.equals("2");
            if (!offer && !type.equals("1")) return obj("code", 0);
            if (offer && System.currentTimeMillis() >= offerEndMillis) return obj("code", -2);
            List<Goods> list = new ArrayList<Goods>();
            for (Goods g : goods.values()) if ((offer ? g.isTejia : g.isNew) == 1) list.add(g);
            Map<String, Object> answer = goodsPage(list, p);
            if (offer && answer.containsKey("infos")) {
                answer.put("endtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(offerEndMillis)));
            }
            return answer;
        } else if (s.equals("/shopping/getCategoryList.jhtml")) {
            List<Object> rows = new ArrayList<Object>();
            for (Map.Entry<Integer, String> c : categories.entrySet()) rows.add(obj("id", c.getKey(), "title", c.getValue()));
            return rows.isEmpty() ? obj("code", 0) : obj("code", 1, "infos", rows);
        } else if (s.equals("/shopping/getGoodsListByCategoryId.jhtml")) {
            int category = num(p.get("id"), -1), brand = num(p.get("brandid"), 0);
            String q = val(p, "qname").toLowerCase();
            List<Object> brandRows = new ArrayList<Object>();
            for (Brand b : brands) if (b.category == category) brandRows.add(obj("id", b.id, "brandname", b.name));
            // The app preselects the first brand of the picker, so "all brands" (id 0) comes first.
            if (!brandRows.isEmpty()) brandRows.add(0, obj("id", 0, "brandname", "全部品牌"));
            List<Goods> list = new ArrayList<Goods>();
            for (Goods g : goods.values()) {
                if (g.category == category && (brand == 0 || g.brand == brand) && g.title.toLowerCase().contains(q)) list.add(g);
            }
            Map<String, Object> answer = brandRows.isEmpty() ? obj("codebrand", 0) : obj("codebrand", 1, "brandinfos", brandRows);
            answer.putAll(goodsPage(list, p));
            return answer;
        } else if (s.equals("/shopping/getGoodsListByname.jhtml")) {
            String q = val(p, "qname").toLowerCase();
            List<Goods> list = new ArrayList<Goods>();
            for (Goods g : goods.values()) if (g.title.toLowerCase().contains(q)) list.add(g);
            return goodsPage(list, p);
        } else if (s.equals("/shopping/getAreaList.jhtml")) {
            List<Object> rows = new ArrayList<Object>();
            for (Map.Entry<Integer, String> d : districts.entrySet()) rows.add(obj("id", d.getKey(), "area_name", d.getValue()));
            return rows.isEmpty() ? obj("code", 0) : obj("code", 1, "infos", rows);
        } else if (s.equals("/lrgw/get_verification_code.jhtml")) {
            String mobile = val(p, "mobile").trim();
            if (!mobile.matches("\\d{11}")) return obj("errcode", 1, "msg", "手机号码应为11位数字");
            if (users.containsKey(mobile)) return obj("errcode", 1, "msg", "该手机号已注册");
            String code = String.format("%06d", random.nextInt(1000000));
            smsPending.put(mobile, code);
            smsSent.put(mobile, code);
            System.out.println("[SMS stand-in] verification code " + code + " sent to " + mobile);
            return obj("errcode", 0);
        } else if (s.equals("/shopping/register.jhtml")) {
            String name = strip(val(p, "username")).trim(), pwd = val(p, "password");
            String code = smsPending.get(name);
            if (users.containsKey(name)) return obj("code", 0, "msg", "用户名已存在");
            if (code == null || !code.equals(val(p, "verification_code").trim())) return obj("code", 0, "msg", "验证码错误");
            if (!districts.containsKey(num(p.get("area_id"), -1))) return obj("code", 0, "msg", "请选择所在区县");
            if (pwd.isEmpty()) return obj("code", 0, "msg", "密码不能为空");
            smsPending.remove(name);
            newUser(name, pwd);
            return obj("code", 1);
        } else if (s.equals("/shopping/getuserinfo.jhtml")) {
            User u = auth(p);
            if (u == null) return obj("code", -100);
            BigDecimal amount = BigDecimal.ZERO.setScale(2);
            for (Order o : orders) if (o.user == u) amount = amount.add(o.pay);
            String coupon = u.coupon == 0 ? "无优惠券" : u.couponInfo;
            return obj("code", 1, "vipinfo", u.vipinfo, "amount", money(amount), "coupon", coupon);
        } else if (s.equals("/updatePassword.jhtml")) {
            User u = user(p.containsKey("username") ? p.get("username") : p.get("mobile"));
            String newPass = val(p, "newPass");
            if (u == null || !u.pwd.equals(p.get("password")) || newPass.isEmpty()) return obj("code", 0);
            u.pwd = newPass;
            return obj("code", 1);
        } else if (s.equals("/shopping/getmyinfo.jhtml")) {
            User u = auth(p);
            if (u == null) return obj("code", -100);
            Map<String, Object> answer = obj("code", 1, "xm", u.xm, "dh", u.dh, "dz", u.dz, "coupon", u.coupon, "couponinfo", u.couponInfo);
            if (!val(p, "goodsinfo").isEmpty()) {
                List<Line> lines = parseGoodsinfo(p.get("goodsinfo"));
                if (lines == null) return obj("code", 0);
                BigDecimal total = total(lines);
                answer.put("infoprice", money(total));
                answer.put("payprice", money(discounted(total, u)));
                answer.put("vipinfo", u.vipinfo);
            }
            return answer;
        } else if (s.equals("/shopping/newbuyGoods.jhtml") || s.equals("/shopping/add_online_order.jhtml")) {
            User u = auth(p);
            if (u == null) return obj("code", -100);
            List<Line> lines = parseGoodsinfo(val(p, "goodsinfo"));
            if (lines == null) return obj("code", 0);
            u.xm = val(p, "realname"); u.dh = val(p, "usertel"); u.dz = val(p, "address");
            boolean online = s.endsWith("add_online_order.jhtml");
            Order o = newOrder(u, online ? 1 : 0, lines);
            return online ? payInfo(o) : obj("code", 1);
        } else if (s.equals("/shopping/get_order_pay_info.jhtml")) {
            User u = auth(p);
            if (u == null) return obj("code", -100);
            Order o = order(val(p, "orderid"));
            if (o == null || o.user != u || o.paytype != 1) return obj("code", 0);
            return o.payed == 1 ? obj("code", 100) : payInfo(o);
        } else if (s.equals("/shopping/newgetOrderListByCategoryId.jhtml")) {
            User u = user(p.get("username"));
            List<Object> rows = new ArrayList<Object>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order o = orders.get(i);
                if (o.user != u) continue;
                for (Line l : o.lines) {
                    Goods g = l.goods;
                    rows.add(obj("id", g.id, "img", g.img, "title", g.title, "price", g.price, "saleprice", money(g.saleprice),
                            "count", l.count, "orderid", o.id, "orderno", o.orderno, "dstate", o.dstate, "paytype", o.paytype,
                            "payed", o.payed, "is_vip", o.isVip, "is_tejia", g.isTejia, "orderprice", money(o.total),
                            "orderdicountprice", money(o.pay), "vipinfo", o.vipinfo));
                }
            }
            List<Object> page = page(rows, p);
            return page.isEmpty() ? obj("code", 0) : obj("code", 1, "infos", page);
        } else if (s.equals("/updateaddress.jhtml")) {
            User u = user(p.get("username"));
            if (u == null) return obj("code", 0);
            u.xm = val(p, "xm"); u.dh = val(p, "dh"); u.dz = val(p, "city");
            return obj("code", 1);
        } else if (s.equals("/shopping/addFeedback.jhtml")) {
            String content = val(p, "content").trim();
            if (content.isEmpty()) return obj("code", 0);
            feedback.add(content);
            System.out.println("[feedback] from " + strip(val(p, "username")) + ": " + content);
            return obj("code", 1);
        }
        return null;
    }

    private Map<String, Object> goodsPage(List<Goods> list, Map<String, String> p) {
        List<Object> rows = new ArrayList<Object>();
        for (Goods g : page(list, p)) {
            rows.add(obj("id", g.id, "img", g.img, "title", g.title, "price", g.price, "saleprice", money(g.saleprice),
                    "salecount", g.salecount, "is_new", g.isNew, "is_tejia", g.isTejia));
        }
        return rows.isEmpty() ? obj("code", 0) : obj("code", 1, "infos", rows);
    }

    /** pageSize/pageNo (1-based) over the list; an empty list past the end. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = num(p.get("pageSize"), 10), no = num(p.get("pageNo"), 1);
        if (size < 1 || no < 1 || (long) (no - 1) * size >= all.size()) return Collections.emptyList();
        int from = (no - 1) * size;
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private Map<String, Object> payInfo(Order o) {
        String subject = o.lines.get(0).goods.title + (o.lines.size() > 1 ? " 等" + o.lines.size() + "种商品" : "");
        return obj("code", 1, "PARTNER", "2088000000014097", "SELLER", "pay@shop.example", "RSA_PRIVATE", rsaPrivate,
                "orderinfo", subject, "price", money(o.pay), "out_trade_no", o.orderno,
                "notify_url", "http://shop.example:" + PORT + "/shopping/alipay_notify.jhtml");
    }

    // ---------------------------------------------------------------- users and orders

    private User user(String sentName) { return sentName == null ? null : users.get(strip(sentName.trim())); }

    /** The user whose name and MD5 "password" field match, or null. */
    private User auth(Map<String, String> p) {
        User u = user(p.get("username"));
        return u != null && md5(u.pwd.getBytes(UTF8)).equalsIgnoreCase(val(p, "password").trim()) ? u : null;
    }

    private static String strip(String name) { return name.endsWith(SUFFIX) ? name.substring(0, name.length() - SUFFIX.length()) : name; }

    /** "id:count,id:count" into order lines; null when empty or any goods id or count is bad. */
    private List<Line> parseGoodsinfo(String goodsinfo) {
        List<Line> lines = new ArrayList<Line>();
        for (String part : goodsinfo.split(",")) {
            if (part.trim().isEmpty()) continue;
            String[] idCount = part.trim().split(":");
            Line l = new Line();
            l.goods = idCount.length == 2 ? goods.get(num(idCount[0], -1)) : null;
            l.count = idCount.length == 2 ? num(idCount[1], 0) : 0;
            if (l.goods == null || l.count < 1) return null;
            lines.add(l);
        }
        return lines.isEmpty() ? null : lines;
    }

    private Order newOrder(User u, int paytype, List<Line> lines) {
        Order o = new Order();
        o.id = orders.size() + 1;
        o.orderno = new SimpleDateFormat("yyyyMMdd").format(new Date(startMillis)) + String.format("%05d", o.id);
        o.user = u; o.paytype = paytype; o.lines = lines; o.vipinfo = u.vipinfo;
        o.isVip = u.discount.compareTo(BigDecimal.ONE) < 0 ? 1 : 0;
        o.total = total(lines);
        o.pay = discounted(o.total, u);
        orders.add(o);
        return o;
    }

    private Order order(String orderid) {
        int id = num(orderid, -1);
        return id >= 1 && id <= orders.size() ? orders.get(id - 1) : null;
    }

    private static BigDecimal total(List<Line> lines) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Line l : lines) sum = sum.add(l.goods.saleprice.multiply(BigDecimal.valueOf(l.count)));
        return sum.setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal discounted(BigDecimal total, User u) { return total.multiply(u.discount).setScale(2, RoundingMode.HALF_UP); }

    private static String goodsinfo(Order o) {
        StringBuilder sb = new StringBuilder();
        for (Line l : o.lines) sb.append(sb.length() > 0 ? "," : "").append(l.goods.id).append(':').append(l.count);
        return sb.toString();
    }

    // ---------------------------------------------------------------- small helpers

    private static BigDecimal amount(String s) { return new BigDecimal(s).setScale(2, RoundingMode.HALF_UP); }

    private static String money(BigDecimal d) { return d.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private static String val(Map<String, String> p, String key) { return p.containsKey(key) ? p.get(key) : ""; }

    private static int num(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    /** Numeric compare of dotted versions ("1.10" > "1.9"); non-digits are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length ? part(x[i]) : 0, v = i < y.length ? part(y[i]) : 0;
            if (u != v) return u < v ? -1 : 1;
        }
        return 0;
    }

    private static long part(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() || digits.length() > 18 ? 0 : Long.parseLong(digits);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- tiny JSON writer

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof BigDecimal) {
            sb.append(((BigDecimal) v).toPlainString());
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, o);
            }
            sb.append(']');
        } else {
            String s = v.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    case '\b': sb.append("\\b"); break;
                    case '\f': sb.append("\\f"); break;
                    default:
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
