/*
 * Takes the place of Xml.parse under Robolectric. The app's handler receives its SAX events from
 * the JDK parser, which is made namespace-aware so the handler gets both local and qualified
 * names.
 */
package com.lorrenex.IngeniousAlarm;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The host's part: Robolectric lacks the phone's native Expat behind Xml.parse, so the JDK's SAX
 * parser reads the stream instead.
 */
@Implements(Xml.class)
public class ShadowXml {
	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
			throws IOException, SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			InputSource source = new InputSource(in);
			// Xml.Encoding constants use underscores, while the parser expects charset names, so
			// UTF_8 becomes UTF-8 and US_ASCII becomes US-ASCII.
			source.setEncoding(encoding.name().replace('_', '-'));
			reader.parse(source);
		} catch (ParserConfigurationException e) {
			// Configuration failures are wrapped so that callers see only the exceptions parse
			// declares.
			throw new SAXException(e);
		}
	}
}
