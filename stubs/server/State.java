package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.smssdk.SMSSDK;
import utils.Inf;

/**
 * The replacement server's state (members, tokens, cars, grants, reservations, trips, wallet,
 * payments, invoices, addresses, pictures), its answers to the app's calls ({@link #api}) and the
 * operator's deeds. Replies are {code, msg, data}; code 0 is success, FAIL a refused request.
 * Money is kept in cents.
 */
public class State {
    public static final int FAIL = 1;
    static final long DAY = 24L * 3600 * 1000;

    /** A toll station (Inf.typeStation) or a road point (Inf.typePoint); its QR code reads "BTC-STATION:" + id. */
    record Station(String id, String name, int type, double lng, double lat) {
    }

    static final Station[] STATIONS = {
            new Station("821", "东城收费站", Inf.typeStation, 113.3200, 23.1200),
            new Station("822", "西岭收费站", Inf.typeStation, 113.2100, 23.1500),
            new Station("823", "南湖收费站", Inf.typeStation, 113.4100, 23.0300),
            new Station("824", "北港收费站", Inf.typeStation, 113.3300, 23.2700),
            new Station("901", "东西线1号点", Inf.typePoint, 113.2650, 23.1350),
            new Station("902", "东南线1号点", Inf.typePoint, 113.3650, 23.0750),
            new Station("903", "东北线1号点", Inf.typePoint, 113.3250, 23.1950)};

    /** Provinces ":" cities "=" counties, for getAllAddress; the address dialog opens on 广东 佛山 南海区. */
    static final String CITIES = "广东:广州=天河区,越秀区,海珠区;佛山=南海区,禅城区,顺德区;深圳=福田区,南山区,罗湖区|"
            + "北京:北京=东城区,西城区,朝阳区|浙江:杭州=西湖区,上城区,滨江区;宁波=海曙区,江北区";

    static final String GUIDE = """
            {"预约与通行":{"classify":"1","guideContentVo":[
              {"title":"如何预约车辆？","content":"在首页点击审核通过的车辆即可预约，预约时冻结最低预约金额。"},
              {"title":"如何计费？","content":"出站后按入口站与出口站之间的距离计费，每公里0.5元，最低5元。"}]},
             "钱包与发票":{"classify":"2","guideContentVo":[
              {"title":"如何充值？","content":"在钱包中选择支付宝、微信或银联充值。"},
              {"title":"如何开发票？","content":"在发票页选择行程，填写地址并支付邮费。"}]}}""";

    static final String AGREEMENT = "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
            + "<h3>用户协议</h3><p>使用本服务即表示您同意按行程距离支付通行费，并授权本平台从您的账户余额中扣除。</p></body></html>";

    // Settings, public for tests.
    public long minReserveCents = 2000, minRechargeCents = 100, postageCents = 1000;
    public String companyEmail = "service@btc.example", contactPhone = "400-000-0000";
    public String pointVersion = "1", addressFileVersion = "1";
    private int latestCode;
    private String latestName = "", updateDetails = "";
    private boolean enforce;
    private byte[] apk, patch;
    private int patchFrom;

    /** Stored feedback texts, "mobile: content". */
    public final List<String> feedback = new ArrayList<>();

    static class Member {
        int id, audit;
        String mobile, password, name = "", idCard = "", avatar = "", remark = "", device = "", alipay = "", token;
        long balance, overdue;
        final List<String> papers = new ArrayList<>();
        final List<Address> addresses = new ArrayList<>();
        final Map<String, Member> granted = new LinkedHashMap<>();
    }

    static class Car {
        int id, audit = 1, grantType;
        Member owner, grantTo;
        String plate, primary = "", slave = "", front = "", remark = "";
        long grantBegin, grantEnd;
    }

    static class Reserve {
        int id, status = 1;
        Member member;
        Car car;
        Station en;
        long enTime, frozen;
    }

    static class Order {
        int id, billId;
        String carId, plate, verifyCode;
        Member driver, payer;
        Station en, ex;
        long enTime, exTime, fee;
    }

    static class Trade {
        int id, status;
        Member member;
        long amount, balance, time = System.currentTimeMillis();
        String outTradeNo, type, typeName, remark;
    }

    static class PayOrder {
        String no, orderIds, addressId;
        Member member;
        long amount;
        int status;
        boolean postage;
        Trade trade;
    }

    static class Bill {
        int id;
        Member member;
        List<Order> orders;
        long money, applyTime = System.currentTimeMillis();
        String address, receiver, receiverMobile, status = "0", expressName = "", expressCode = "", trackingNumber = "";
        final List<String[]> steps = new ArrayList<>();
    }

    static class Address {
        int id;
        String province, city, area, address, postcode, name, phone, isDefault;
    }

    private int seq;
    private final List<Member> members = new ArrayList<>();
    private final Map<String, Member> tokens = new HashMap<>();
    /** Tokens of sessions the operator ended, and the code they answer with since. */
    private final Map<String, Integer> ended = new HashMap<>();
    /** The app's calls (endpoint names) in the order they came, for tests. */
    public final List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Set<String> verified = new HashSet<>();
    private final List<Car> cars = new ArrayList<>();
    private final List<Reserve> reserves = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Trade> trades = new ArrayList<>();
    private final Map<String, PayOrder> payOrders = new HashMap<>();
    private final List<Bill> bills = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();

    // ---------------------------------------------------------------- settings

    /** The newest app: checkVersion offers it to apps with a lower version code. */
    public synchronized void setLatestVersion(int code, String name, byte[] apkBytes, String details, boolean isEnforce) {
        latestCode = code;
        latestName = name;
        apk = apkBytes;
        updateDetails = details;
        enforce = isEnforce;
    }

    /** A patch turning the app of version fromCode into the latest one; null removes it. */
    public synchronized void setPatch(int fromCode, byte[] patchBytes) {
        patchFrom = fromCode;
        patch = patchBytes;
    }

    public synchronized void setPointVersion(String v) {
        pointVersion = v;
    }

    public synchronized void setAddressFileVersion(String v) {
        addressFileVersion = v;
    }

    // ---------------------------------------------------------------- operator

    /** An operator opens an account (as register does, without the SMS check); returns false if the mobile is taken. */
    public synchronized boolean addMember(String mobile, String name, String password) {
        if (byMobile(mobile) != null) return false;
        Member m = new Member();
        m.id = ++seq;
        m.mobile = mobile;
        m.name = name;
        m.password = password;
        members.add(m);
        return true;
    }

