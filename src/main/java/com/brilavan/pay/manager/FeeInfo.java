/*
 * Parses the fee-point asset into a list and finds items by pay id, optionally checking the price
 * too.
 */
package com.brilavan.pay.manager;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The app's fee points, from an asset such as feedata_ali.xml:
 * {@code <feedata><feeitem id="1" price="600" desc="60钻石"/>...</feedata>}, price in fen.
 */
public class FeeInfo {

    private final List<FeeItem> items = new ArrayList<>();

    public static FeeInfo parse(InputStream in) throws Exception {
        FeeInfo feeInfo = new FeeInfo();
        // getElementsByTagName finds feeitem elements at any depth, in document order.
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getElementsByTagName("feeitem");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            // A missing or non-numeric id or price makes parseInt throw, so parse fails and
            // BasePayAgent.initFeeInfo returns false; a missing desc becomes "".
            feeInfo.items.add(new FeeItem(Integer.parseInt(e.getAttribute("id")),
                    Integer.parseInt(e.getAttribute("price")), e.getAttribute("desc")));
        }
        return feeInfo;
    }

    public FeeItem getFeeItem(int payId) {
        for (FeeItem item : items) {
            // If the asset repeats an id, the first item wins.
            if (item.id == payId) {
                return item;
            }
        }
        return null;
    }

    public FeeItem getFeeItem(int payId, int price) {
        FeeItem item = getFeeItem(payId);
        // Both values must match: for item 1 priced 600, getFeeItem(1, 600) returns it and
        // getFeeItem(1, 300) returns null.
        return item != null && item.price == price ? item : null;
    }

    public static class FeeItem {
        private final int id;
        private final int price;
        private final String desc;

        FeeItem(int id, int price, String desc) {
            this.id = id;
            this.price = price;
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }
}
