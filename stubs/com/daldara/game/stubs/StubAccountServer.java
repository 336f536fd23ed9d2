package com.daldara.game.stubs;

import com.daldara.game.common.code.impl.MD5Decode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 替身（stand-in）账号服务器：真正的 SDK 账号服务器这里没有。
 * 在内存中注册、发短信验证码（打印出来，测试用 getCode 读取）和登录，
 * 监听设置 br_user_url 所指的本机端口，供测试和 README 的启动命令使用。
 */
public class StubAccountServer {

	private final HttpServer mServer;
	private final Map<String, String> mPasswords = new ConcurrentHashMap<String, String>();
	private final Map<String, String> mCodes = new ConcurrentHashMap<String, String>();
	private final SecureRandom mRandom = new SecureRandom();

	public StubAccountServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/v2/", this::handle);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** 代替短信：读出发给该手机号的验证码 */
	public String getCode(String phone) {
		return mCodes.get(phone);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String phone = form.get("phone");
		String answer;
		switch (exchange.getRequestURI().getPath()) {
		case "/v2/login":
			String name = form.get("userName");
			answer = password(form, "YOUR_AUTH_KEY").equals(mPasswords.get(name)) ? success(name) : fail("账号或密码错误");
			break;
		case "/v2/register/get_phone":
			String code = String.format("%06d", mRandom.nextInt(1000000));
			mCodes.put(phone, code);
			System.out.println("短信验证码 " + phone + ": " + code);
			answer = "{\"status\":1,\"msg\":\"验证码已发送\"}";
			break;
		case "/v2/register/auth_phone":
			answer = form.get("phoneCode").equals(mCodes.get(phone)) ? register(phone, password(form, "YOUR_REGISTER_KEY")) : fail("验证码错误");
			break;
		case "/v2/register/user_name":
			answer = register(form.get("userName"), password(form, "YOUR_AUTH_KEY"));
			break;
		default:
			answer = fail("未知的请求");
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String password(Map<String, String> form, String key) {
		return new MD5Decode().authcodeDecode(form.get("userTemp"), key);
	}

	private String register(String name, String password) {
		return mPasswords.putIfAbsent(name, password) == null ? success(name) : fail("该账号已被注册");
	}

	private String success(String name) {
		return "{\"status\":1,\"msg\":\"成功\",\"userName\":\"" + name + "\",\"token\":\"" + UUID.randomUUID() + "\"}";
	}

	private String fail(String msg) {
		return "{\"status\":0,\"msg\":\"" + msg + "\"}";
	}
}
