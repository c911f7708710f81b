/*
 * Builds the query-string parts of tracking requests. joinPairs turns key/value pairs into
 * "&key=value" text. buildOrderUrls renders an order as order fields plus a "||"-joined product
 * list, URL-encoded once as a whole. When the combined text would pass the length limit, it splits
 * the result into one string per product. The private helpers write the order and product fields
 * in a fixed order, with gsproducts= last.
 */
package com.alnonia.tracker;

import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;

final class ParamEncoder {
    public static String joinPairs(ArrayList<Pair<String, String>> list) {
        StringBuilder sb = new StringBuilder();
        for (Pair<String, String> pair : list) {
            // Pairs with a null or empty value are left out, and keys are appended unencoded. For
            // example, [("a","x y"),("b","")] gives "&a=x%20y".
            if (pair.second != null && pair.second.length() != 0) {
                sb.append("&");
                sb.append(pair.first);
                sb.append("=");

                //使用android Uri.encode进行编码,和UrlEncoder.encode非常相似.
                sb.append(Uri.encode(pair.second));

            }
        }
        return sb.toString();
    }

    /* 拼接订单参数；所有产品合并后超出长度限制时，按产品拆分为多条 */
    public static ArrayList<String> buildOrderUrls(AlnoniaOrder order, String base, int deltaLen) {
        // A string is split when base plus order fields plus products is longer than 1980 minus
        // deltaLen.
        final int MAX_LENGTH = 1980;
        StringBuilder sb = new StringBuilder();
        sb.append(base);
        appendOrderFields(sb, order);
        StringBuilder products = new StringBuilder();
        boolean pastFirst = false;
        for (AlnoniaProduct product : order.products) {
            if (pastFirst) {
                products.append("||");
            } else {
                pastFirst = true;
            }
            appendProductFields(products, product, order);
        }
        // Product text is encoded only here, so the "::", ",," and "||" separators arrive
        // percent-encoded.
        String encodedProducts = Uri.encode(products.toString());
        sb.append(encodedProducts);
        ArrayList<String> list;
        // Each split string repeats the full order fields and holds one product; with no products
        // this branch returns an empty list.
        if (sb.length() > MAX_LENGTH - deltaLen) {
            list = new ArrayList<String>();
            for (AlnoniaProduct product : order.products) {
                StringBuilder eachSb = new StringBuilder();
                eachSb.append(base);
                appendOrderFields(eachSb, order);
                StringBuilder eachProduct = new StringBuilder();
                appendProductFields(eachProduct, product, order);
                String eachEncodedProducts = Uri.encode(eachProduct.toString());
                eachSb.append(eachEncodedProducts);
                list.add(eachSb.toString());
            }
        } else {
            list = new ArrayList<String>();
            list.add(sb.toString());
        }
        return list;
    }

    private static void appendOrderFields(StringBuilder sb, AlnoniaOrder order) {
        sb.append("&gsorderid=");
        sb.append(Uri.encode(order.orderId));
        sb.append("&gstotal=");
        double t = order.total;
        // Also true for NaN. The total is then rebuilt from the products: 2 at 3.5 plus 1 at 1.0
        // gives 8.0.
        if (!(t > 0)) {
            t = 0;
            for (AlnoniaProduct p : order.products) {
                t += p.unitPrice * p.quantity;
            }
        }
        sb.append(String.valueOf(t));
        sb.append("&gsquan=");
        sb.append(order.getQuantity());
        sb.append("&gscur=");
        // The currency is appended without encoding.
        sb.append(order.currency);
        if (order.customProperties != null && order.customProperties.size() > 0) {
            sb.append("&ecp=");
            sb.append(joinKeyValues(order.customProperties, ";", ":", true));
        }
        // Left without a value; the caller appends the encoded products right after it, so this
        // field must stay last.
        sb.append("&gsproducts=");
    }

    private static void appendProductFields(StringBuilder sb, AlnoniaProduct product, AlnoniaOrder order) {
        sb.append("orderid::");
        // Fields here are not encoded one by one; buildOrderUrls encodes the whole product string.
        sb.append(order.orderId);
        if (product.name != null && product.name.length() != 0) {
            sb.append(",,name::");
            sb.append(product.name);
        }
        if (product.sku != null && product.sku.length() != 0) {
            sb.append(",,sku::");
            sb.append(product.sku);
        }
        // Skipped only when both quantity and unit price are negative; the price written is their
        // product.
        if (product.quantity >= 0 || product.unitPrice >= 0) {
            sb.append(",,quantity::");
            sb.append(product.quantity);
            sb.append(",,unitPrice::");
            sb.append(product.unitPrice);
            sb.append(",,price::");
            sb.append(product.unitPrice * product.quantity);
            if (product.category != null && product.category.length() != 0) {
                sb.append(",,category::");
                sb.append(product.category);
            }
            sb.append(",,currency::");
            sb.append(product.currency);
            if (product.customProperties != null && product.customProperties.size() > 0) {
                sb.append(",,procp::");
                sb.append(joinKeyValues(product.customProperties, ",", ":", false));
            }
        }
    }

    /**
     * With encodeEach, keys and values are each encoded, e.g. "a:1;b:2" for ecp; an empty list gives
     * "".
     */
    private static String joinKeyValues(ArrayList<Pair<String, String>> list, String separator, String kvSeparator, boolean encodeEach) {
        StringBuilder sb = new StringBuilder();
        boolean pastFirst = false;
        // The separator goes only between entries, never before the first or after the last.
        for (Pair<String, String> kv : list) {
            if (pastFirst) {
                sb.append(separator);
            } else {
                pastFirst = true;
            }
            if (encodeEach) {
                sb.append(Uri.encode(kv.first));
                sb.append(kvSeparator);
                sb.append(Uri.encode(kv.second));
            } else {
                sb.append(kv.first);
                sb.append(kvSeparator);
                sb.append(kv.second);
            }
        }
        return sb.toString();
    }
}
