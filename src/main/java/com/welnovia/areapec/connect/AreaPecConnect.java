package com.welnovia.areapec.connect;

import com.welnovia.areapec.connect.servlets.AreaFsePecConnectServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class principale du server HTTP
 */
public class AreaPecConnect {

	private static Logger logger = LoggerFactory.getLogger(AreaPecConnect.class);
	/**
	 * Caps form bodies at 2 * 1024 * 1024 = 2,097,152 bytes for this context.
	 */
	private static final int MAX_FORM_CONTENT_SIZE = 2 * 1024 * 1024;
	private static int DEFAULT_HTTP_PORT = 2345; // Port par défaut
	private static Server server;

	public static void main(String[] args) throws Throwable {

		int port = DEFAULT_HTTP_PORT;
		String url = null;

		try {

			// Arrêt du server lors du shutdown de la JVM
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					if (server != null) {
						logger.debug("Arrêt du server HTTP");
						try {
							server.stop();
						} catch (Exception e) {
							logger.error("Erreur lors de l'arrêt du serveur HTTP : {}", e.getMessage());
						}
					}
				}
			});

			logger.debug("Paramétrage du Service HTTP...");

			// Récupération du paramètre port passé en paramètre du service

			for (int i = 0; i < args.length; i++) {

				// Récupération du port si paramètre -p
				if ("-p".equalsIgnoreCase(args[i])) {
					// A trailing -p or a non-numeric value throws here, so the outer catch logs,
					// rethrows and nothing starts.
					port = Integer.parseInt(args[i + 1]);
					logger.debug("Port : {}", port);
					i++; // pour sauter la valeur du port
				}

				// On récupère l'url du serveur

				if ("-u".equalsIgnoreCase(args[i])) {
					// Without -u, url stays null and is handed to the servlet as null.
					url = args[i + 1];
					logger.debug("Serveur : {}", url);
					i++; // pour sauter la valeur de l'url

				}
			}

			// Création de l'instance server

			server = new Server(port);

			// Servlet Context Handler

			ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
			context.setContextPath("/areaPec");
			context.setMaxFormContentSize(MAX_FORM_CONTENT_SIZE);
			server.setHandler(context);

			// Servlets

			context.addServlet(new ServletHolder(new AreaFsePecConnectServlet(url)), "/areaPecConnect");

			// Démarrage du serveur HTTP
			server.start();

			logger.debug("Serveur HTTP démarré");

			// Keeps the main thread blocked until the server stops.
			server.join();

		} catch (Throwable t) {
			logger.error("Exception levée : {}", t.getMessage());
			throw t;
		}
	}
}
