package com.brilavan.core.common.utils;

import java.util.HashMap;
import java.util.Map;

public class CommonUtils {

    /**
     * The map as WeChat Pay's XML: {@code <xml><key>value</key>...</xml>}.
     */
    public static String toXml(Map<String, String> params) {
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Only values are escaped. Keys are written as given, and a null value throws
            // NullPointerException.
            String value = entry.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append('<').append(entry.getKey()).append('>').append(value)
                    .append("</").append(entry.getKey()).append('>');
        }
        return xml.append("</xml>").toString();
    }

    /**
     * The XML's fields, empty when the text is no XML.
     */
    public static Map<String, String> xml2Map(String xml) {
        Map<String, String> map = XMLUtils.decodeXml(xml);
        // Never null: text that is null or not XML gives an empty, mutable map.
        return map == null ? new HashMap<String, String>() : map;
    }
}
