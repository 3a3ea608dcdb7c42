package net.zalvotor;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.NodeList;

/**
 * BeanElement which is returned whenever childs of an element derived
 * from java.util.Map have to be returned in a DOM-based form.
 */
public class BeanMapElement extends BeanElement {

    private static final String ELEMENT_ELEMENT_NAME = "element";
    private static final String KEY_ATTRIBUTE_NAME = "key";

    /**
     *  The bean object this wrapper is holding
     */
    private final Map bean;

    private BeanNodeList childs;

    public BeanMapElement(ZalvoTor owner, BeanBaseNode parent, String name, Object bean) {
        super(owner, parent, name, bean);
        if (!(bean instanceof Map)) {
            throw new IllegalArgumentException("Given base object for map element is not of type Map!");
        }

        this.bean = (Map) bean;
    }

    /**
     * Children are built once. First come the map object's own public members, then one "element"
     * child per key holding a non-null value, with key.toString() as its "key" attribute. The
     * entries follow the last member child, in keySet iteration order.
     */
    public NodeList getChildNodes() {
        if (this.childs == null) {
            this.childs = getElementFactory().evaluateChilds(this, bean);

            Object key;
            Object value;
            BeanElement elem;
            BeanElement prev;
            BeanElementFactory factory = getElementFactory();

            Iterator i = bean.keySet().iterator();

            if (childs.getLength() > 0) {
                prev = (BeanElement) childs.item(childs.getLength() - 1);
            }
            else {
                prev = null;
            }

            while (i.hasNext()) {
                key = i.next();
                value = bean.get(key);
                if (value != null && factory.filterOK(this, bean, ELEMENT_ELEMENT_NAME, value)) {

                    elem = factory.getElementForObject(this, ELEMENT_ELEMENT_NAME, value);
                    elem.addBeanSpecificAttribute(KEY_ATTRIBUTE_NAME, key.toString());
                    childs.add(elem);
                    
                    if (prev != null) {
                        elem.setPreviousSibling(prev);
                        prev.setNextSibling(elem);
                    }
                    prev = elem;
                }
            }
        }
        return this.childs;
    }
}
