// Stand-in du serveur PEC distant, pour essayer le service à la main : il ne fait pas partie du service.
// Lancement : java stubs/PecServer.java 8080
// POST /pec : réponse 200, un document <reponse> qui contient la demande reçue.
// POST sur un autre chemin : redirection 302 vers /pec, comme un serveur déplacé.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class PecServer {

	private static final String CHARSET = "ISO-8859-1";

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		HttpServer serveur = HttpServer.create(new InetSocketAddress(port), 0);
		serveur.createContext("/", echange -> {
			if ("/pec".equals(echange.getRequestURI().getPath())) {
				// La demande reçue, sans sa déclaration XML
				String demande = new String(echange.getRequestBody().readAllBytes(), CHARSET)
						.replaceFirst("^<\\?xml[^>]*\\?>", "");
				byte[] reponse = ("<?xml version=\"1.0\" encoding=\"" + CHARSET + "\"?><reponse>" + demande
						+ "</reponse>").getBytes(CHARSET);
				echange.getResponseHeaders().add("Content-Type", "text/xml; charset=" + CHARSET);
				echange.sendResponseHeaders(200, reponse.length);
				echange.getResponseBody().write(reponse);
			} else {
				echange.getResponseHeaders().add("Location", "http://localhost:" + port + "/pec");
				echange.sendResponseHeaders(302, -1);
			}
			echange.close();
		});
		serveur.start();
		System.out.println("Serveur PEC (stand-in) à l'écoute sur le port " + port);
	}
}
