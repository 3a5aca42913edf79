// Stand-in for the vendor's update server (www.vendor.example), which cannot be had here.
// It answers each GET with the file of the request's path under FOLDER, and 404 where there is none.
// Start it with: java stubs/UpdateServer.java PORT FOLDER
// and point the program at it as a proxy:
// java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT -jar target/Slideshow.jar

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public class UpdateServer {

	public static void main(String[] args) throws Exception {
		File folder = new File(args[1]);
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			// through a proxy the request names the whole URL; only its path counts
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("Update server on port " + args[0] + " serving " + folder.getAbsolutePath());
	}
}
