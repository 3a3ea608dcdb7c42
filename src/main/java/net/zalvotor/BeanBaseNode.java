package net.zalvotor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * Base of every node of a ZalvoTor document. It navigates to the parent, the owner document,
 * the children and the siblings, and refuses every change to the tree with a DOMException
 * NO_MODIFICATION_ALLOWED_ERR. The tree has no namespaces.
 */
public abstract class BeanBaseNode implements Node {

    /**
     *  The document holding this node, null for the document itself
     */
    protected final ZalvoTor owner;

    /**
     *  The parent node, null for the document and for attributes
     */
    protected final BeanBaseNode parent;

    private BeanBaseNode previousSibling;
    private BeanBaseNode nextSibling;
    private Map userData;

    /**
     *  Creates a new node
     *  @param owner  Document which holds this node
     *  @param parent  parent node
     */
    protected BeanBaseNode(ZalvoTor owner, BeanBaseNode parent) {
        this.owner = owner;
        this.parent = parent;
    }

    /**
     * Returns the exception every modifying method throws.
     */
    static DOMException readOnly() {
        return new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Document is not able to be modified. Please use only read-only!");
    }

    protected void setPreviousSibling(BeanBaseNode node) {
        this.previousSibling = node;
    }

    protected void setNextSibling(BeanBaseNode node) {
        this.nextSibling = node;
    }

    /**
     * Gives the descendant elements named name ("*" for all) in document order, for Element and
     * Document.
     * @param name tag name to look for
     * @return the elements found
     */
    public NodeList getElementsByTagName(String name) {
        BeanNodeList result = new BeanNodeList();
        collectElements(name, result);
        return result;
    }

