package net.zalvotor;

import org.w3c.dom.NodeList;

/**
 *  Default implementation of a BeanElement which handles all
 *  requests of a BeanElement itself.
 */
public class BeanObjectElement extends BeanElement {

    /**
     *  The bean object this wrapper is holding
     */
    private final Object bean;

    private NodeList childs;

    /**
     *  Creates a new instance of BeanObjectElement
     *  @param owningDocument  Document which holds this instance as node
     *  @param parent  parent node
     *  @param nodeName  name of current node
     *  @param bean  bean object to hold
     */
    public BeanObjectElement(ZalvoTor owningDocument, BeanBaseNode parent, String nodeName, Object bean) {
        super(owningDocument, parent, nodeName, bean);

        this.bean = bean;
    }

    /**
     *  Evaluates childs of the current node
     * @see org.w3c.dom.Node#getChildNodes()
     */
    public NodeList getChildNodes() {
        // Children are evaluated on the first call and cached, so later changes to the bean's
        // members are not reflected in the returned list.
        if (childs == null) {
            childs = getElementFactory().evaluateChilds(this, bean);
        }

        return childs;
    }
}
