/*
 * Stand-in for the install4j installer runtime's UpdateChecker (com.install4j.api.update), which
 * is not on any registry reachable here. Written from this project's caller
 * (ManualUpdater.checkForUpdate); reads a simple XML descriptor of its own format with the JDK's
 * DOM parser. Only the member the project calls exists.
 */
package com.install4j.api.update;

import com.install4j.api.context.UserCanceledException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches an update descriptor and tells which offered version is newer than the installed one.
 * <p>
 * The descriptor is XML of this form (other attributes and elements are ignored):
 * <pre>
 * &lt;updateDescriptor&gt;
 *   &lt;entry newVersion="1.2.3"/&gt;
 *   &lt;entry newVersion="1.3.0"/&gt;
 * &lt;/updateDescriptor&gt;
 * </pre>
 * <p>
 * The installed version is <code>version.number</code> from the resource
 * <code>com/evvatro/mdk/desk/version_properties.txt</code> (the file the program's Main reads
 * its version from); when it is not there, the version is unknown and every offered entry counts
 * as an update.
 */
public class UpdateChecker {

	private static final String VERSION_RESOURCE = "com/evvatro/mdk/desk/version_properties.txt";
	private static final int TIMEOUT_MILLIS = 15000;

	private UpdateChecker() {
	}

	/**
	 * Reads the update descriptor at the URL (any URL Java can open: file:, http:, https:,
	 * jar:).
	 *
	 * @param urlSpec Where the descriptor is.
	 * @param mode How to present the check; this stand-in shows nothing in any mode.
	 * @return The offered versions, compared against the installed version.
	 * @throws UserCanceledException Not thrown by this stand-in, which shows no progress dialog
	 *             that could be canceled.
	 * @throws IOException When the URL cannot be read or is not a descriptor of the form above.
	 */
	public static UpdateDescriptor getUpdateDescriptor(String urlSpec, ApplicationDisplayMode mode)
			throws UserCanceledException, IOException {
		if (urlSpec == null) {
			throw new MalformedURLException("No update URL given");
		}
		URLConnection connection;
		try {
			connection = URI.create(urlSpec.trim()).toURL().openConnection();
		}
		catch (IllegalArgumentException e) {
			MalformedURLException m = new MalformedURLException("Bad update URL: " + urlSpec);
			m.initCause(e);
			throw m;
		}
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		List<UpdateDescriptorEntry> entries;
		try (InputStream in = connection.getInputStream()) {
			entries = parse(in, urlSpec);
		}
		return new UpdateDescriptor(entries, installedVersion());
	}

	private static List<UpdateDescriptorEntry> parse(InputStream in, String urlSpec)
			throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// A descriptor needs no DTD or outside entities; refuse them.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Fatal errors are thrown, not printed to standard error.
			builder.setErrorHandler(new DefaultHandler());
			root = builder.parse(in, urlSpec).getDocumentElement();
		}
		catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Unreadable update descriptor at " + urlSpec + ": "
					+ e.getMessage(), e);
		}
		if (!"updateDescriptor".equals(root.getTagName())) {
			throw new IOException("Not an update descriptor (root element <" + root.getTagName()
					+ ">) at " + urlSpec);
		}
		List<UpdateDescriptorEntry> entries = new ArrayList<UpdateDescriptorEntry>();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "entry".equals(((Element) n).getTagName())) {
				String version = ((Element) n).getAttribute("newVersion").trim();
				if (version.isEmpty()) {
					throw new IOException("Update descriptor entry without newVersion at "
							+ urlSpec);
				}
				entries.add(new UpdateDescriptorEntry(version));
			}
		}
		return entries;
	}

	/**
	 * @return The installed version as described in the class comment, or null when unknown.
	 */
	static String installedVersion() {
		// The stand-in is built into the program's own classpath, beside the resource.
		try (InputStream in = UpdateChecker.class.getClassLoader().getResourceAsStream(VERSION_RESOURCE)) {
			if (in != null) {
				Properties props = new Properties();
				props.load(in);
				String version = props.getProperty("version.number");
				if (version != null && !version.trim().isEmpty()) {
					return version.trim();
				}
			}
		}
		catch (IOException e) {
			// Treated as unknown.
		}
		return null;
	}
}
