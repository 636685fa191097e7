/*
 * Runs the relay end to end against a local HTTP server that acts as the target on an ephemeral
 * port. The relay is started through its main in a daemon thread and aimed at that server's /pec
 * path. Both are started once for the class and shared by all tests. Each test sets statut, the
 * status the target will answer with, before posting, and the target stores the body it received
 * in recu for later checks. The two fields are volatile because the handler runs on the server's
 * threads, not on the test thread.
 */
package com.welnovia.areapec.connect;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.welnovia.areapec.connect.misc.XmlUtils;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

public class AreaPecConnectTest {

	private static final byte[] REPONSE = "<reponse/>".getBytes(StandardCharsets.ISO_8859_1);
	private static HttpServer cible; // Serveur PEC cible, lancé par le test
	private static volatile int statut;
	private static volatile byte[] recu;
	private static int port;

	@BeforeClass
	public static void demarrer() throws Exception {
		cible = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		cible.createContext("/pec", echange -> {
			recu = echange.getRequestBody().readAllBytes();
			echange.getResponseHeaders().add("Content-Type", "text/xml; charset=ISO-8859-1");
			// The Location header is sent with every status, but only a 3xx reply makes the relay
			// use it.
			echange.getResponseHeaders().add("Location", "http://localhost/nouveau");
			echange.sendResponseHeaders(statut, REPONSE.length);
			echange.getResponseBody().write(REPONSE);
			echange.close();
		});
		cible.start();
		port = service("http://localhost:" + cible.getAddress().getPort() + "/pec");
	}

	@AfterClass
	public static void arreter() {
		cible.stop(0);
	}

	/**
	 * Lance le service par son main sur un port libre, vers le serveur url
	 */
	private static int service(String url) throws Exception {
		// The free port is found by briefly binding port 0 and closing the socket, then it is
		// passed to the relay's -p option.
		int libre = portLibre();
		Thread thread = new Thread(() -> {
			try {
				AreaPecConnect.main(new String[] { "-p", String.valueOf(libre), "-u", url });
			} catch (Throwable t) {
				// Journalisé par le service
			}
		});
		thread.setDaemon(true);
		thread.start();
		// Polls up to 100 connections 100 ms apart, which gives the relay about ten seconds to
		// start listening.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("localhost", libre)) {
				return libre;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("Service non démarré");
	}

	private static int portLibre() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static HttpURLConnection poster(int port, String xml) throws Exception {
		HttpURLConnection connexion = (HttpURLConnection) new URL(
				"http://localhost:" + port + "/areaPec/areaPecConnect").openConnection();
		connexion.setInstanceFollowRedirects(false);
		connexion.setDoOutput(true);
		// With output enabled, HttpURLConnection sends a POST; the value is URL-encoded as UTF-8,
		// so the form body itself is plain ASCII.
		connexion.getOutputStream().write(("xml=" + URLEncoder.encode(xml, "UTF-8")).getBytes());
		return connexion;
	}

	@Test
	public void relaieLaDemande() throws Exception {
		statut = 200;
		HttpURLConnection connexion = poster(port, "<demande nom=\"Hélène\"/>");
		assertEquals(200, connexion.getResponseCode());
		// The relay copies the target's content type, and the expected lower-case form without a
		// space is how it reaches the client through the servlet container.
		assertEquals("text/xml;charset=iso-8859-1", connexion.getContentType());
		assertEquals("<reponse/>", new String(connexion.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));
		assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><demande nom=\"Hélène\"/>",
				new String(recu, StandardCharsets.ISO_8859_1));
	}

	@Test
	public void repondLesErreurs() throws Exception {
		// These three never reach the target: an empty parameter, an unclosed element that fails
		// parsing, and a DOCTYPE that the parser refuses.
		assertEquals(400, poster(port, "").getResponseCode());
		assertEquals(400, poster(port, "<demande>").getResponseCode());
		assertEquals(400, poster(port, "<!DOCTYPE demande SYSTEM \"demande.dtd\"><demande/>").getResponseCode());

		statut = 302;
		HttpURLConnection connexion = poster(port, "<demande/>");
		assertEquals(302, connexion.getResponseCode());
		assertEquals("http://localhost/nouveau", connexion.getHeaderField("Location"));

		statut = 500;
		assertEquals(502, poster(port, "<demande/>").getResponseCode());
		// A second relay aimed at a port where nothing listens gets an IOException and answers
		// 502.
		assertEquals(502, poster(service("http://localhost:" + portLibre() + "/pec"), "<demande/>").getResponseCode());
	}

	@Test
	public void convertitLeXml() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("demande"));
		assertEquals("<demande/>", XmlUtils.nodeToString(doc.getDocumentElement()));
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><demande/>", XmlUtils.documentToString(doc, "UTF-8"));
	}
}
