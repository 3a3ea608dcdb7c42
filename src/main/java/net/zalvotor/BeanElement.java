package net.zalvotor;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * Base of every element of a ZalvoTor document. A subclass gives the children of its bean
 * through getChildNodes(); attributes are only added by the library itself, through
 * addBeanSpecificAttribute. Every method that would change the element is refused.
 */
public abstract class BeanElement extends BeanBaseNode implements Element {

    private final String name;
    private final BeanNamedNodeMap attributes = new BeanNamedNodeMap();

    /**
     *  Creates a new element
     *  @param owner  Document which holds this instance as node
     *  @param parent  parent node
     *  @param name  name of the element
     *  @param bean  bean object the subclass holds
     */
    public BeanElement(ZalvoTor owner, BeanBaseNode parent, String name, Object bean) {
        super(owner, parent);
        this.name = name;
    }

    /**
     * @return the element factory of the owning document
     */
    public BeanElementFactory getElementFactory() {
        return this.owner.getElementFactory();
    }

    /**
     * Adds an attribute to this element, replacing one of the same name.
     * @param name name of the attribute
     * @param value value of the attribute
     */
    public void addBeanSpecificAttribute(String name, String value) {
        this.attributes.add(name, new BeanAttr(name, value));
    }

    public short getNodeType() {
        return Node.ELEMENT_NODE;
    }

    public String getNodeName() {
        return this.name;
    }

    public String getLocalName() {
        return this.name;
    }

    public String getTagName() {
        return this.name;
    }

    public NamedNodeMap getAttributes() {
        return this.attributes;
    }

    public String getAttribute(String name) {
        Attr attribute = getAttributeNode(name);
        return attribute == null ? "" : attribute.getValue();
    }

    public Attr getAttributeNode(String name) {
        return (Attr) this.attributes.getNamedItem(name);
    }

    public boolean hasAttribute(String name) {
        return getAttributeNode(name) != null;
    }

    public String getAttributeNS(String namespaceURI, String localName) throws DOMException {
        return namespaceURI == null ? getAttribute(localName) : "";
    }

    public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException {
        return (Attr) this.attributes.getNamedItemNS(namespaceURI, localName);
    }

    public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException {
        return getAttributeNodeNS(namespaceURI, localName) != null;
    }

    public void setAttribute(String name, String value) throws DOMException {
        throw readOnly();
    }

    public void removeAttribute(String name) throws DOMException {
        throw readOnly();
    }

    public Attr setAttributeNode(Attr newAttr) throws DOMException {
        throw readOnly();
    }

    public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
        throw readOnly();
    }

    public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
        throw readOnly();
    }

    public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
        throw readOnly();
    }

    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
        throw readOnly();
    }

    public TypeInfo getSchemaTypeInfo() {
        return null;
    }

    public void setIdAttribute(String name, boolean isId) throws DOMException {
        throw readOnly();
    }

    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
        throw readOnly();
    }

    public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
        throw readOnly();
    }

    /**
     * Read-only attribute whose owner element is the enclosing element.
     */
    private class BeanAttr extends BeanBaseNode implements Attr {
        private final String name;
        private final String value;

        public BeanAttr(String name, String value) {
            super(BeanElement.this.owner, null);
            this.name = name;
            this.value = value;
        }

        public short getNodeType() {
            return Node.ATTRIBUTE_NODE;
        }

        public String getNodeName() {
            return this.name;
        }

        public String getLocalName() {
            return this.name;
        }

        public String getName() {
            return this.name;
        }

        public String getNodeValue() throws DOMException {
            return this.value;
        }

        public String getValue() {
            return this.value;
        }

        public void setValue(String value) throws DOMException {
            throw readOnly();
        }

        public boolean getSpecified() {
            return true;
        }

        public Element getOwnerElement() {
            return BeanElement.this;
        }

        public TypeInfo getSchemaTypeInfo() {
            return null;
        }

        public boolean isId() {
            return false;
        }

        /**
         * The value is given by getNodeValue; no text child is made for it.
         */
        public NodeList getChildNodes() {
            return new BeanNodeList();
        }
    }
}
