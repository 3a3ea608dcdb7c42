/*
 * Builds a read-only DOM document over an Order bean, limits its depth and leaves some members out
 * by name, then writes it as indented XML with the JDK Transformer and runs an XPath query on the
 * same document. The factory is set up before the transform because the document makes its element
 * the first time its children are read.
 */
import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathFactory;

import net.zalvotor.SimpleBeanContentFilter;
import net.zalvotor.ZalvoTor;

/**
 * Prints a small bean as XML, then the answer of an XPath query over the same document.
 */
public class Example {

    /**
     * The bean: a public field, a getter, a List and a Map.
     */
    public static class Order {
        public String customer = "Ada";

        public int getQuantity() {
            return 3;
        }

        public List getItems() {
            return Arrays.asList(new Object[] {"pen", "ink"});
        }

        @SuppressWarnings("unchecked")
        public Map getPrices() {
            // LinkedHashMap keeps insertion order, so the pen entry comes before the ink entry.
            Map prices = new LinkedHashMap();
            prices.put("pen", Double.valueOf(1.5));
            prices.put("ink", Double.valueOf(4.25));
            return prices;
        }
    }

    public static void main(String[] args) throws Exception {
        ZalvoTor document = new ZalvoTor("order", new Order());
        // In the tests, depth 2 gives a collection member no items and depth 3 gives it its items.
        document.getElementFactory().setMaxDepth(3);
        document.getElementFactory().addExcludeFilter(new SimpleBeanContentFilter((String) null,
            "getClass|hashCode|toString|size|isEmpty|keySet|values|entrySet", (String) null));

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter xml = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(xml));
        System.out.println(xml);

        // Map entries become "element" children with a key attribute, so this selects the ink
        // entry.
        System.out.println("price of ink: "
            + XPathFactory.newInstance().newXPath().evaluate("/order/getPrices/element[@key='ink']", document));
    }
}
