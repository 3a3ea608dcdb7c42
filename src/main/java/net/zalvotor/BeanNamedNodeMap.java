/*
 * Stores DOM nodes in a HashMap keyed by name and serves them through the NamedNodeMap lookup,
 * removal and indexed access calls. Only a null namespace URI is honoured.
 */
package net.zalvotor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class BeanNamedNodeMap implements NamedNodeMap {

    private Map nodes;

    protected BeanNamedNodeMap() {
        this.nodes = new HashMap();
    }

    protected void add(String name, Node node) {
        this.nodes.put(name, node);
    }


    public int getLength() {
        return nodes.size();
    }

    public Node getNamedItem(String name) {
        return (Node) nodes.get(name);
    }

    public Node getNamedItemNS(String namespaceURI, String localName) {
        // Any non-null namespace URI yields null, since names are stored without namespaces.
        if (namespaceURI == null) {
            return getNamedItem(localName);
        }
        return null;
    }

    public Node item(int index) {
        if (index >= nodes.size() || index < 0) {
            throw new ArrayIndexOutOfBoundsException("Invalid index of " + index + " specified, " + nodes.size() + " nodes in map!");
        }

        // Values come in HashMap iteration order, not insertion order, so an index is only stable
        // while the map is unchanged.
        Iterator i = nodes.values().iterator();

        Node n = null;

        // For index 2 the loop runs three times and returns the third value.
        while (i.hasNext() && index > -1) {
            n = (Node) i.next();
            index --;
        }

        return n;
    }

    public Node removeNamedItem(String name) throws DOMException {
        return (Node) nodes.remove(name);
    }

    public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
        if (namespaceURI != null) {
            return null;
        }

        return removeNamedItem(localName);
    }

    public Node setNamedItem(Node arg) throws DOMException {
        // Keys by getNodeName, so a node with an existing name replaces the earlier node, which is
        // returned.
        return (Node) nodes.put(arg.getNodeName(), arg);
    }

    public Node setNamedItemNS(Node arg) throws DOMException {
        return setNamedItem(arg);
    }
}