    /**
     * Only the null namespace is supported; any other namespace finds nothing.
     * @param namespaceURI namespace, null
     * @param localName tag name to look for
     * @return the elements found
     */
    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
        return namespaceURI == null ? getElementsByTagName(localName) : new BeanNodeList();
    }

    private void collectElements(String name, BeanNodeList result) {
        NodeList children = getChildNodes();
        for (int z = 0; z < children.getLength(); z ++) {
            Node child = children.item(z);
            if (child instanceof BeanElement) {
                if (name.equals("*") || name.equals(child.getNodeName())) {
                    result.add(child);
                }
                ((BeanBaseNode) child).collectElements(name, result);
            }
        }
    }

    public String getNodeValue() throws DOMException {
        return null;
    }

    public void setNodeValue(String nodeValue) throws DOMException {
        throw readOnly();
    }

    public Node getParentNode() {
        return this.parent;
    }

    public Node getFirstChild() {
        NodeList children = getChildNodes();
        return children.getLength() > 0 ? children.item(0) : null;
    }

    public Node getLastChild() {
        NodeList children = getChildNodes();
        return children.getLength() > 0 ? children.item(children.getLength() - 1) : null;
    }

    public Node getPreviousSibling() {
        return this.previousSibling;
    }

    public Node getNextSibling() {
        return this.nextSibling;
    }

    public NamedNodeMap getAttributes() {
        return null;
    }

    public org.w3c.dom.Document getOwnerDocument() {
        return this.owner;
    }

    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        throw readOnly();
    }

    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        throw readOnly();
    }

    public Node removeChild(Node oldChild) throws DOMException {
        throw readOnly();
    }

    public Node appendChild(Node newChild) throws DOMException {
        throw readOnly();
    }

    public boolean hasChildNodes() {
        return getChildNodes().getLength() > 0;
    }

    /**
     * A copy would be a new node of the document, so it is refused as a change.
     */
    public Node cloneNode(boolean deep) {
        throw readOnly();
    }

    /**
     * The tree is always normalized: a simple value has one text child.
     */
    public void normalize() {
    }

    public boolean isSupported(String feature, String version) {
        return "Core".equalsIgnoreCase(feature) || "XML".equalsIgnoreCase(feature);
    }

    public String getNamespaceURI() {
        return null;
    }

    public String getPrefix() {
        return null;
    }

    public void setPrefix(String prefix) throws DOMException {
        throw readOnly();
    }

    public String getLocalName() {
        return null;
    }

    public boolean hasAttributes() {
        NamedNodeMap attributes = getAttributes();
        return attributes != null && attributes.getLength() > 0;
    }

    public String getBaseURI() {
        return null;
    }

    public short compareDocumentPosition(Node other) throws DOMException {
        if (other == this) {
            return 0;
        }
        List mine = path(this);
        List theirs = path(other);
        if (mine.get(0) != theirs.get(0)) {
            return (short) (DOCUMENT_POSITION_DISCONNECTED | DOCUMENT_POSITION_IMPLEMENTATION_SPECIFIC
                | (System.identityHashCode(mine.get(0)) < System.identityHashCode(theirs.get(0)) ?
                    DOCUMENT_POSITION_FOLLOWING : DOCUMENT_POSITION_PRECEDING));
        }
        int z = 0;
        while (z < mine.size() && z < theirs.size() && mine.get(z) == theirs.get(z)) {
            z ++;
        }
        if (z == mine.size()) {
            return DOCUMENT_POSITION_CONTAINED_BY | DOCUMENT_POSITION_FOLLOWING;
        }
        if (z == theirs.size()) {
            return DOCUMENT_POSITION_CONTAINS | DOCUMENT_POSITION_PRECEDING;
        }
        Node a = (Node) mine.get(z);
        Node b = (Node) theirs.get(z);
        if (a instanceof Attr || b instanceof Attr) {
            // Attributes come before the children of their element; among themselves the order
            // is the implementation's.
            if (a instanceof Attr && b instanceof Attr) {
                return (short) (DOCUMENT_POSITION_IMPLEMENTATION_SPECIFIC
                    | (a.getNodeName().compareTo(b.getNodeName()) < 0 ?
                        DOCUMENT_POSITION_FOLLOWING : DOCUMENT_POSITION_PRECEDING));
            }
            return a instanceof Attr ? DOCUMENT_POSITION_FOLLOWING : DOCUMENT_POSITION_PRECEDING;
        }
        for (Node n = a.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n == b) {
                return DOCUMENT_POSITION_FOLLOWING;
            }
        }
        return DOCUMENT_POSITION_PRECEDING;
    }

    /**
     * The nodes from the top of node's tree down to node; an attribute hangs below its element.
     */
    private static List path(Node node) {
        List result = new Vector();
        for (Node n = node; n != null; n = n instanceof Attr ? ((Attr) n).getOwnerElement() : n.getParentNode()) {
            result.add(0, n);
        }
        return result;
    }

    /**
     * Text and attributes give their value, elements the text of their descendants.
     */
    public String getTextContent() throws DOMException {
        if (getNodeValue() != null) {
            return getNodeValue();
        }
        StringBuffer result = new StringBuffer();
        NodeList children = getChildNodes();
        for (int z = 0; z < children.getLength(); z ++) {
            result.append(children.item(z).getTextContent());
        }
        return result.toString();
    }

    public void setTextContent(String textContent) throws DOMException {
        throw readOnly();
    }

    public boolean isSameNode(Node other) {
        return this == other;
    }

    public String lookupPrefix(String namespaceURI) {
        return null;
    }

    public boolean isDefaultNamespace(String namespaceURI) {
        return namespaceURI == null;
    }

    public String lookupNamespaceURI(String prefix) {
        return null;
    }

    public boolean isEqualNode(Node arg) {
        if (arg == null || arg.getNodeType() != getNodeType()
                || !Objects.equals(getNodeName(), arg.getNodeName())
                || !Objects.equals(getLocalName(), arg.getLocalName())
                || !Objects.equals(getNamespaceURI(), arg.getNamespaceURI())
                || !Objects.equals(getPrefix(), arg.getPrefix())
                || !Objects.equals(getNodeValue(), arg.getNodeValue())) {
            return false;
        }
        NamedNodeMap attributes = getAttributes();
        NamedNodeMap otherAttributes = arg.getAttributes();
        if (attributes != null && otherAttributes != null) {
            if (attributes.getLength() != otherAttributes.getLength()) {
                return false;
            }
            for (int z = 0; z < attributes.getLength(); z ++) {
                Node attribute = attributes.item(z);
                if (!attribute.isEqualNode(otherAttributes.getNamedItem(attribute.getNodeName()))) {
                    return false;
                }
            }
        }
        else if (attributes != otherAttributes) {
            return false;
        }
        NodeList children = getChildNodes();
        NodeList otherChildren = arg.getChildNodes();
        if (children.getLength() != otherChildren.getLength()) {
            return false;
        }
        for (int z = 0; z < children.getLength(); z ++) {
            if (!children.item(z).isEqualNode(otherChildren.item(z))) {
                return false;
            }
        }
        return true;
    }

    public Object getFeature(String feature, String version) {
        return isSupported(feature, version) ? this : null;
    }

    /**
     * User data is not part of the tree, so it may be set on a read-only node.
     */
    public Object setUserData(String key, Object data, UserDataHandler handler) {
        if (userData == null) {
            userData = new HashMap();
        }
        return data == null ? userData.remove(key) : userData.put(key, data);
    }

    public Object getUserData(String key) {
        return userData == null ? null : userData.get(key);
    }
}
