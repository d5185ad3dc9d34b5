/*
 * Writes the request as SOAP 1.1 XML by hand and parses the answer with the JDK's DOM parser.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for ksoap2 (stubs/): posts the envelope's request as SOAP 1.1 XML and parses the answer
 * into SoapObject (elements with child elements) and SoapPrimitive (text) values.
 */
public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * The envelope's version and dotNet flag are ignored, while ksoap2 uses both when it writes
	 * the request.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapObject request = (SoapObject) envelope.bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
				.append(SoapEnvelope.ENV).append("\"><soap:Body><").append(request.toXmlName())
				.append(" xmlns=\"").append(escape(request.namespace())).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.propertyName(i);
			xml.append('<').append(name).append('>').append(escape(String.valueOf(request.getProperty(i))))
					.append("</").append(name).append('>');
		}
		xml.append("</").append(request.toXmlName()).append("></soap:Body></soap:Envelope>");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("SOAPAction", soapAction);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			Element body = firstElement(root);
			// A SOAP fault body becomes a plain SoapObject here; ksoap2 puts a SoapFault in
			// bodyIn, which getResponse throws.
			envelope.bodyIn = body == null ? null : parse(firstElement(body));
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	private static Object parse(Element element) {
		if (element == null) return null;
		if (firstElement(element) == null) return new SoapPrimitive(element.getTextContent());
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) object.addProperty(n.getLocalName(), parse((Element) n));
		}
		return object;
	}

	private static Element firstElement(Node node) {
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) return (Element) n;
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
