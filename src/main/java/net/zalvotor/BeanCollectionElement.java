package net.zalvotor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import org.w3c.dom.NodeList;

/**
 * BeanElement which is returned for java.util.Collection, java.util.Enumeration
 * and Object[]: each item becomes a child element named "element".
 */
public class BeanCollectionElement extends BeanElement {

    private static final String ELEMENT_ELEMENT_NAME = "element";

    /**
     *  The bean object this wrapper is holding
     */
    private final Object bean;

    private BeanNodeList childs;

    /**
     *  Creates a new instance of BeanCollectionElement
     *  @param owner  Document which holds this instance as node
     *  @param parent  parent node
     *  @param name  name of current node
     *  @param bean  Collection, Enumeration or Object[] to hold
     */
    public BeanCollectionElement(ZalvoTor owner, BeanBaseNode parent, String name, Object bean) {
        super(owner, parent, name, bean);
        if (!(bean instanceof Collection || bean instanceof Enumeration || bean instanceof Object[])) {
            throw new IllegalArgumentException("Given base object for collection element is not of type Collection, Enumeration or Object[]!");
        }

        this.bean = bean;
    }

    /**
     * Children are built once, one "element" child per non-null item in iteration order, so an
     * Enumeration is read only once.
     */
    public NodeList getChildNodes() {
        if (this.childs == null) {
            this.childs = new BeanNodeList();

            Iterator i;
            if (bean instanceof Collection) {
                i = ((Collection) bean).iterator();
            }
            else if (bean instanceof Enumeration) {
                i = Collections.list((Enumeration) bean).iterator();
            }
            else {
                i = Arrays.asList((Object[]) bean).iterator();
            }

            Object item;
            BeanElement elem;
            BeanElement prev = null;
            BeanElementFactory factory = getElementFactory();

            while (i.hasNext()) {
                item = i.next();
                if (item != null && factory.filterOK(this, bean, ELEMENT_ELEMENT_NAME, item)) {
                    elem = factory.getElementForObject(this, ELEMENT_ELEMENT_NAME, item);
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
