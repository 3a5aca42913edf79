/*
 * Checks the version query against a local HTTP server that the JVM uses as its proxy. serve
 * points http.proxyHost and http.proxyPort at a free port and, given version text, starts a server
 * process there. stopServer ends that process and clears both properties after each test.
 */
package com.welletix.slideshow;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;

/** The check for a new version, against the stand-in update server through the JVM's proxy setting. */
public class VersionTest extends UI {

	Process server;

	@After
	public void stopServer() {
		if (server != null)
			server.destroy();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Points the JVM's proxy at a free port, and serves version.txt and a jar there when asked. */
	byte[] serve(String version) throws Exception {
		int port;
		// Port 0 lets the system pick a free port, and closing the socket frees it for the server
		// process.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(port));
		if (version == null)
			return null;
		File dir = tmp.newFolder("server", "slideshow");
		Files.writeString(new File(dir, "version.txt").toPath(), version);
		byte[] jar = "a newer jar".getBytes();
		Files.write(new File(dir, "Slideshow.jar").toPath(), jar);
		// The server is given the parent folder, so a request path must begin with /slideshow/ to
		// reach these files.
		server = java(dir, new File(System.getProperty("basedir"), "stubs/UpdateServer.java").getPath(),
				Integer.toString(port), dir.getParent()).start();
		// The process takes time to start, so this waits until a connection succeeds.
		until(() -> {
			try (Socket s = new Socket("localhost", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		return jar;
	}

	@Test
	public void currentVersionIsReported() throws Exception {
		serve(Slideshow.version + "\nnothing new\n");
		click(start("misc/splash=false"), "Check for new version");
		assertEquals(Slideshow.version + "\nYou have the newest version.\n", answer("OK"));
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		byte[] jar = serve("03.03.01\nFaster scaling\n");
		// The target exists beforehand, so saving asks whether to overwrite it.
		File target = tmp.newFile("old.jar");
		click(start("misc/splash=false"), "Check for new version");
		assertTrue(answer("Yes").endsWith(
				"www.vendor.example offers the new version 03.03.01.\nWhat is new:\nFaster scaling\n"));
		choose(target);
		assertTrue(answer("Yes").contains(target.getAbsolutePath() + " exists. Overwrite it?"));
		assertTrue(answer("OK").contains("Saved as " + target.getAbsolutePath() + "."));
		assertArrayEquals(jar, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void unreachableServerIsReportedAtStart() throws Exception {
		serve(null);
		// startLater lets the dialog shown during start be answered. get then waits for the start
		// to finish and rethrows any failure.
		FutureTask<Slideshow> app = startLater("misc/splash=false misc/checkVersion=true");
		assertTrue(answer("OK").contains("Cannot reach www.vendor.example:\njava.net.ConnectException"));
		app.get();
	}
}
