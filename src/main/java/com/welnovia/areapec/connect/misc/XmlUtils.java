package com.welnovia.areapec.connect.misc;

import com.welnovia.areapec.connect.exception.XmlException;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class XmlUtils {

	/**
	 * Used whenever encoding is null. Output goes to a StringWriter, so this only sets the
	 * declared encoding. Whoever turns the result into bytes must use the same charset.
	 */
	public static final String DEFAULT_CHARSET = "ISO-8859-1";

	/**
	 * Constructeur privé pour empêcher l'instanciation de la classe.
	 */

	private XmlUtils() {
	}

	/**
	 * Obtention d'une représentation sous forme de chaine de caractères d'un
	 * noeud XML donné
	 */

	public static String nodeToString(final Node node) throws XmlException {
		return nodeToString(node, null);
	}

	/**
	 * Obtention d'une représentation sous forme de chaine de caractères d'un
	 * noeud XML donné avec un codage particulier
	 */

	public static String nodeToString(final Node node,
			final String encoding) throws XmlException {
		final StringWriter buf = new StringWriter();
		transformNode(node, new StreamResult(buf), encoding);
		return buf.toString();
	}

	/**
	 * Généricité de la conversion noeud Xml vers chaine de caractères
	 */

	private static void transformNode(final Node node, final StreamResult res,
			final String encoding) throws XmlException {

		try {
			// A fresh factory and Transformer is built on every call. Transformer instances are
			// not thread-safe, so this static method can be called from many threads at once.
			final Transformer xform = TransformerFactory.newInstance()
					.newTransformer();
			// No declaration is written, so the result can be embedded inside another document.
			xform.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			// Leaves whitespace as it is in the DOM, with nothing added.
			xform.setOutputProperty(OutputKeys.INDENT, "no");
			xform.setOutputProperty(OutputKeys.ENCODING,
					encoding == null ? DEFAULT_CHARSET : encoding);
			xform.transform(new DOMSource(node), res);
		} catch (final TransformerException e) {
			// Keeps the TransformerException as cause. Callers only see XmlException.
			throw new XmlException(
					"Probleme de transformation d'un noeud XML", e);
		}
	}

	/**
	 * Obtention d'une représentation sous forme de chaine de caractères d'un
	 * document XML donné
	 */

	public static String documentToString(final Document doc)
			throws XmlException {
		return documentToString(doc, null);
	}

	/**
	 * Obtention d'une représentation sous forme de chaine de caractères d'un
	 * document XML donné avec un codage particulier
	 */

	public static String documentToString(final Document doc,
			final String encoding) throws XmlException {
		final StringWriter buf = new StringWriter();
		transformDocument(doc, new StreamResult(buf), encoding);
		return buf.toString();
	}

	/**
	 * Généricité de la conversion document Xml vers chaine de caractères
	 */

	private static void transformDocument(final Document doc,
			final StreamResult res, final String encoding) throws XmlException {

		try {
			// This changes the caller's Document, not a copy. The flag controls the standalone
			// part of the written declaration.
			doc.setXmlStandalone(true);
			final Transformer xform = TransformerFactory.newInstance()
					.newTransformer();
			// Unlike nodeToString, a declaration with the chosen encoding is emitted.
			xform.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			xform.setOutputProperty(OutputKeys.INDENT, "no");
			xform.setOutputProperty(OutputKeys.ENCODING,
					encoding == null ? DEFAULT_CHARSET : encoding);
			xform.transform(new DOMSource(doc), res);
		} catch (final TransformerException e) {
			throw new XmlException(
					"Probleme de transformation d'un document XML", e);
		}
	}
}
