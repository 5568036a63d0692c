package elnolin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadara.elnolin.commons.constant.ExceptionStatus;
import com.quadara.elnolin.commons.util.HashUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the Elnolin SDK's backend server (not to be had here): a plain HTTP server on
 * 127.0.0.1 that answers the endpoints the SDK calls, as DataResponse JSON. The game's app token,
 * config and products come from a data file; accounts (guests with passwords, email and mobile
 * accounts, Facebook users, bindings) and orders live in memory. Every request must carry the
 * SDK's signed Authorization header, or it is refused with SIGNATURE_ERROR.
 */
public class BackendServer implements HttpHandler {

    static class Account {
        String uid;
        String token;
        String type;
        String name;
        String password;
        String email;
        String mobile;
        String socialUid;
        String profileUrl;
        int bind;
    }

    private static BackendServer sRunning;
    private final Gson mGson = new Gson();
    private final JsonObject mData;
    private final List<Account> mAccounts = new ArrayList<Account>();
    private final Map<String, JsonObject> mOrders = new HashMap<String, JsonObject>();
    private final Random mRandom = new Random();
    /** The headers of the last request, for whoever wants to see what the SDK sent. */
    public volatile Map<String, String> lastHeaders = new HashMap<String, String>();

    private BackendServer(JsonObject data) {
        mData = data;
    }