    /** What the server holds of a member: getUserInfo's "member" plus "papers" (picture URLs) and "addresses". */
    public synchronized JSONObject member(String mobile) {
        Member m = byMobile(mobile);
        JSONObject j = userData(m).optJSONObject("member");
        put(j, "papers", new JSONArray(m.papers));
        JSONArray list = new JSONArray();
        for (Address a : m.addresses) list.put(a.province + a.city + a.area + a.address);
        put(j, "addresses", list);
        return j;
    }

    /** An operator books money on a member's account: cents > 0 a recharge at the counter, < 0 a fee (beyond the balance it is overdue). */
    public synchronized boolean book(String mobile, long cents) {
        Member m = byMobile(mobile);
        if (m == null) return false;
        if (cents < 0) charge(m, -cents, "扣费", "");
        else {
            credit(m, cents);
            trade(m, cents, "", "1", "充值", 1, "柜台");
        }
        return true;
    }

    /**
     * Ends a member's session: its token answers code from now on (Inf.tokenInvalid: expired, Inf.tokenInCorrect:
     * refused); device, if not null, is the phone the member has signed in on since.
     */
    public synchronized boolean endSession(String mobile, int code, String device) {
        Member m = byMobile(mobile);
        if (m == null || m.token == null) return false;
        ended.put(m.token, code);
        tokens.remove(m.token);
        m.token = null;
        if (device != null) m.device = device;
        return true;
    }

    /** The member reserves the car as the app's reserve call does (e.g. by phone with the service); false if refused. */
    public synchronized boolean reserveCar(String mobile, int carId) {
        Member m = byMobile(mobile);
        return m != null && reserve(m, o("car_id", String.valueOf(carId))).optInt("code") == 0;
    }

    /** Passes (true) or fails a member's real-name papers; reason shows as the member's remark. */
    public synchronized boolean checkMember(String mobile, boolean pass, String reason) {
        Member m = byMobile(mobile);
        if (m == null) return false;
        m.audit = pass ? 2 : 3;
        m.remark = pass ? "" : reason;
        return true;
    }

    /** An operator enters a member's car, picture as each of its papers, waiting for check; its id, or -1. */
    public synchronized int addCar(String mobile, String plate, byte[] picture) {
        Member m = byMobile(mobile);
        if (m == null || plateTaken(plate, null)) return -1;
        Map<String, List<byte[]>> parts = new HashMap<>();
        for (String n : new String[]{"vehicle_license_primary", "vehicle_license_slave", "car_member_pic"}) parts.put(n, List.of(picture));
        return newCar(m, plate, parts).id;
    }

    /** The owner of a car grants it as authorize does (days 0 = forever); false if refused. */
    public synchronized boolean grantCar(int carId, String toMobile, int days, boolean ownerPays) {
        Car c = car(String.valueOf(carId));
        return c != null && authorize(c.owner, o("car_id", String.valueOf(carId), "grant_account", toMobile,
                "grant_days", days, "grant_type", ownerPays ? "1" : "0")).optInt("code") == 0;
    }

    /** The car with that plate: "id=.. audit=.. papers=.." (audit 1 waiting, 2 passed, 3 failed) and its grant, or null. */
    public synchronized String describeCar(String plate) {
        for (Car c : cars) {
            if (!c.plate.equals(plate)) continue;
            int papers = (c.primary.isEmpty() ? 0 : 1) + (c.slave.isEmpty() ? 0 : 1) + (c.front.isEmpty() ? 0 : 1);
            return "id=" + c.id + " audit=" + c.audit + " papers=" + papers + (granted(c) ? " to=" + c.grantTo.mobile
                    + " type=" + c.grantType + " days=" + (c.grantEnd == 0 ? 0 : Math.round((c.grantEnd - c.grantBegin) / (double) DAY)) : "");
        }
        return null;
    }

    /** Passes (true) or fails a car's papers. */
    public synchronized boolean checkCar(int carId, boolean pass, String reason) {
        Car c = car(String.valueOf(carId));
        if (c == null) return false;
        c.audit = pass ? 2 : 3;
        c.remark = pass ? "" : reason;
        return true;
    }

    /** The payment provider's notice that a payment order (out_trade_no, or WeChat's prepayid) was paid. */
    public synchronized boolean confirmPayment(String outTradeNo) {
        PayOrder p = payOrders.get(outTradeNo.startsWith("wx") ? outTradeNo.substring(2) : outTradeNo);
        if (p == null || p.status != 0) return false;
        complete(p);
        return true;
    }

    /** Ships an invoice bill: the courier tracking answers for expressCode + trackingNumber from now on. */
    public synchronized boolean shipBill(int invoiceId, String expressName, String expressCode, String trackingNumber) {
        Bill b = bill(invoiceId);
        if (b == null) return false;
        b.expressName = expressName;
        b.expressCode = expressCode;
        b.trackingNumber = trackingNumber;
        b.status = "1";
        b.steps.add(new String[]{now(), expressName + "已揽件，单号" + trackingNumber});
        return true;
    }

    /** Adds a courier step (e.g. "已签收") to a shipped bill. */
    public synchronized boolean addDeliverStep(int invoiceId, String context) {
        Bill b = bill(invoiceId);
        if (b == null || b.trackingNumber.isEmpty()) return false;
        b.steps.add(new String[]{now(), context});
        return true;
    }

    synchronized boolean admin(String op, Map<String, String> q) {
        String reason = q.getOrDefault("reason", "");
        switch (op) {
            case "passMember": return checkMember(q.getOrDefault("mobile", ""), true, "");
            case "failMember": return checkMember(q.getOrDefault("mobile", ""), false, reason);
            case "passCar": return checkCar(num(q.get("car_id")), true, "");
            case "failCar": return checkCar(num(q.get("car_id")), false, reason);
            case "pay": return confirmPayment(q.getOrDefault("out_trade_no", ""));
            case "ship": return shipBill(num(q.get("invoice_id")), q.getOrDefault("express_name", ""),
                    q.getOrDefault("express_code", ""), q.getOrDefault("tracking_number", ""));
            case "step": return addDeliverStep(num(q.get("invoice_id")), q.getOrDefault("context", ""));
            case "reserve": return reserveCar(q.getOrDefault("mobile", ""), num(q.get("car_id")));
            case "book": return book(q.getOrDefault("mobile", ""), num(q.get("cents")));
            case "endSession": return endSession(q.getOrDefault("mobile", ""), num(q.get("code")), q.get("device"));
            case "version":
                setLatestVersion(num(q.get("code")), q.getOrDefault("name", ""), read(q.get("apk")),
                        q.getOrDefault("details", ""), "true".equals(q.get("enforce")));
                return true;
            case "patch":
                setPatch(num(q.get("from")), read(q.get("file")));
                return true;
            default: return false;
        }
    }

