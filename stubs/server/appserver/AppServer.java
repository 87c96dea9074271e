/*
 * Stand-in for the app server, which is not to be had here: a small HTTP server on loopback that
 * serves /getScreens.cfm (the app's screens, from <appId>.json in its data folder) and
 * /getImage.cfm (an image of the data folder, scaled to iWidth x iHeight, as PNG).
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public class AppServer {

	public static final File DEFAULT_DATA = new File("stubs/server/data");

	public final AtomicInteger imageRequests = new AtomicInteger();
	private final HttpServer mServer;
	private final File mData;

	/** Starts the server on a free loopback port. */
	public AppServer(File dataFolder) throws IOException {
		System.setProperty("java.awt.headless", "true");
		mData = dataFolder;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/getScreens.cfm", exchange -> {
			File file = new File(mData, query(exchange).get("appId") + ".json");
			reply(exchange, file.isFile() ? Files.readAllBytes(file.toPath()) : null, "application/json");
		});
		mServer.createContext("/getImage.cfm", exchange -> {
			imageRequests.incrementAndGet();
			Map<String, String> query = query(exchange);
			File file = new File(mData, new File(String.valueOf(query.get("image"))).getName());
			BufferedImage image = file.isFile() ? ImageIO.read(file) : null;
			byte[] png = null;
			if (image != null) {
				int width = Integer.parseInt(query.getOrDefault("iWidth", "" + image.getWidth()));
				int height = Integer.parseInt(query.getOrDefault("iHeight", "" + image.getHeight()));
				BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = scaled.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(image, 0, 0, width, height, null);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(scaled, "png", out);
				png = out.toByteArray();
			}
			reply(exchange, png, "image/png");
		});
		mServer.start();
	}

	/** Base URL, to be set as the app's server setting. */
	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}

	private static void reply(HttpExchange exchange, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
