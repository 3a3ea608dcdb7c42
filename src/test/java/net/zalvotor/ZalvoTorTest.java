/*
 * Checks with JUnit that a ZalvoTor document presents a bean as a read-only DOM tree. It covers
 * member elements and their text, sibling links, attributes, DOM queries and position comparisons,
 * and the handling of collections, arrays, Enumerations and maps. It also tests depth limits,
 * include and exclude filters, element mappings, text ranges, and reading by the JDK Transformer
 * and XPath. Each test builds its own document through document() and sets any factory options
 * before the first read, because children are built once on that read and kept.
 */
package net.zalvotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ZalvoTorTest {

    /**
     * Each member checks one rule: the '$' in first$name is expected to appear as '_', a null
     * field, a throwing getter and a method with a parameter are expected to give no element, and
     * pets gives a nested array.
     */
    public static class Person {
        public String first$name = "Ada";
        public String nothing = null;
        public Object[] pets = {"cat"};

        public Integer getAge() {
            return Integer.valueOf(36);
        }

        public String getBroken() {
            throw new IllegalStateException("broken");
        }

        public String describe(String how) {
            return how;
        }
    }

    /**
     * The depth is set here, before anything reads the document, since the elements are made on
     * the first read and kept.
     */
    private static ZalvoTor document(String name, Object bean, int depth) {
        ZalvoTor document = new ZalvoTor(name, bean);
        document.getElementFactory().setMaxDepth(depth);
        return document;
    }

    /**
     * getElementsByTagName searches all descendants in document order, so this finds the first
     * match at any depth, not only among direct children.
     */
    private static Element child(Node node, String name) {
        NodeList found = ((Element) node).getElementsByTagName(name);
        return found.getLength() == 0 ? null : (Element) found.item(0);
    }

    /**
     * Checks the exception code as well, so a DOMException raised for any other reason fails the
     * test.
     */
    private static void assertRefused(Runnable change) {
        DOMException e = assertThrows(DOMException.class, change::run);
        assertEquals(DOMException.NO_MODIFICATION_ALLOWED_ERR, e.code);
    }

    @Test
    public void beanMembersBecomeNavigableReadOnlyElements() {
        ZalvoTor document = document("person", new Person(), 2);
        Element root = document.getDocumentElement();
        // The same object on both calls shows the document element is made once and kept.
        assertSame(root, document.getDocumentElement());
        assertEquals("person", root.getTagName());
        assertSame(document, root.getParentNode());
        assertSame(root, document.getFirstChild());

        Element name = child(root, "first_name");
        // A simple value is expected to have exactly one text child.
        assertEquals(1, name.getChildNodes().getLength());
        Text text = (Text) name.getFirstChild();
        assertEquals("Ada", text.getData());
        assertSame(name, text.getParentNode());
        assertSame(document, text.getOwnerDocument());
        assertEquals("36", child(root, "getAge").getTextContent());
        assertNull(child(root, "nothing"));
        assertNull(child(root, "getBroken"));
        assertNull(child(root, "describe"));

        // Every pair of neighbours must link both ways, and the two ends must link to null.
        NodeList members = root.getChildNodes();
        assertNull(members.item(0).getPreviousSibling());
        for (int z = 1; z < members.getLength(); z ++) {
            assertSame(members.item(z), members.item(z - 1).getNextSibling());
            assertSame(members.item(z - 1), members.item(z).getPreviousSibling());
        }
        assertNull(members.item(members.getLength() - 1).getNextSibling());

        assertRefused(() -> root.appendChild(name));
        assertRefused(() -> root.setAttribute("a", "b"));
        assertRefused(() -> text.appendData("!"));
        assertRefused(() -> document.createElement("x"));
    }

    @Test
    public void domQueriesFollowTheTree() {
        Map map = new LinkedHashMap();
        map.put("a", "x");
        map.put("b", "y");
        ZalvoTor document = document("map", map, 2);
        Element root = document.getDocumentElement();
        // With keys a and b, the map gives two "element" entries in insertion order.
        NodeList entries = root.getElementsByTagName("element");
        Element first = (Element) entries.item(0);
        Element second = (Element) entries.item(1);
        Node text = second.getFirstChild();
        Node key = second.getAttributeNode("key");
        assertEquals("x", first.getTextContent());
        assertNull(document.getTextContent());
        assertEquals(1, document.getElementsByTagName("map").getLength());
        // The search covers descendants only, so the root does not count itself.
        assertEquals(0, root.getElementsByTagName("map").getLength());

        // The root's path is [document, root] and the text's path is [document, root, second,
        // text]; all of the root's path is shared, giving CONTAINED_BY | FOLLOWING.
        assertEquals(Node.DOCUMENT_POSITION_CONTAINED_BY | Node.DOCUMENT_POSITION_FOLLOWING, root.compareDocumentPosition(text));
        // The document's path [document] is used up at index 1, so the text is inside it, giving
        // CONTAINS | PRECEDING.
        assertEquals(Node.DOCUMENT_POSITION_CONTAINS | Node.DOCUMENT_POSITION_PRECEDING, text.compareDocumentPosition(document));
        // The paths split at index 2 into first and second; second is found among first's next
        // siblings, giving FOLLOWING.
        assertEquals(Node.DOCUMENT_POSITION_FOLLOWING, first.compareDocumentPosition(text));
        assertEquals(Node.DOCUMENT_POSITION_PRECEDING, text.compareDocumentPosition(first));
        // The paths split at index 3 into the key attribute and the text under the same element;
        // attributes come before children, giving FOLLOWING, and the reverse call gives PRECEDING.
        assertEquals(Node.DOCUMENT_POSITION_FOLLOWING, key.compareDocumentPosition(text));
        assertEquals(Node.DOCUMENT_POSITION_PRECEDING, text.compareDocumentPosition(key));

        // isEqualNode compares names, values, attributes and children, not the owner document or
        // the root's name, so the first entry from a second document over the same map is equal.
        assertTrue(first.isEqualNode(document("other", map, 2).getElementsByTagName("element").item(0)));
        assertFalse(first.isEqualNode(second));
    }

    @Test
    public void collectionsArraysAndEnumerationsGiveOneElementPerItem() {
        // The same items arrive in a List, an array and an Enumeration; each container must skip
        // the null and keep "a" before "b".
        Object[] beans = {
            Arrays.asList(new Object[] {"a", null, "b"}),
            new Object[] {"a", null, "b"},
            new Vector(Arrays.asList(new Object[] {"a", null, "b"})).elements()
        };
        for (int z = 0; z < beans.length; z ++) {
            Element list = document("list", beans[z], 2).getDocumentElement();
            NodeList items = list.getChildNodes();
            assertEquals(2, items.getLength());
            assertEquals("element", items.item(0).getNodeName());
            assertEquals("a", items.item(0).getTextContent());
            assertEquals("b", items.item(1).getTextContent());
            assertSame(items.item(1), items.item(0).getNextSibling());
            assertSame(items.item(0), items.item(1).getPreviousSibling());
        }
    }

    @Test
    public void mapEntriesCarryTheirKey() {
        Map counts = new LinkedHashMap();
        counts.put("apples", Integer.valueOf(3));
        counts.put("pears", Integer.valueOf(5));
        // A null value gives no entry, so only two elements remain.
        counts.put("plums", null);
        ZalvoTor document = document("counts", counts, 2);
        NodeList entries = document.getElementsByTagName("element");
        assertEquals(2, entries.getLength());
        Element pears = (Element) entries.item(1);
        assertEquals("pears", pears.getAttribute("key"));
        assertEquals("5", pears.getTextContent());
        assertSame(pears, pears.getAttributeNode("key").getOwnerElement());
        assertTrue(pears.hasAttributeNS(null, "key"));
        // getAttribute gives an empty string, not null, when the attribute is absent.
        assertEquals("", pears.getAttribute("missing"));
        assertSame(entries.item(0), pears.getPreviousSibling());
    }

    @Test
    public void mapEntriesAreFilteredByTheirValue() {
        Map counts = new LinkedHashMap();
        counts.put("apples", Integer.valueOf(3));
        counts.put("pears", "none");
        counts.put("plums", null);
        ZalvoTor document = document("counts", counts, 2);
        // The filter takes effect even though it is added after the document is made, because
        // nothing has been read yet. Only the Integer value passes, and the null value is skipped
        // as before.
        document.getElementFactory().addIncludeFilter(new SimpleBeanContentFilter((String) null, null, Integer.class));
        NodeList entries = document.getElementsByTagName("element");
        assertEquals(1, entries.getLength());
        assertEquals("apples", ((Element) entries.item(0)).getAttribute("key"));
    }

    @Test
    public void maxDepthLimitsTheTree() {
        // Depth 0 leaves the root empty; depth 2 gives pets an element with no items, and depth 3
        // gives it its single item.
        assertEquals(0, document("person", new Person(), 0).getDocumentElement().getChildNodes().getLength());
        Element pets = child(document("person", new Person(), 2).getDocumentElement(), "pets");
        assertEquals(0, pets.getChildNodes().getLength());
        pets = child(document("person", new Person(), 3).getDocumentElement(), "pets");
        assertEquals(1, pets.getChildNodes().getLength());
    }

    @Test
    public void filtersKeepAndDropMembers() {
        ZalvoTor document = document("person", new Person(), 2);
        // One filter drops Person members whose names start with "get", and the other drops any
        // member whose value is an Object[].
        document.getElementFactory().addExcludeFilter(new SimpleBeanContentFilter(Person.class, "get.*", (String) null));
        document.getElementFactory().addExcludeFilter(new SimpleBeanContentFilter((String) null, null, Object[].class));
        Element root = document.getDocumentElement();
        assertNull(child(root, "getAge"));
        assertNull(child(root, "pets"));
        assertEquals("Ada", child(root, "first_name").getTextContent());

        document = document("person", new Person(), 2);
        // With all criteria null this exclude filter drops every member, and the include filters
        // below bring members back. The expected count of two shows that the bare "Person" class
        // pattern restores nothing, while the other two restore first_name and getAge.
        document.getElementFactory().addExcludeFilter(new SimpleBeanContentFilter((String) null, null, (String) null));
        document.getElementFactory().addIncludeFilter(new SimpleBeanContentFilter("Person", null, (String) null));
        document.getElementFactory().addIncludeFilter(new SimpleBeanContentFilter(".*Person", "first_name", (String) null));
        document.getElementFactory().addIncludeFilter(new SimpleBeanContentFilter(Person.class, "get.*", Integer.class));
        root = document.getDocumentElement();
        assertEquals(2, root.getChildNodes().getLength());
        assertEquals("Ada", child(root, "first_name").getTextContent());
        assertEquals("36", child(root, "getAge").getTextContent());
    }

    @Test
    public void elementMappingsChooseTheHandler() {
        ZalvoTor document = document("person", new Person(), 2);
        BeanElementFactory factory = document.getElementFactory();
        factory.addElementMapping(Integer.class, BeanCollectionElement.class);
        factory.addElementMapping(String.class, BeanObjectElement.class);
        // The null key maps the default handler, so even the Person root is expected to become a
        // single text node made from its toString.
        factory.addElementMapping(null, BeanSimpleTypeElement.class);
        Element root = document.getDocumentElement();
        assertEquals(Node.TEXT_NODE, root.getFirstChild().getNodeType());
        assertTrue(root.getTextContent().startsWith("net.zalvotor.ZalvoTorTest$Person@"));

        assertEquals("7", factory.getElementForObject(document, "age", Integer.valueOf(7)).getTextContent());
        // String is mapped to BeanObjectElement, so a string value gets element children instead
        // of text.
        assertEquals(Node.ELEMENT_NODE, factory.getElementForObject(document, "s", "text").getFirstChild().getNodeType());
        Byte[] bytes = {Byte.valueOf((byte) 'h'), Byte.valueOf((byte) 'i')};
        assertEquals("hi", factory.getElementForObject(document, "b", bytes).getTextContent());

        // Each call is refused: one gives no handler, one gives a class that is not an element,
        // and one gives the abstract BeanElement.
        assertThrows(IllegalArgumentException.class, () -> factory.addElementMapping(String.class, null));
        assertThrows(IllegalArgumentException.class, () -> factory.addElementMapping(String.class, String.class));
        assertThrows(IllegalArgumentException.class, () -> factory.addElementMapping(String.class, BeanElement.class));
    }

    @Test
    public void textRangesFollowCharacterData() {
        Text text = (Text) document("s", "abc", 0).getDocumentElement().getFirstChild();
        // For "abc", offset 1 with count 5 runs past the end and is cut to "bc".
        assertEquals("bc", text.substringData(1, 5));
        assertEquals("abc", text.getWholeText());
        // A negative offset, a negative count and an offset of 4 on a three-character text must
        // each fail with INDEX_SIZE_ERR.
        int[][] bad = {{-1, 1}, {1, -1}, {4, 0}};
        for (int z = 0; z < bad.length; z ++) {
            int[] range = bad[z];
            assertEquals(DOMException.INDEX_SIZE_ERR, assertThrows(DOMException.class, () -> text.substringData(range[0], range[1])).code);
        }
    }

    @Test
    public void jdkXmlToolsReadTheDocument() throws Exception {
        // Depth 3 lets pets hold its item, so both the XML and the XPath result contain cat.
        ZalvoTor document = document("person", new Person(), 3);
        StringWriter xml = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(xml));
        assertTrue(xml.toString().contains("<first_name>Ada</first_name>"), xml.toString());
        assertTrue(xml.toString().contains("<pets><element>cat</element></pets>"), xml.toString());
        assertEquals("cat", XPathFactory.newInstance().newXPath().evaluate("/person/pets/element", document));
    }
}
