/*
 * Wraps a simple value as an element whose single child is a text node holding the value as a
 * string. getChildNodes builds that one-item list on first call and caches it, and getText picks
 * the conversion by the value's runtime type. The inner text node is read-only: each mutating Text
 * method throws NO_MODIFICATION_ALLOWED_ERR, and it reports no attributes and no children.
 */
package net.zalvotor;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Implementation of a BeanElement which is returned for all objects whose are of
 * type string or java.lang.Number of derivates. Those element don't have any childs.
 * The entire object data is just returned via the {@link Text} class which is
 * internally returned by this element.
 */
public class BeanSimpleTypeElement extends BeanElement {

    private final Object bean;
    /**
     * Null until the first getChildNodes call, then the cached list with one text node.
     */
    private BeanNodeList childs;

    public BeanSimpleTypeElement(ZalvoTor owner, BeanBaseNode parent, String name, Object bean) {
        super(owner, parent, name, bean);
        this.bean = bean;
    }

    public NodeList getChildNodes() {
        if (this.childs == null) {
            this.childs = new BeanNodeList();
            // The text is computed once here, so the child keeps the string from the moment it was
            // built.
            this.childs.add(new BeanTextNode(this.owner, this, getText()));
        }
        return this.childs;
    }


    /**
     * Type checks run in order and the first match wins: null gives an empty string, a String is
     * returned as is, and anything unlisted uses toString, so Integer 42 gives "42" and
     * Boolean.TRUE gives "true".
     */
    private String getText() {
        if (this.bean == null) {
            return "";
        }
        else if (this.bean instanceof String) {
            return (String) this.bean;
        }
        else if (this.bean instanceof Byte) {
            byte[] b = new byte[1];
            b[0] = ((Byte) this.bean).byteValue();
            // new String(byte[]) decodes with the platform default charset, so the resulting text
            // can differ between platforms.
            return new String(b);
        }
        else if (this.bean instanceof Byte[]) {
            // Each Byte is unboxed into a primitive array of the same length, then decoded in one
            // step like the single-byte case.
            Byte[] bbeans = (Byte[]) this.bean;
            byte[] bytes = new byte[bbeans.length];
            for (int z = 0; z < bbeans.length; z ++) {
                bytes[z] = bbeans[z].byteValue();
            }
            return new String(bytes);
        }
        else if (this.bean instanceof Character[]) {
            // Character entries are unboxed one by one, so an array of 'h' and 'i' yields "hi".
            Character[] cbeans = (Character[]) this.bean;
            char[] chars = new char[cbeans.length];
            for (int z = 0; z < cbeans.length; z ++) {
                chars[z] = cbeans[z].charValue();
            }
            return new String(chars);
        }
        else {
            return this.bean.toString();
        }
    }

    /**
     * Non-static inner class; it passes the owner and this element as parent to BeanBaseNode.
     */
    private class BeanTextNode extends BeanBaseNode implements Text {
        private final String text;

        public BeanTextNode(ZalvoTor owner, BeanBaseNode parent, String text) {
            super(owner, parent);
            this.text = text;
        }

        public Text splitText(int offset) throws DOMException {
            throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Document is not able to be modified. Please use only read-only!");
        }

        public int getLength() {
            return this.text.length();
        }

        public void deleteData(int offset, int count) throws DOMException {
            throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Document is not able to be modified. Please use only read-only!");
        }

        /**
         * Delegates to getNodeValue, which returns the stored text.
         */
        public String getData() throws DOMException {
            return getNodeValue();
        }

        /**
         * A range reaching past the end is clipped: for "abc", substringData(1, 5) is "bc". A
         * negative offset or count, or an offset past the end, raises INDEX_SIZE_ERR.
         */
        public String substringData(int offset, int count) throws DOMException {
            try {
                return this.text.substring(offset, offset + Math.min(count, this.text.length() - offset));
            }
            catch (IndexOutOfBoundsException ex) {
                throw new DOMException(DOMException.INDEX_SIZE_ERR, ex.getMessage());
            }
        }

        public void replaceData(int offset, int count, String arg) throws DOMException {
            throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Document is not able to be modified. Please use only read-only!");
        }

        public void insertData(int offset, String arg) throws DOMException {
            throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Document is not able to be modified. Please use only read-only!");
        }

        public void appendData(String arg) throws DOMException {
            throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Document is not able to be modified. Please use only read-only!");
        }

        public void setData(String data) throws DOMException {
            throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Document is not able to be modified. Please use only read-only!");
        }

        public short getNodeType() {
            return Node.TEXT_NODE;
        }

        public boolean hasAttributes() {
            return false;
        }

        /**
         * Consistent with getChildNodes, which returns a fresh empty list on each call.
         */
        public boolean hasChildNodes() {
            return false;
        }

        /**
         * Returns "#text", the same value as the node name.
         */
        public String getLocalName() {
            return getNodeName();
        }

        public String getNodeName() {
            return "#text";
        }

        public String getNodeValue() throws DOMException {
            return this.text;
        }

        public org.w3c.dom.NamedNodeMap getAttributes() {
            return null;
        }

        public org.w3c.dom.Node getFirstChild() {
            return null;
        }

        public org.w3c.dom.Node getLastChild() {
            return null;
        }

        /**
         * Returns only this node's text, because it has no adjacent text siblings to join.
         */
        public String getWholeText() {
            return this.text;
        }

        public boolean isElementContentWhitespace() {
            return false;
        }

        public Text replaceWholeText(String content) throws DOMException {
            throw readOnly();
        }

        public org.w3c.dom.NodeList getChildNodes() {
            return new BeanNodeList();
        }
    }
}
