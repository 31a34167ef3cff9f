// Stand-in for the backend at http://app.example/apis and its SMS gateway: see README.
import com.sun.net.httpserver.*;
import com.talvalor.office.utils.SmsUtil;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;

public class ApiServer {

    static final Map<String, String> codes = new HashMap<>();

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        HttpHandler handler = exchange -> {
            byte[] body = answer(exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        };
        server.createContext("/apis/message/send-code03", handler);
        server.createContext("/apis/user/reset-password", handler);
        server.start();
    }

    static String answer(URI uri) {
        Map<String, String> q = new HashMap<>();
        for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
            String[] kv = (pair + "=").split("=", -1);
            q.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String mobile = q.get("mobile"), password = q.get("password");
        if (uri.getPath().endsWith("send-code03")) {
            if (!new SmsUtil().Sign(q.get("timestamp"), mobile).equals(q.get("sign"))) {
                return "{\"code\":\"401\",\"message\":\"签名错误\"}";
            }
            String code = String.format("%06d", new SecureRandom().nextInt(1000000));
            codes.put(mobile, code);
            System.out.println(mobile + ": code " + code);
            return "{\"code\":\"200\",\"message\":\"发送成功\",\"result\":{\"code\":\"" + code + "\"}}";
        }
        if (password == null || !codes.remove(mobile, q.get("code"))) {
            return "{\"code\":\"400\",\"message\":\"验证码错误\"}";
        }
        System.out.println(mobile + ": password reset to " + password);
        return "{\"code\":\"200\",\"message\":\"修改成功\"}";
    }
}
