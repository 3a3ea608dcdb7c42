package net.zalvotor;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Read-only DOM document presenting a bean: its document element is named as given and holds
 * the bean, and the bean's members become child elements as the element factory decides.
 * Set the depth, the filters and the mappings on getElementFactory() before reading.
 */
public class ZalvoTor extends BeanBaseNode implements Document {

    private final String name;
    private final Object bean;
    private final BeanElementFactory elementFactory;
    private BeanNodeList childs;

    /**
     *  Creates a document for a bean
     *  @param name  name of the document element
     *  @param bean  bean the document element holds, not null
     */
    public ZalvoTor(String name, Object bean) {
        super(null, null);
        this.name = name;
        this.bean = bean;
        this.elementFactory = new BeanElementFactory();
        this.elementFactory.setOwner(this);
    }

    /**
     * @return the factory that makes the elements of this document
     */
    public BeanElementFactory getElementFactory() {
        return this.elementFactory;
    }

    /**
     * The document element is made on the first call and kept.
     */
    public NodeList getChildNodes() {
        if (this.childs == null) {
            this.childs = new BeanNodeList();
            this.childs.add(elementFactory.getElementForObject(this, name, bean));
        }
        return this.childs;
    }

    public Element getDocumentElement() {
        return (Element) getChildNodes().item(0);
    }

    public short getNodeType() {
        return Node.DOCUMENT_NODE;
    }

    public String getNodeName() {
        return "#document";
    }

    public String getTextContent() throws DOMException {
        return null;
    }

    public DocumentType getDoctype() {
        return null;
    }

    public DOMImplementation getImplementation() {
        return null;
    }

    public Element getElementById(String elementId) {
        return null;
    }

    public String getInputEncoding() {
        return null;
    }

    public String getXmlEncoding() {
        return null;
    }

    public boolean getXmlStandalone() {
        return false;
    }

    public String getXmlVersion() {
        return "1.0";
    }

    public boolean getStrictErrorChecking() {
        return true;
    }

    public String getDocumentURI() {
        return null;
    }

    public DOMConfiguration getDomConfig() {
        return null;
    }

    /**
     * The document is always normalized.
     */
    public void normalizeDocument() {
    }

    public Element createElement(String tagName) throws DOMException {
        throw readOnly();
    }

    public DocumentFragment createDocumentFragment() {
        throw readOnly();
    }

    public Text createTextNode(String data) {
        throw readOnly();
    }

    public Comment createComment(String data) {
        throw readOnly();
    }

    public CDATASection createCDATASection(String data) throws DOMException {
        throw readOnly();
    }

    public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
        throw readOnly();
    }

    public Attr createAttribute(String name) throws DOMException {
        throw readOnly();
    }

    public EntityReference createEntityReference(String name) throws DOMException {
        throw readOnly();
    }

    public Node importNode(Node importedNode, boolean deep) throws DOMException {
        throw readOnly();
    }

    public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
        throw readOnly();
    }

    public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
        throw readOnly();
    }

    public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
        throw readOnly();
    }

    public void setXmlVersion(String xmlVersion) throws DOMException {
        throw readOnly();
    }

    public void setStrictErrorChecking(boolean strictErrorChecking) {
        throw readOnly();
    }

    public void setDocumentURI(String documentURI) {
        throw readOnly();
    }

    public Node adoptNode(Node source) throws DOMException {
        throw readOnly();
    }

    public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
        throw readOnly();
    }
}
