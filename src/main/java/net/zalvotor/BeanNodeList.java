package net.zalvotor;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * NodeList holding the nodes in the order they were added.
 */
public class BeanNodeList implements NodeList {

    private final List nodes = new Vector();

    /**
     * Appends a node to the list.
     * @param node node to add
     */
    protected void add(Node node) {
        this.nodes.add(node);
    }

    public int getLength() {
        return this.nodes.size();
    }

    /**
     * An index outside the list gives null.
     */
    public Node item(int index) {
        if (index < 0 || index >= this.nodes.size()) {
            return null;
        }
        return (Node) this.nodes.get(index);
    }
}
