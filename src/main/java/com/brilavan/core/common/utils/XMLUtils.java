/*
 * Parses an XML string into a flat map of the root's direct child elements, name to text. Any
 * parse failure is logged and returns null, which CommonUtils.xml2Map turns into an empty map.
 */
package com.brilavan.core.common.utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLUtils {

    /**
     * The child elements of the document's root, name to text; null when the text is no XML.
     */
    public static Map<String, String> decodeXml(String content) {
        if (content == null) {
            return null;
        }
        try {
            NodeList children = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement().getChildNodes();
            Map<String, String> map = new HashMap<>();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                // Text and whitespace nodes are skipped, and only direct children are read.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    // A repeated element name keeps its last value; getTextContent joins all text
                    // below the element, e.g. <a><b>x</b>y</a> gives "xy".
                    map.put(child.getNodeName(), child.getTextContent());
                }
            }
            return map;
        } catch (Exception e) {
            LogUtil.d("XMLUtils", "decodeXml failed: " + e);
            return null;
        }
    }
}
