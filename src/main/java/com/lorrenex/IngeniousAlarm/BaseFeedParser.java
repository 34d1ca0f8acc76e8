/*
 * Fetches XML from one fixed URL and maps chosen elements into Java values with Android's SAX
 * element API. The constructor parses the address once. Each parse method opens a fresh stream
 * through getInputStream, registers listeners on a RootElement tree and runs Xml.parse, so the
 * listeners fire while the stream is read and fill local collections or the shared time field.
 * parseTimeZone returns one string, parseSkinList returns one map per Skin element, and skinData
 * returns one flat map for a basicapp document. URL, I/O and parse failures all surface as a
 * RuntimeException that wraps the cause.
 */
package com.lorrenex.IngeniousAlarm;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is implementation of xml parser.
 * 
 * 
 */

public class BaseFeedParser {
	List<String> errorList = new ArrayList<String>();
	String woeid_num = "";
	String urlString = "";
	/**
	 * Holds the text of the last localtime element read by parseTimeZone; it is never reset, so a
	 * document without localtime returns the value from an earlier call, or "" on the first call.
	 */
	String time = "";
	/**
	 * Built once here and reused by every parse method, each of which opens its own connection on
	 * it.
	 */
	private final URL feedUrl;
	protected BaseFeedParser(String feedUrl) {
		urlString = feedUrl;
		try {
			this.feedUrl = new URL(urlString);
		} catch (MalformedURLException e) {
			// The field is final and must be assigned, so a malformed address is rethrown
			// unchecked and construction fails.
			throw new RuntimeException(e);
		}
	}
	// connection url
	protected InputStream getInputStream() {
		try {
			// Each call opens a new connection and returns its stream for Xml.parse to read.
			return feedUrl.openConnection().getInputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}// end of InputStream method

	
		/**
		 * Only a localtime element directly under the timezone root is matched, since getChild
		 * selects immediate children; for <timezone><localtime>X</localtime></timezone> the method
		 * returns "X".
		 */
		public String parseTimeZone() {

		final RootElement root = new RootElement("timezone");
		root.setEndElementListener(new EndElementListener() {
			public void end() {

				}
		});
				
		Element local = root.getChild("localtime");
		local.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				time = body;
				}
		});
		try {
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root
					.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return time;

	}
	// end of parseTimeZone method
	
	public List<Map<String, ?>> parseSkinList() {
		// currentItem is one map reused for every Skin: the child listeners overwrite its entries
		// and the Skin end listener copies it, and because it is never cleared, a Skin that lacks
		// a child keeps the previous Skin's value for that key.
		final List<Map<String, ?>> items = new ArrayList<Map<String, ?>>();
		final Map<String, String> currentItem = new HashMap<String, String>();
		final RootElement root = new RootElement("skins");
		// Only Skin elements directly under the skins root are collected; any other element is
		// ignored.
		Element itemlist =root.getChild("Skin");
		
		itemlist.setEndElementListener(new EndElementListener() {
			public void end() {
				// A copy is needed because the next Skin mutates currentItem; adding the map
				// itself would make every entry the same object.
				items.add(new HashMap<String, String>(currentItem));
			}
		});
		itemlist.getChild("skin_path").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("skin_path", body);
						}
				});
		
		// The stored keys differ from the element names (skin_path, Skin_name, Rating, Preview),
		// so callers must read exactly these keys.
		itemlist.getChild("skin_name").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("Skin_name", body);
						}
				});
		
		itemlist.getChild("rating").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("Rating", body);
						}
				});
		
		itemlist.getChild("preview").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("Preview", body);
						}
				});
		
		try {
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root
					.getContentHandler());
			// Returned only after the whole document is parsed; with no Skin elements the list is
			// empty.
			return items;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Flattens one basicapp document into a single map and renames each element as it is stored,
	 * for example top_menu/weather_bg becomes top_Bg and bottom_menu/tab1 becomes tab1Img; an
	 * element absent from the document adds no key.
	 */
	public Map<String, String> skinData() {
		final Map<String, String> currentItem = new HashMap<String, String>();
		final RootElement root = new RootElement("basicapp");
		root.setEndElementListener(new EndElementListener() {
			public void end() {
			}
		});
		
		root.getChild("url").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("url", body);
						}
				});
		
		
		root.getChild("Skin_name").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("skinName", body);
						}
				});
		
		root.getChild("type").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("skinType", body);
						}
				});
		
		root.getChild("background").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("backGround", body);
						}
				});
				
		// Nested elements are reached through their parent Element, so weather_bg is matched only
		// inside a top_menu that sits directly under basicapp.
		Element top1 = root.getChild("top_menu");
		top1.getChild("weather_bg").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("top_Bg", body);
						}
				});
		top1.getChild("font_top").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("top_Font", body);
						}
				});
		top1.getChild("color_top").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("top_Color", body);
						}
				});
		
		Element mid = root.getChild("mid_menu");
		mid.getChild("clock_bg").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("mid_bg", body);
						}
				});
		mid.getChild("font_mid").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("mid_Font", body);
						}
				});
		mid.getChild("color_mid").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("mid_Color", body);
						}
				});
		mid.getChild("clock_img").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("clock_Dial", body);
						}
				});
		mid.getChild("clock_needle").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("clock_Needle", body);
						}
				});
		
		
		
		Element bottom = root.getChild("bottom_menu");
		bottom.getChild("tab_bg_img").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("bottom_Bg", body);
						}
				});
		bottom.getChild("tab1").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("tab1Img", body);
						}
				});
		bottom.getChild("tab2").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("tab2Img", body);
						}
				});
		bottom.getChild("tab3").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("tab3Img", body);
						}
				});
		bottom.getChild("font_bottom").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("bottom_Font", body);
						}
				});
		bottom.getChild("color_bottom").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentItem.put("bottom_Color", body);
						}
				});
		try {
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root
					.getContentHandler());
			// The listeners have filled the map by the time parse returns, so it is handed back as
			// is.
			return currentItem;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}	// end of skinData method

}