    /**
     * Starts the server on 127.0.0.1 at the port, with the data file, once per class loader. When
     * another class loader of this process already serves the port, that server is used and null
     * is returned.
     */
    public static synchronized BackendServer start(int port, String dataFile) throws IOException {
        if (sRunning != null) {
            return sRunning;
        }
        InputStream in = new FileInputStream(dataFile);
        JsonObject data;
        try {
            data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } finally {
            in.close();
        }
        BackendServer backend = new BackendServer(data);
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", backend);
            server.start();
        } catch (BindException e) {
            return null;
        }
        sRunning = backend;
        return backend;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new HashMap<String, String>();
        for (String name : exchange.getRequestHeaders().keySet()) {
            headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
        }
        lastHeaders = headers;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        JsonObject request = mGson.fromJson(body.toString("UTF-8"), JsonObject.class);
        if (request == null) {
            request = new JsonObject();
        }
        JsonObject answer;
        synchronized (this) {
            answer = signed(headers) ? route(exchange.getRequestURI().getPath(), request, headers)
                    : error(ExceptionStatus.SIGNATURE_ERROR);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Authorization is "token:sha256hex($appToken%token/uid#nonce^)", absent values written null. */
    private boolean signed(Map<String, String> headers) {
        String authorization = headers.get("authorization");
        String nonce = headers.get("x-abn-nonce");
        if (authorization == null || nonce == null || authorization.indexOf(':') < 0) {
            return false;
        }
        String token = authorization.substring(0, authorization.lastIndexOf(':'));
        String uid = headers.get("x-abn-uid");
        if (uid == null || uid.isEmpty()) {
            uid = "null";
        }
        String base = "$" + string(mData, "appToken") + "%" + token + "/" + uid + "#" + nonce + "^";
        return authorization.substring(authorization.lastIndexOf(':') + 1).equals(HashUtils.toHex(HashUtils.sha256(base)));
    }

    private JsonObject route(String path, JsonObject request, Map<String, String> headers) {
        if (path.equals("/config")) {
            return ok(mData.get("config"));
        } else if (path.equals("/product/getList")) {
            JsonObject list = new JsonObject();
            list.add("products", mData.get("products"));
            return ok(list);
        } else if (path.equals("/account/login")) {
            return login(request);
        } else if (path.equals("/account/yoRegister")) {
            return register(request);
        } else if (path.equals("/account/bind")) {
            String authorization = headers.get("authorization");
            return bind(request, authorization.substring(0, authorization.lastIndexOf(':')));
        } else if (path.equals("/order/create")) {
            return createOrder(request);
        } else if (path.equals("/order/googlepay")) {
            JsonObject order = mOrders.get(string(request, "orderId"));
            if (order == null) {
                return error(ExceptionStatus.PARAMETER_ERROR);
            }
            order.addProperty("status", "paid");
            return ok(order);
        }
        return null;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private JsonObject ok(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", ExceptionStatus.SUCCESS.getCode());
        answer.addProperty("message", "ok");
        answer.add("data", mGson.toJsonTree(data));
        return answer;
    }

    private static JsonObject error(ExceptionStatus status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", status.getCode());
        answer.addProperty("message", status.name());
        return answer;
    }

    /** A fresh token on every sign-in; the password goes back to guests only. */
    private JsonObject signIn(Account account) {
        account.token = UUID.randomUUID().toString();
        JsonObject token = new JsonObject();
        token.addProperty("uid", account.uid);
        token.addProperty("token", account.token);
        token.addProperty("type", account.type);
        token.addProperty("name", account.name);
        token.addProperty("bind", account.bind);
        token.addProperty("profileUrl", account.profileUrl);
        if ("GUEST".equals(account.type)) {
            token.addProperty("password", account.password);
        }
        return ok(token);
    }

    private Account find(String field, String value) {
        for (Account a : mAccounts) {
            String v = field.equals("uid") ? a.uid : field.equals("email") ? a.email
                    : field.equals("mobile") ? a.mobile : a.socialUid;
            if (value != null && value.equals(v)) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount(String type) {
        Account a = new Account();
        a.uid = String.valueOf(8463800000000L + mAccounts.size() + 1);
        a.type = type;
        a.name = type.equals("GUEST") ? "Guest " + a.uid.substring(a.uid.length() - 4) : null;
        mAccounts.add(a);
        return a;
    }

    private static String mobile(JsonObject request) {
        return "+" + string(request, "countryCode") + string(request, "mobileNumber");
    }

    /**
     * A guest signs in with its uid and its last token or its password; without a uid a new guest
     * is made with a random password. Email and mobile accounts sign in with their password.
     * Facebook users sign in by their Facebook id; an unknown one is answered
     * ACCOUNT_ALREADY_EXIST, on which the SDK registers it.
     */
    private JsonObject login(JsonObject request) {
        String type = string(request, "type");
        if ("GUEST".equals(type)) {
            String uid = string(request, "id");
            if (empty(uid)) {
                Account guest = newAccount("GUEST");
                guest.password = String.format("%06d", mRandom.nextInt(1000000));
                return signIn(guest);
            }
            Account guest = find("uid", uid);
            if (guest == null || !"GUEST".equals(guest.type)) {
                return error(ExceptionStatus.USER_NOT_FOUND);
            }
            if (!empty(string(request, "token")) ? string(request, "token").equals(guest.token)
                    : guest.password.equals(string(request, "password"))) {
                return signIn(guest);
            }
            return error(empty(string(request, "token")) ? ExceptionStatus.PASSWORD_WRONG : ExceptionStatus.TOKEN_INVALID);
        } else if ("FACEBOOK".equals(type)) {
            Account user = find("socialUid", string(request, "socialUid"));
            return user == null ? error(ExceptionStatus.ACCOUNT_ALREADY_EXIST) : signIn(user);
        }
        Account account = "EMAIL".equals(string(request, "userType")) ? find("email", string(request, "email"))
                : find("mobile", mobile(request));
        if (account == null) {
            return error(ExceptionStatus.USER_NOT_FOUND);
        }
        if (account.password == null || !account.password.equals(string(request, "password"))) {
            return error(ExceptionStatus.PASSWORD_WRONG);
        }
        return signIn(account);
    }

    /** Registers a Facebook user. */
    private JsonObject register(JsonObject request) {
        String socialUid = string(request, "socialUid");
        if (empty(socialUid)) {
            return error(ExceptionStatus.PARAMETER_ERROR);
        }
        if (find("socialUid", socialUid) != null) {
            return error(ExceptionStatus.ACCOUNT_ALREADY_EXIST);
        }
        Account user = newAccount("FACEBOOK");
        user.socialUid = socialUid;
        user.name = string(request, "name");
        user.email = string(request, "email");
        user.profileUrl = string(request, "urlImage");
        return signIn(user);
    }

    /**
     * Binds a guest, proved by its token (in the body, or for Facebook the signed header's), to an
     * email or mobile number with a password, or to a Facebook id. The account keeps its uid.
     */
    private JsonObject bind(JsonObject request, String headerToken) {
        Account guest = find("uid", string(request, "id"));
        if (guest == null) {
            return error(ExceptionStatus.USER_NOT_FOUND);
        }
        String token = string(request, "token");
        if (!(empty(token) ? headerToken : token).equals(guest.token)) {
            return error(ExceptionStatus.TOKEN_INVALID);
        }
        if (guest.bind > 0) {
            return error(ExceptionStatus.ALREADY_BOUND);
        }
        if ("FACEBOOK".equals(string(request, "type"))) {
            if (find("socialUid", string(request, "socialUid")) != null) {
                return error(ExceptionStatus.ACCOUNT_ALREADY_EXIST);
            }
            guest.socialUid = string(request, "socialUid");
            guest.type = "FACEBOOK";
        } else {
            boolean email = "EMAIL".equals(string(request, "userType"));
            String name = email ? string(request, "email") : mobile(request);
            if (empty(string(request, "password")) || find(email ? "email" : "mobile", name) != null) {
                return error(empty(string(request, "password")) ? ExceptionStatus.PARAMETER_ERROR : ExceptionStatus.ACCOUNT_ALREADY_EXIST);
            }
            if (email) {
                guest.email = name;
            } else {
                guest.mobile = name;
            }
            guest.name = name;
            guest.password = string(request, "password");
            guest.type = "ELNOLIN";
        }
        guest.bind = 1;
        return signIn(guest);
    }

    private JsonObject createOrder(JsonObject request) {
        int productId = request.has("productId") ? request.get("productId").getAsInt() : -1;
        for (com.google.gson.JsonElement product : mData.getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("id").getAsInt() == productId) {
                JsonObject order = new JsonObject();
                order.addProperty("orderId", "EL" + (100000 + mOrders.size() + 1));
                order.addProperty("productId", productId);
                order.addProperty("orgineId", string(request, "orgineId"));
                order.addProperty("uid", string(request, "uid"));
                order.addProperty("status", "created");
                mOrders.put(string(order, "orderId"), order);
                return ok(order);
            }
        }
        return error(ExceptionStatus.PRODUCT_NOT_FOUND);
    }
}