    /** The bytes of a file on this machine, or null without one. */
    private static byte[] read(String path) {
        try {
            return path == null ? null : java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---------------------------------------------------------------- downloads and courier

    /** Bytes served at ROOT + path: stored pictures, the agreement page, the update files. */
    synchronized byte[] download(String path) {
        if (path.startsWith("/files/")) return files.get(path.substring(7));
        if (path.equals("/agreement.html")) return AGREEMENT.getBytes(StandardCharsets.UTF_8);
        if (path.equals("/download/app.apk")) return apk;
        if (path.equals("/download/app.patch")) return patch;
        return null;
    }

    /** The courier tracking service: steps of the bill shipped under that company code and number. */
    synchronized JSONObject deliver(String type, String postid) {
        for (Bill b : bills) {
            if (!b.trackingNumber.isEmpty() && b.trackingNumber.equals(postid) && b.expressCode.equals(type)) {
                JSONArray data = new JSONArray();
                for (int i = b.steps.size() - 1; i >= 0; i--) data.put(o("time", b.steps.get(i)[0], "context", b.steps.get(i)[1]));
                return o("status", "200", "message", "ok", "nu", postid, "com", type, "data", data);
            }
        }
        return o("status", "201", "message", "快递单号不存在");
    }

    // ---------------------------------------------------------------- the app's calls

    synchronized JSONObject api(String ep, JSONObject in, Map<String, List<byte[]>> parts) throws JSONException {
        calls.add(ep);
        switch (ep) {
            case Inf.checkVersion: return checkVersion(in);
            case Inf.getAllPoints: return points();
            case Inf.getAllAddress: return ok(cities());
            case Inf.login: return login(in);
            case Inf.validCode: return validCode(in);
            case Inf.isMobileRegister: {
                boolean reg = byMobile(in.optString("mobile")) != null;
                return reply(0, reg ? "该手机号已注册" : "", o("is_reg", reg ? 1 : 0));
            }
            case Inf.register: return register(in, parts);
            case Inf.forgetPassword: return forgetPassword(in);
            case Inf.getAgreement: return ok(o("content", "/agreement.html"));
            case Inf.aboutUs: return ok(o("company_email", companyEmail, "contact_phone", contactPhone));
            case Inf.getUserGuide: return ok(new JSONObject(GUIDE));
            default:
        }
        String token = in.optString("token");
        if (token.isEmpty()) return fail(Inf.tokenInCorrect, "请先登录");
        Member m = tokens.get(token);
        if (m == null) return ended.getOrDefault(token, Inf.tokenInvalid) == Inf.tokenInCorrect
                ? fail(Inf.tokenInCorrect, "请先登录") : fail(Inf.tokenInvalid, "登录已失效");
        switch (ep) {
            case Inf.getUserInfo: return ok(userData(m));
            case Inf.getCarInfo: return ok(carData(m));
            case Inf.logOut:
                tokens.remove(token);
                m.token = null;
                return done("已退出登录");
            case Inf.changePassword:
                if (!m.password.equals(in.optString("old_password"))) return fail(FAIL, "原密码错误");
                if (in.optString("new_password").isEmpty()) return fail(FAIL, "新密码不能为空");
                m.password = in.optString("new_password");
                return done("密码修改成功，请重新登录");
            case Inf.feedBack:
                if (in.optString("content").trim().isEmpty()) return fail(FAIL, "反馈内容不能为空");
                feedback.add(m.mobile + ": " + in.optString("content"));
                return done("感谢您的反馈");
            case Inf.editMember:
                if (in.optString("name").isEmpty() || in.optString("id_card_no").isEmpty()) return fail(FAIL, "请填写姓名和身份证号");
                m.name = in.optString("name");
                m.idCard = in.optString("id_card_no");
                m.papers.clear();
                storeAll(parts, m.papers, "card_front_pic", "card_back_pic", "member_pic");
                m.audit = 1;
                m.remark = "";
                return done("提交成功，等待审核");
            case Inf.setAvatar: {
                String url = store(parts, "avatar");
                if (url.isEmpty()) return fail(FAIL, "请选择头像");
                m.avatar = url;
                return ok(o("avatar_url", url));
            }
            case Inf.queryAddress: {
                JSONArray list = new JSONArray();
                for (Address a : m.addresses)
                    list.put(o("address", a.address, "name", a.name, "phone", a.phone, "postcode", a.postcode,
                            "address_id", String.valueOf(a.id), "province_value", a.province, "city_value", a.city,
                            "region_value", a.area, "is_default", a.isDefault));
                return ok(o("addresses", list));
            }
            case Inf.addAddress:
            case Inf.editAddress: return saveAddress(m, in, ep.equals(Inf.addAddress));
            case Inf.deleteAddress:
                return m.addresses.removeIf(a -> String.valueOf(a.id).equals(in.optString("address_id")))
                        ? done("删除成功") : fail(FAIL, "地址不存在");
            case Inf.addCar: return addCar(m, in, parts);
            case Inf.carInfo: {
                Car c = car(in.optString("car_id"));
                if (c == null || c.owner != m) return fail(FAIL, "车辆不存在");
                return ok(o("plateNo", c.plate, "vehicleLicensePrimary", c.primary, "vehicleLicenseSlave", c.slave,
                        "carMemberPic", c.front));
            }
            case Inf.deleteCar: {
                Car c = car(in.optString("car_id"));
                if (c == null || c.owner != m) return fail(FAIL, "车辆不存在");
                if (!m.password.equals(in.optString("password"))) return fail(FAIL, "密码错误");
                if (granted(c)) return fail(FAIL, "已授权的车辆不能删除");
                if (reserveOf(c) != null) return fail(FAIL, "预约或行驶中的车辆不能删除");
                cars.remove(c);
                return done("删除成功");
            }
            case Inf.authorize: return authorize(m, in);
            case Inf.cancelAuthorize: {
                Car c = car(in.optString("car_id"));
                if (c == null || !granted(c) || (c.owner != m && c.grantTo != m)) return fail(FAIL, "没有该车辆的授权");
                if (reserveOf(c) != null) return fail(FAIL, "车辆预约或行驶中，不能取消授权");
                c.grantTo = null;
                return done("已取消授权");
            }
            case Inf.grantMemberList: {
                JSONArray list = new JSONArray();
                for (Member to : m.granted.values()) list.put(o("to_name", to.name, "to_mobile", to.mobile));
                return ok(o("grantMemberHistorys", list));
            }
            case Inf.appointCar: return reserve(m, in);
            case Inf.disAppointCar: {
                Reserve r = reserveOf(m);
                if (r == null || !String.valueOf(r.car.id).equals(in.optString("car_id"))) return fail(FAIL, "没有该车辆的预约");
                if (r.status != 1) return fail(FAIL, "车辆已入站，不能取消预约");
                reserves.remove(r);
                return done("已取消预约");
            }
            case Inf.pointReport: return pointReport(m, in);
            case Inf.scanQRCode:
            case Inf.scanQRCodeInMTC: return scan(m, in);
            case Inf.driveRecord: {
                String carId = in.optString("car_id");
                return ok(page(in, orders, o -> (o.driver == m || o.payer == m) && (carId.isEmpty() || o.carId.equals(carId)),
                        o -> o.id, o -> o.enTime, "ordersPerMonth", "orders", o -> orderJson(o, money(o.fee))));
            }
            case Inf.invoiceQuery: {
                JSONObject d = page(in, orders, o -> o.payer == m && o.billId == 0, o -> o.id, o -> o.enTime,
                        "ordersPerMonth", "orders", o -> orderJson(o, o.fee / 100.0));
                return ok(d.put("courier", postageCents / 100.0));
            }
            case Inf.invoiceBillDelivery: {
                if (!m.password.equals(in.optString("password"))) return fail(FAIL, "密码错误");
                String err = checkBill(m, in.optString("order_ids"), in.optString("address_id"), in.optString("total_fee"));
                if (err != null) return fail(FAIL, err);
                if (use(m) < postageCents) return fail(FAIL, "可用余额不足");
                charge(m, postageCents, "发票邮费", "");
                makeBill(m, in.optString("order_ids"), in.optString("address_id"));
                return done("发票申请成功");
            }
            case Inf.invoiceBillHistory:
                return ok(page(in, bills, b -> b.member == m, b -> b.id, b -> b.applyTime, "billsPerMonth", "bills", this::billJson));
            case Inf.memberWalletInfo:
                return ok(o("balance", money(m.balance), "use", money(use(m)), "reserve_frozen", money(frozen(m)),
                        "overdue_money", money(m.overdue), "alipay_account", m.alipay,
                        "max_withdraw_money", Math.max(0, use(m)) / 100.0, "min_recharge_money", minRechargeCents / 100.0));
            case Inf.getPayInfoByAliPay:
            case Inf.getPayInfoByWeChat:
            case Inf.getPayInfoByUnionPay: return payInfo(m, in, ep);
            case Inf.synchronous: {
                PayOrder p = payOrders.get(in.optString("out_trade_no"));
                if (p == null || p.member != m) return fail(FAIL, "订单不存在");
                if (p.status != 0) return fail(FAIL, "订单已处理");
                if ("SUCCESS".equals(in.optString("status"))) {
                    complete(p);
                    return done("支付成功");
                }
                p.status = 2;
                if (p.trade != null) p.trade.status = 2;
                return done("支付未完成");
            }
            case Inf.withdraw: {
                long amount = cents(in.optString("money"));
                String type = in.optString("type");
                if (amount <= 0) return fail(FAIL, "提现金额有误");
                if (amount > use(m)) return fail(FAIL, "可提现金额不足");
                if (type.equals("1") && m.alipay.isEmpty()) return fail(FAIL, "请先绑定支付宝账号");
                if (type.equals("2") && in.optString("bank_number").length() < 16) return fail(FAIL, "银行卡号有误");
                m.balance -= amount;
                trade(m, amount, "", "2", "提现", 1, type.equals("1") ? "支付宝 " + m.alipay : "银行卡 " + in.optString("bank_number"));
                return done("提现申请已提交");
            }
            case Inf.tradeQuery:
                return ok(page(in, trades, t -> t.member == m, t -> t.id, t -> t.time, "tradesPerMonth", "trades",
                        t -> o("object_id", String.valueOf(t.id), "amount", money(t.amount), "out_trade_no", t.outTradeNo,
                                "balance", money(t.balance), "trade_time", format("yyyy-MM-dd HH:mm:ss", t.time),
                                "trade_type", t.type, "trade_type_name", t.typeName, "status", t.status, "remark", t.remark)));
            case Inf.aliAccountBind:
                if (in.optString("ali_account").trim().isEmpty()) return fail(FAIL, "请输入支付宝账号");
                m.alipay = in.optString("ali_account").trim();
                return done("绑定成功");
            default:
                return fail(FAIL, "未知接口 " + ep);
        }
    }

    // ---------------------------------------------------------------- members

    private JSONObject login(JSONObject in) {
        Member m = byMobile(in.optString("mobile"));
        if (m == null) return fail(FAIL, "该手机号未注册");
        if (!m.password.equals(in.optString("password"))) return fail(Inf.loginWrongPassword, "密码错误");
        String device = in.optString("device_token");
        if (!m.device.isEmpty() && !m.device.equals(device)) return fail(Inf.loginOnOtherDevice, "您在新设备上登录，请验证手机号");
        m.device = device;
        if (m.token != null) tokens.remove(m.token);
        m.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(m.token, m);
        JSONObject d = userData(m);
        put(d, "token", m.token);
        return reply(0, "登录成功", d);
    }

    /** type 1 register, 2 forgotten password, 3 login on a new device: the code the SMS service sent. */
    private JSONObject validCode(JSONObject in) {
        String mobile = in.optString("mobile"), type = in.optString("type");
        Member m = byMobile(mobile);
        if (type.equals("1") && m != null) return fail(FAIL, "该手机号已注册");
        if (!type.equals("1") && m == null) return fail(FAIL, "该手机号未注册");
        if (!codeOk(mobile, in.optString("valid_code"))) return fail(FAIL, "验证码错误");
        if (type.equals("1")) verified.add(mobile);
        if (type.equals("3")) m.device = in.optString("device_token");
        return done("验证成功");
    }

    private boolean codeOk(String mobile, String code) {
        String issued = SMSSDK.issuedCode(mobile);
        return issued != null && !code.isEmpty() && issued.equals(code);
    }

    private JSONObject register(JSONObject in, Map<String, List<byte[]>> parts) {
        String mobile = in.optString("mobile"), plate = in.optString("car_plate").trim();
        if (byMobile(mobile) != null) return fail(FAIL, "该手机号已注册");
        if (!verified.contains(mobile)) return fail(FAIL, "请先验证手机号");
        if (in.optString("password").isEmpty()) return fail(FAIL, "密码不能为空");
        if (!plate.isEmpty() && plateTaken(plate, null)) return fail(FAIL, "该车牌已被添加");
        Member m = new Member();
        m.id = ++seq;
        m.mobile = mobile;
        m.password = in.optString("password");
        m.name = in.optString("name");
        m.idCard = in.optString("id_card_no");
        m.device = in.optString("device_token");
        storeAll(parts, m.papers, "card_front_pic", "card_back_pic", "member_pic");
        m.audit = m.papers.isEmpty() ? 0 : 1;
        members.add(m);
        verified.remove(mobile);
        if (!plate.isEmpty()) newCar(m, plate, parts);
        return done("注册成功，资料审核中");
    }

    private JSONObject forgetPassword(JSONObject in) {
        Member m = byMobile(in.optString("mobile"));
        if (m == null) return fail(FAIL, "该手机号未注册");
        if (!codeOk(m.mobile, in.optString("valid_code"))) return fail(FAIL, "验证码错误");
        if (in.optString("new_password").isEmpty()) return fail(FAIL, "新密码不能为空");
        m.password = in.optString("new_password");
        return done("密码已重置，请登录");
    }

    private JSONObject saveAddress(Member m, JSONObject in, boolean add) {
        Address a = null;
        if (add) {
            a = new Address();
            a.id = ++seq;
        } else {
            for (Address x : m.addresses) if (String.valueOf(x.id).equals(in.optString("address_id"))) a = x;
            if (a == null) return fail(FAIL, "地址不存在");
        }
        a.province = in.optString("province");
        a.city = in.optString("city");
        a.area = in.optString("area");
        a.address = in.optString("address");
        a.postcode = in.optString("postCode");
        a.name = in.optString("name");
        a.phone = in.optString("phone");
        a.isDefault = in.optString("is_Default", "0");
        if (a.name.isEmpty() || a.phone.isEmpty() || a.address.isEmpty()) return fail(FAIL, "请填写完整的地址");
        if (a.isDefault.equals("1")) for (Address x : m.addresses) x.isDefault = "0";
        if (add) m.addresses.add(a);
        return reply(0, add ? "添加成功" : "修改成功", add ? o("addressId", String.valueOf(a.id)) : null);
    }

    private JSONObject userData(Member m) {
        JSONObject d = carData(m);
        long use = use(m);
        put(d, "member", o("member_name", m.name, "mobile", m.mobile, "avatar", m.avatar, "audit_status", m.audit,
                "member_id", String.valueOf(m.id), "balance", m.balance / 100.0, "use", use / 100.0,
                "reserve_frozen", frozen(m) / 100.0, "id_card_no", m.idCard, "remark", m.remark));
        put(d, "params", o("max_withdraw_money", Math.max(0, use) / 100.0, "min_recharge_money", minRechargeCents / 100.0,
                "min_reserve_money", minReserveCents / 100.0));
        return d;
    }

    // ---------------------------------------------------------------- cars and grants

    /** own_cars, grant_in_cars and the open reservation. Cars of that reservation show 4 + its status. */
    private JSONObject carData(Member m) {
        Reserve r = reserveOf(m);
        JSONArray own = new JSONArray(), in = new JSONArray();
        for (Car c : cars) {
            boolean g = granted(c);
            if (c.owner == m)
                own.put(o("car_id", String.valueOf(c.id), "car_plate", c.plate, "car_front_pic", c.front, "remark", c.remark,
                        "audit_status", c.audit, "is_grant_out", g, "grant_type", g ? c.grantType : 0,
                        "begin_date", g ? c.grantBegin : 0, "end_date", g ? c.grantEnd : 0, "from_account_id", String.valueOf(m.id),
                        "to_account_id", g ? String.valueOf(c.grantTo.id) : "", "to_account_name", g ? c.grantTo.name : ""));
            else if (g && c.grantTo == m)
                in.put(o("car_id", String.valueOf(c.id), "car_plate", c.plate, "car_front_icon", c.front, "remark", c.remark,
                        "audit_status", r != null && r.car == c ? 4 + r.status : c.audit, "from_account_id", String.valueOf(c.owner.id),
                        "from_account_name", c.owner.name, "to_account_id", String.valueOf(m.id), "grant_type", c.grantType,
                        "begin_date", c.grantBegin, "end_date", c.grantEnd));
        }
        JSONObject d = o("own_cars", own, "grant_in_cars", in);
        if (r != null)
            put(d, "reserve", o("reserve_id", String.valueOf(r.id), "cars", new JSONArray().put(o("carId", String.valueOf(r.car.id),
                    "status", r.status, "enStationName", r.en == null ? "" : r.en.name(), "exStationName", ""))));
        return d;
    }

    private JSONObject addCar(Member m, JSONObject in, Map<String, List<byte[]>> parts) {
        String plate = in.optString("car_plate").trim(), id = in.optString("car_id");
        if (plate.isEmpty()) return fail(FAIL, "请输入车牌号");
        if (id.isEmpty()) {
            if (plateTaken(plate, null)) return fail(FAIL, "该车牌已被添加");
            if (!parts.containsKey("vehicle_license_primary") || !parts.containsKey("vehicle_license_slave")
                    || !parts.containsKey("car_member_pic")) return fail(FAIL, "请上传行驶证及车前人照片");
            return reply(0, "提交成功，等待审核", o("car_id", String.valueOf(newCar(m, plate, parts).id)));
        }
        Car c = car(id);
        if (c == null || c.owner != m) return fail(FAIL, "车辆不存在");
        if (plateTaken(plate, c)) return fail(FAIL, "该车牌已被添加");
        if (reserveOf(c) != null) return fail(FAIL, "预约或行驶中的车辆不能修改");
        c.plate = plate;
        setCarPictures(c, parts);
        c.audit = 1;
        c.remark = "";
        return done("提交成功，等待审核");
    }

    private Car newCar(Member m, String plate, Map<String, List<byte[]>> parts) {
        Car c = new Car();
        c.id = ++seq;
        c.owner = m;
        c.plate = plate;
        setCarPictures(c, parts);
        cars.add(c);
        return c;
    }

    private void setCarPictures(Car c, Map<String, List<byte[]>> parts) {
        if (parts.containsKey("vehicle_license_primary")) c.primary = store(parts, "vehicle_license_primary");
        if (parts.containsKey("vehicle_license_slave")) c.slave = store(parts, "vehicle_license_slave");
        if (parts.containsKey("car_member_pic")) c.front = store(parts, "car_member_pic");
    }

    private JSONObject authorize(Member m, JSONObject in) {
        Car c = car(in.optString("car_id"));
        if (c == null || c.owner != m) return fail(FAIL, "车辆不存在");
        if (c.audit != 2) return fail(FAIL, "车辆未通过审核");
        if (granted(c)) return fail(FAIL, "车辆已授权给他人");
        if (reserveOf(c) != null) return fail(FAIL, "车辆预约或行驶中");
        Member to = byMobile(in.optString("grant_account"));
        if (to == null) return fail(FAIL, "该手机号未注册");
        if (to == m) return fail(FAIL, "不能授权给自己");
        int days = in.optInt("grant_days", -1);
        if (days < 0 || days > 30) return fail(FAIL, "授权天数有误");
        long now = System.currentTimeMillis();
        c.grantTo = to;
        c.grantType = "1".equals(in.optString("grant_type")) ? 1 : 0;
        c.grantBegin = now;
        c.grantEnd = days == 0 ? 0 : now + days * DAY;
        m.granted.remove(to.mobile);
        m.granted.put(to.mobile, to);
        return done("授权成功");
    }

    /** A grant counts until its end date (0 = forever). */
    private boolean granted(Car c) {
        if (c.grantTo != null && c.grantEnd != 0 && c.grantEnd < System.currentTimeMillis() && reserveOf(c) == null) c.grantTo = null;
        return c.grantTo != null;
    }

    private boolean plateTaken(String plate, Car self) {
        for (Car c : cars) if (c != self && c.plate.equalsIgnoreCase(plate)) return true;
        return false;
    }

    // ---------------------------------------------------------------- reservations and trips

    private JSONObject reserve(Member m, JSONObject in) {
        Car c = car(in.optString("car_id"));
        boolean mine = c != null && (granted(c) ? c.grantTo == m : c.owner == m);
        if (!mine) return fail(FAIL, "没有可预约的该车辆");
        if (c.audit != 2) return fail(FAIL, "车辆未通过审核");
        if (reserveOf(m) != null) return fail(FAIL, "您已有预约中的车辆");
        if (reserveOf(c) != null) return fail(FAIL, "该车辆已被预约");
        if (m.overdue > 0) return fail(FAIL, "请先补缴欠费");
        if (use(m) < minReserveCents) return fail(FAIL, "可用余额不足" + money(minReserveCents) + "元，请先充值");
        Reserve r = new Reserve();
        r.id = ++seq;
        r.member = m;
        r.car = c;
        r.frozen = minReserveCents;
        reserves.add(r);
        return done("预约成功");
    }

    /**
     * mark_id: the station or point ids the app passed ("a" or "a,b,..."). A reserved car enters at
     * the last station named; a driving car leaves at the last station other than its entry, which
     * makes the trip order. data.status: 0 none, 1 reserved, 2 driving, 3 out.
     */
    private JSONObject pointReport(Member m, JSONObject in) {
        Reserve r = reserveOf(m);
        if (r == null) return ok(o("status", 0));
        Station last = null;
        for (String id : in.optString("mark_id").split(",")) {
            Station s = station(id.trim());
            if (s != null && s.type() == Inf.typeStation && (r.status == 1 || s != r.en)) last = s;
        }
        if (last != null && r.status == 1) enter(r, last);
        else if (last != null && r.status == 2) {
            exit(r, last);
            return ok(o("status", 3));
        }
        return ok(o("status", r.status));
    }

    /** A station's QR code: enters a reserved car there, or (driving) leaves there with a charging verify code. */
    private JSONObject scan(Member m, JSONObject in) {
        String qr = in.optString("qr_code_info");
        Station s = qr.startsWith("BTC-STATION:") ? station(qr.substring(12)) : null;
        if (s == null || s.type() != Inf.typeStation) return fail(FAIL, "无法识别的二维码");
        Reserve r = reserveOf(m);
        if (r == null) return fail(FAIL, "没有预约中的车辆");
        if (r.status == 1) {
            enter(r, s);
            return reply(0, "已入站：" + s.name(), o("charging_verify_code", "", "en_station_name", s.name(), "ex_station_name", ""));
        }
        if (s == r.en) return fail(FAIL, "车辆已在该站入站");
        Order o = exit(r, s);
        return reply(0, "已出站：" + s.name(), o("charging_verify_code", o.verifyCode, "en_station_name", o.en.name(),
                "ex_station_name", s.name()));
    }

    private void enter(Reserve r, Station s) {
        r.status = 2;
        r.en = s;
        r.enTime = System.currentTimeMillis();
    }

    /** Ends the trip: the fee (0.5 yuan a km between the stations, 5 yuan at least) goes to the payer. */
    private Order exit(Reserve r, Station s) {
        Car c = r.car;
        Order o = new Order();
        o.id = ++seq;
        o.carId = String.valueOf(c.id);
        o.plate = c.plate;
        o.driver = r.member;
        o.payer = c.owner != r.member && c.grantTo == r.member && c.grantType == 1 ? c.owner : r.member;
        o.en = r.en;
        o.ex = s;
        o.enTime = r.enTime;
        o.exTime = System.currentTimeMillis();
        o.fee = Math.max(500, Math.round(km(r.en, s) * 50));
        o.verifyCode = String.format("%06d", random.nextInt(1000000));
        reserves.remove(r);
        orders.add(o);
        charge(o.payer, o.fee, "通行费", o.en.name() + " - " + s.name() + " " + o.plate);
        return o;
    }

    private static double km(Station a, Station b) {
        double dLat = Math.toRadians(b.lat() - a.lat()), dLng = Math.toRadians(b.lng() - a.lng());
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat())) * Math.cos(Math.toRadians(b.lat())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private JSONObject orderJson(Order o, Object fee) {
        return o("car_plate", o.plate, "car_id", o.carId, "en_station_id", o.en.id(), "en_station_name", o.en.name(),
                "en_time", o.enTime, "ex_station_id", o.ex.id(), "ex_station_name", o.ex.name(), "ex_time", o.exTime,
                "order_id", String.valueOf(o.id), "fee", fee);
    }

    // ---------------------------------------------------------------- wallet, payments, invoices

    private long frozen(Member m) {
        Reserve r = reserveOf(m);
        return r == null ? 0 : r.frozen;
    }

    private long use(Member m) {
        return m.balance - frozen(m);
    }

    private void charge(Member m, long amount, String name, String remark) {
        m.balance -= amount;
        if (m.balance < 0) {
            m.overdue -= m.balance;
            m.balance = 0;
        }
        trade(m, amount, "", "2", name, 1, remark);
    }

    /** Credits a member; overdue money is paid off first. */
    private void credit(Member m, long amount) {
        m.balance += amount;
        long paid = Math.min(m.overdue, m.balance);
        m.overdue -= paid;
        m.balance -= paid;
    }

    private Trade trade(Member m, long amount, String no, String type, String name, int status, String remark) {
        Trade t = new Trade();
        t.id = ++seq;
        t.member = m;
        t.amount = amount;
        t.outTradeNo = no;
        t.type = type;
        t.typeName = name;
        t.status = status;
        t.remark = remark;
        t.balance = m.balance;
        trades.add(t);
        return t;
    }

    /** Recharge (no type) or invoice postage (type "5") through Alipay, WeChat or UnionPay. */
    private JSONObject payInfo(Member m, JSONObject in, String ep) {
        PayOrder p = new PayOrder();
        p.postage = "5".equals(in.optString("type"));
        p.amount = p.postage ? postageCents : cents(in.optString("total_fee"));
        if (p.postage) {
            String err = checkBill(m, in.optString("order_ids"), in.optString("address_id"), in.optString("total_fee"));
            if (err != null) return fail(FAIL, err);
        } else if (p.amount < minRechargeCents) return fail(FAIL, "充值金额不能少于" + money(minRechargeCents) + "元");
        p.no = "BTC" + System.currentTimeMillis() + (++seq);
        p.member = m;
        p.orderIds = in.optString("order_ids");
        p.addressId = in.optString("address_id");
        if (!p.postage) p.trade = trade(m, p.amount, p.no, "1", "充值", 0, ep);
        payOrders.put(p.no, p);
        // UnionPay's tn is a transaction number that UnionPay's own back-end issues for an order;
        // here the payment order's own number is returned as tn.
        if (ep.equals(Inf.getPayInfoByUnionPay)) return ok(o("tn", p.no));
        if (ep.equals(Inf.getPayInfoByWeChat)) {
            String nonce = md5(p.no.getBytes(StandardCharsets.UTF_8)), ts = String.valueOf(System.currentTimeMillis() / 1000);
            // WeChat Pay's prepayid comes from its unified-order call, and the sign is keyed with
            // the merchant's API key. Here the prepayid is "wx" plus the order number and the key
            // is a fixed text. The sign is still an uppercase MD5 of the parameters in key order,
            // ending in &key=.
            String base = "appid=wxbtc0000000000&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000000&prepayid=wx"
                    + p.no + "&timestamp=" + ts;
            return ok(o("appid", "wxbtc0000000000", "noncestr", nonce, "partnerid", "1900000000", "package", "Sign=WXPay",
                    "prepayid", "wx" + p.no, "sign", md5((base + "&key=btc").getBytes(StandardCharsets.UTF_8)).toUpperCase(),
                    "timestamp", ts));
        }
        // Alipay itself posts its payment notice to notify_url, but nothing here does. The payment
        // order stays open until confirmPayment, or the app's synchronous call with status
        // SUCCESS, completes it.
        String info = "partner=\"2088000000000000\"&seller_id=\"pay@btc.example\"&out_trade_no=\"" + p.no + "\"&subject=\""
                + in.optString("subject") + "\"&body=\"" + in.optString("body") + "\"&total_fee=\"" + money(p.amount)
                + "\"&notify_url=\"" + AppServer.url(AppServer.API + Inf.synchronous) + "\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        return ok(o("orderInfo", info, "sign", md5((info + "btc").getBytes(StandardCharsets.UTF_8)), "sign_type", "MD5"));
    }

    private void complete(PayOrder p) {
        p.status = 1;
        if (p.postage) {
            if (checkBill(p.member, p.orderIds, p.addressId, money(p.amount)) == null) makeBill(p.member, p.orderIds, p.addressId);
            else {
                credit(p.member, p.amount);
                trade(p.member, p.amount, p.no, "1", "邮费退回", 1, "订单已开票或地址已删除");
            }
        } else {
            credit(p.member, p.amount);
            p.trade.status = 1;
            p.trade.balance = p.member.balance;
        }
    }

    /** Why these orders cannot go on one bill to that address for that postage, or null. */
    private String checkBill(Member m, String orderIds, String addressId, String totalFee) {
        if (address(m, addressId) == null) return "请选择收件地址";
        if (cents(totalFee) != postageCents) return "邮费有误，请刷新后重试";
        List<Order> list = billOrders(m, orderIds);
        return list == null || list.isEmpty() ? "请选择未开票的行程" : null;
    }

    private List<Order> billOrders(Member m, String orderIds) {
        List<Order> list = new ArrayList<>();
        for (String id : orderIds.split(",")) {
            if (id.trim().isEmpty()) continue;
            Order found = null;
            for (Order o : orders) if (String.valueOf(o.id).equals(id.trim()) && o.payer == m && o.billId == 0) found = o;
            if (found == null || list.contains(found)) return null;
            list.add(found);
        }
        return list;
    }

    private void makeBill(Member m, String orderIds, String addressId) {
        Address a = address(m, addressId);
        Bill b = new Bill();
        b.id = ++seq;
        b.member = m;
        b.orders = billOrders(m, orderIds);
        for (Order o : b.orders) {
            o.billId = b.id;
            b.money += o.fee;
        }
        b.address = a.province + a.city + a.area + a.address;
        b.receiver = a.name;
        b.receiverMobile = a.phone;
        bills.add(b);
    }

    private JSONObject billJson(Bill b) {
        JSONArray list = new JSONArray();
        StringBuilder ids = new StringBuilder();
        for (Order o : b.orders) {
            list.put(o("en_time", o.enTime, "en_station_name", o.en.name(), "ex_station_name", o.ex.name(), "fee", o.fee / 100.0,
                    "car_plate", o.plate));
            ids.append(ids.length() > 0 ? "," : "").append(o.id);
        }
        return o("order_id", ids.toString(), "money", money(b.money), "address", b.address, "member_mobile", b.member.mobile,
                "member_id", String.valueOf(b.member.id), "receiver_mobile", b.receiverMobile, "status", b.status,
                "receiver", b.receiver, "apply_time", b.applyTime, "member_name", b.member.name, "invoice_id", String.valueOf(b.id),
                "express_name", b.expressName, "express_code", b.expressCode, "tracking_number", b.trackingNumber, "orders", list);
    }

    // ---------------------------------------------------------------- data the app downloads

    private JSONObject checkVersion(JSONObject in) {
        int have = in.optInt("app_version_code");
        boolean update = apk != null && latestCode > have;
        JSONObject d = o("is_update", update ? 1 : 0, "app_point_version", pointVersion, "address_file_version", addressFileVersion,
                "local_app_md5", apk != null && have == latestCode ? md5(apk) : "");
        if (update) {
            put(d, "is_enforce", enforce ? 1 : 0);
            put(d, "app_version_name", latestName);
            put(d, "app_version_code", latestCode);
            put(d, "app_md5", md5(apk));
            put(d, "app_url", AppServer.url(AppServer.ROOT + "/download/app.apk"));
            put(d, "app_size", String.format("%.2fM", apk.length / 1048576.0));
            put(d, "app_update_details", updateDetails);
            if (patch != null && have == patchFrom) {
                put(d, "building_version_code", String.valueOf(patchFrom));
                put(d, "building_md5", md5(patch));
                put(d, "building_url", AppServer.url(AppServer.ROOT + "/download/app.patch"));
                put(d, "building_size", (long) patch.length);
            }
        }
        return reply(0, update ? "发现新版本" + latestName : "已是最新版本", d);
    }

    private JSONObject points() {
        JSONArray list = new JSONArray();
        for (Station s : STATIONS)
            list.put(o("objectId", s.id(), "type", s.type(), "xCode", String.valueOf(s.lng()), "yCode", String.valueOf(s.lat())));
        return ok(o("appPoints", list));
    }

    private static JSONArray cities() {
        JSONArray provinces = new JSONArray();
        for (String p : CITIES.split("\\|")) {
            JSONArray citys = new JSONArray();
            for (String c : p.split(":")[1].split(";")) {
                JSONArray countys = new JSONArray();
                for (String county : c.split("=")[1].split(",")) countys.put(o("county", county));
                citys.put(o("city", c.split("=")[0], "countys", countys));
            }
            provinces.put(o("province", p.split(":")[0], "citys", citys));
        }
        return provinces;
    }

    // ---------------------------------------------------------------- helpers

    private Member byMobile(String mobile) {
        for (Member m : members) if (m.mobile.equals(mobile)) return m;
        return null;
    }

    private Car car(String id) {
        for (Car c : cars) if (String.valueOf(c.id).equals(id)) return c;
        return null;
    }

    private Reserve reserveOf(Member m) {
        for (Reserve r : reserves) if (r.member == m) return r;
        return null;
    }

    private Reserve reserveOf(Car c) {
        for (Reserve r : reserves) if (r.car == c) return r;
        return null;
    }

    private Bill bill(int id) {
        for (Bill b : bills) if (b.id == id) return b;
        return null;
    }

    private static Station station(String id) {
        for (Station s : STATIONS) if (s.id().equals(id)) return s;
        return null;
    }

    private static Address address(Member m, String id) {
        for (Address a : m.addresses) if (String.valueOf(a.id).equals(id)) return a;
        return null;
    }

    /** Keeps the first picture under each name; their URLs go to list. */
    private void storeAll(Map<String, List<byte[]>> parts, List<String> list, String... names) {
        for (String n : names) if (parts.containsKey(n)) list.add(store(parts, n));
    }

    /** Stores the first picture sent under name and gives its URL on this server ("" if none). */
    private String store(Map<String, List<byte[]>> parts, String name) {
        List<byte[]> l = parts.get(name);
        if (l == null || l.isEmpty()) return "";
        String file = "p" + (++seq) + ".jpg";
        files.put(file, l.get(0));
        return AppServer.url(AppServer.ROOT + "/files/" + file);
    }

    /**
     * One page of items (kept in ascending id order), newest first: ids below min_object_id when
     * given, page_size of them, grouped by month (yyyyMM) under listKey; min_object_id is the
     * smallest id sent. An empty page leaves listKey out, which the app reads as "no more data".
     */
    private static <T> JSONObject page(JSONObject in, List<T> all, Predicate<T> mine, ToLongFunction<T> id,
                                       ToLongFunction<T> time, String listKey, String itemKey, Function<T, JSONObject> json) {
        long min = in.optLong("min_object_id", 0);
        int size = Math.max(1, in.optInt("page_size", 10));
        JSONArray months = new JSONArray();
        JSONArray items = null;
        String month = null;
        long last = 0;
        int n = 0;
        for (int i = all.size() - 1; i >= 0 && n < size; i--) {
            T t = all.get(i);
            if (!mine.test(t) || (min > 0 && id.applyAsLong(t) >= min)) continue;
            String mo = format("yyyyMM", time.applyAsLong(t));
            if (!mo.equals(month)) {
                month = mo;
                items = new JSONArray();
                months.put(o("month", mo, itemKey, items));
            }
            items.put(json.apply(t));
            last = id.applyAsLong(t);
            n++;
        }
        JSONObject d = o("min_object_id", last);
        if (n > 0) put(d, listKey, months);
        return d;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private static String now() {
        return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    private static String money(long c) {
        return String.format("%.2f", c / 100.0);
    }

    private static long cents(String yuan) {
        try {
            return Math.round(Double.parseDouble(yuan.trim()) * 100);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object from key, value pairs. */
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static void put(JSONObject j, String key, Object value) {
        try {
            j.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject reply(int code, String msg, Object data) {
        JSONObject r = o("code", code, "msg", msg);
        if (data != null) put(r, "data", data);
        return r;
    }

    static JSONObject ok(Object data) {
        return reply(0, "成功", data);
    }

    static JSONObject done(String msg) {
        return reply(0, msg, null);
    }

    static JSONObject fail(int code, String msg) {
        return reply(code, msg, null);
    }
}
