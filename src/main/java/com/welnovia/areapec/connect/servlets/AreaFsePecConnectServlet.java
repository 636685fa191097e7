/*
 * Relays an XML request to a fixed remote server and returns that server's answer to the caller;
 * the request arrives as the xml form parameter of a POST. doPost checks the request and re-parses
 * it, then envoyer posts the serialized document and hands back the body of a 200 reply. Every
 * other outcome comes back from envoyer as an exception, which doPost turns into a redirect or an
 * error status. The target url is set once in the constructor and only read afterwards, so one
 * instance serves every request.
 */
package com.welnovia.areapec.connect.servlets;

import com.welnovia.areapec.connect.exception.AreaPecConnectException;
import com.welnovia.areapec.connect.exception.AreaPecRedirectionException;
import com.welnovia.areapec.connect.exception.XmlException;
import com.welnovia.areapec.connect.misc.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Servlet de relais des demandes PEC vers le serveur distant
 */
public class AreaFsePecConnectServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static Logger logger = LoggerFactory.getLogger(AreaFsePecConnectServlet.class);

	private final String url; // Url du serveur PEC

	/**
	 * The url is not checked here; a malformed value only fails when envoyer builds the URL, as an
	 * IOException that ends in a 502 reply.
	 */
	public AreaFsePecConnectServlet(String url) {
		this.url = url;
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// Récupération de la demande PEC passée dans le paramètre xml
		String xml = request.getParameter("xml");
		if (xml == null || xml.isEmpty()) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Paramètre xml absent");
			return;
		}

		String demande;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Pas de DOCTYPE : aucune entité externe n'est lue
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// A document carrying a DOCTYPE fails parsing with a SAXException, so it is answered
			// with 400 exactly like malformed XML.
			Document doc = factory.newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			// What gets relayed is the re-serialized DOM, not the caller's raw string.
			demande = XmlUtils.documentToString(doc);
		} catch (SAXException e) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Demande XML mal formée");
			return;
		} catch (ParserConfigurationException | XmlException e) {
			throw new ServletException(e);
		}

		// Envoi de la demande au serveur PEC et retour de sa réponse
		try {
			// envoyer sets the content type itself and returns bytes only for a 200 reply; every
			// other outcome arrives as one of the two exceptions below.
			response.getOutputStream().write(envoyer(demande, response));
		} catch (AreaPecRedirectionException e) {
			logger.debug("Redirection vers {}", e.getMessage());
			response.sendRedirect(e.getMessage());
		} catch (AreaPecConnectException e) {
			logger.error("Erreur de connexion au serveur PEC : {}", e.getMessage());
			response.sendError(HttpServletResponse.SC_BAD_GATEWAY, e.getMessage());
		}
	}

	/**
	 * Envoi de la demande au serveur PEC, retourne le contenu de sa réponse
	 */
	private byte[] envoyer(String demande, HttpServletResponse response)
			throws AreaPecConnectException, AreaPecRedirectionException {

		try {
			HttpURLConnection connexion = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are not followed, so a 3xx status reaches the check below and is handed
			// back to the caller instead of being chased here.
			connexion.setInstanceFollowRedirects(false);
			connexion.setRequestMethod("POST");
			connexion.setRequestProperty("Content-Type", "text/xml; charset=" + XmlUtils.DEFAULT_CHARSET);
			connexion.setDoOutput(true);
			try (OutputStream out = connexion.getOutputStream()) {
				out.write(demande.getBytes(XmlUtils.DEFAULT_CHARSET));
			}

			int statut = connexion.getResponseCode();
			if (statut == HttpURLConnection.HTTP_OK) {
				response.setContentType(connexion.getContentType());
				try (InputStream in = connexion.getInputStream()) {
					return in.readAllBytes();
				}
			}
			// Any 3xx, for example 302, becomes a redirection carrying the target's Location
			// header; other codes such as 500 fall through to a connection error that doPost maps
			// to 502.
			if (statut >= 300 && statut < 400) {
				throw new AreaPecRedirectionException(connexion.getHeaderField("Location"));
			}
			throw new AreaPecConnectException("Réponse " + statut + " du serveur PEC " + url);
		} catch (IOException e) {
			throw new AreaPecConnectException("Serveur PEC " + url + " injoignable : " + e.getMessage(), e);
		}
	}
}
