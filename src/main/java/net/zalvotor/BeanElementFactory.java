package net.zalvotor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class offers function to get BeanElement-derived instances according
 * to the given objects and request criterias.
 * Per default there are entries for the types java.util.Collection,
 * java.util.Enumeration, java.lang.String, java.lang.Boolean and java.lang.Number.
 * If an element for an item must be returned which has no specific entry in the element
 * factory, it will be returned as BeanObjectElement.
 *
 * If required, further required entries can be added using the
 * addElementMapping(Class, Class) - Method.
 */
public class BeanElementFactory {

    private List elementMappings;
    private Mapping defaultMapping;

    private List includeFilters;
    private List excludeFilters;
    private ZalvoTor owner;

    /**
     * The default of 0 makes filterOK reject every child of a non-null node until setMaxDepth is
     * called.
     */
    private int maxDepth;
    
    /**
     * These Class objects are loaded once on first use and shared by all factories.
     */
    static Class beanObjectElementClass;

    /**
     * Each call to addElementMapping puts its mapping in front of the earlier ones, so the
     * mappings below are searched in reverse order, StringBuffer first and Collection last. This
     * keeps Byte[] and Character[] ahead of Object[], which they are also assignable to. Adding
     * Object[] after them would turn byte and character arrays into collections.
     */
    protected BeanElementFactory() {
        if (beanObjectElementClass == null) {
            beanObjectElementClass = loadClass("net.zalvotor.BeanObjectElement");
        }
        defaultMapping = new Mapping(null, beanObjectElementClass);

        elementMappings = new Vector();
        if (collectionClass == null) {
            collectionClass = loadClass("java.util.Collection");
        }
        if (beanCollectionElementClass == null) {
            beanCollectionElementClass = loadClass("net.zalvotor.BeanCollectionElement");
        }
        addElementMapping(collectionClass, beanCollectionElementClass);

        if (enumerationClass == null) {
            enumerationClass = loadClass("java.util.Enumeration");
        }
        addElementMapping(enumerationClass, beanCollectionElementClass);

        if (objectArrayClass == null) {
            objectArrayClass = loadClass("[Ljava.lang.Object;");
        }
        addElementMapping(objectArrayClass, beanCollectionElementClass);

        if (mapClass == null) {
            mapClass = loadClass("java.util.Map");
        }
        if (beanMapElementClass == null) {
            beanMapElementClass = loadClass("net.zalvotor.BeanMapElement");
        }
        addElementMapping(mapClass, beanMapElementClass);

        if (booleanClass == null) {
            booleanClass = loadClass("java.lang.Boolean");
        }
        if (beanSimpleTypeElementClass == null) {
            beanSimpleTypeElementClass = loadClass("net.zalvotor.BeanSimpleTypeElement");
        }
        addElementMapping(booleanClass, beanSimpleTypeElementClass);

        if (numberClass == null) {
            numberClass = loadClass("java.lang.Number");
        }
        addElementMapping(numberClass, beanSimpleTypeElementClass);

        if (characterClass == null) {
            characterClass = loadClass("java.lang.Character");
        }
        addElementMapping(characterClass, beanSimpleTypeElementClass);

        if (byteObjectArrayClass == null) {
            byteObjectArrayClass = loadClass("[Ljava.lang.Byte;");
        }
        addElementMapping(byteObjectArrayClass, beanSimpleTypeElementClass);

        if (characterObjectArrayClass == null) {
            characterObjectArrayClass = loadClass("[Ljava.lang.Character;");
        }
        addElementMapping(characterObjectArrayClass, beanSimpleTypeElementClass);

        if (stringClass == null) {
            stringClass = loadClass("java.lang.String");
        }
        addElementMapping(stringClass, beanSimpleTypeElementClass);

        if (stringBufferClass == null) {
            stringBufferClass = loadClass("java.lang.StringBuffer");
        }
        addElementMapping(stringBufferClass, beanSimpleTypeElementClass);
    }

    /**
     * Evaluate the childs for the given bean and return them as list.
     * @param node Parent of the childs to create
     * @param bean bean to return childs for
     * @return list of childs
     */
    public BeanNodeList evaluateChilds(BeanBaseNode node, Object bean) {
        // Public fields come first, then qualifying public methods, each in the order reflection
        // reports them, which the JVM does not fix. Members whose value is null produce no child.
        // A null bean yields an empty list.
        BeanNodeList elements = new BeanNodeList();
        List members = new Vector();
        Object memberValue;
        String memberName;

        if (bean == null) {
            return elements;
        }

        Field[] fields = bean.getClass().getFields();
        for (int z = 0; z < fields.length; z ++) {
            members.add(fields[z]);
        }

        Method[] methods = bean.getClass().getMethods();
        for (int z = 0; z < methods.length; z ++) {
            if (isValidCallMethod(methods[z])) {
                members.add(methods[z]);
            }
        }

        BeanElement previous = null;
        BeanElement element;
        for (Iterator i = members.iterator(); i.hasNext();) {
            Object o = i.next();
            try {
                if (o instanceof Field) {
                    Field field = (Field) o;
                    memberName = validName(field.getName());

                    memberValue = field.get(bean);
                }
                else {
                    Method method = (Method) o;
                    memberName = validName(method.getName());
                    try {
                        memberValue = method.invoke(bean, null);
                    }
                    catch (Throwable t) {
                        memberValue = null;
                    }
                }

                if (memberValue != null) {
                    if (filterOK(node, bean, memberName, memberValue)) {
                        element = getElementForObject(node, memberName, memberValue);
                        elements.add(element);
                        // Children are linked as siblings in both directions, in the order they
                        // are added.
                        if (previous != null) {
                            element.setPreviousSibling(previous);
                            previous.setNextSibling(element);
                        }
                        previous = element;
                    }
                }
            }
            catch (Exception e) {
                System.err.println("Error accessing class member \"" + o +
                    "\" in class " + bean.getClass().getName() + ": " + e);
                e.printStackTrace();
            }
        }

        return elements;
    }

    /**
     * Return the most specific BeanElement for the given object which can be
     * found in the element factory.
     * @param node Node which should be parent of the now returned node
     * @param name name of the element to create
     * @param obj object to return the beanelement for
     * @return BeanElement specific for the given object
     */
    public BeanElement getElementForObject(BeanBaseNode node, String name, Object obj) {
        // The first mapping whose match class is assignable from the object's runtime class wins.
        // A handler needs a public constructor taking (ZalvoTor, BeanBaseNode, String,
        // Object). If construction fails, the error is logged and the search continues with the
        // next matching mapping, then the default. Null is returned only when the default handler
        // fails too. obj must not be null.
        Mapping mapping;
        Constructor c;
        Class[] constructorParams = new Class[]{
            ZalvoTor.class,
            BeanBaseNode.class,
            String.class,
            Object.class
        };
        Object[] params = new Object[]{
            owner,
            node,
            name,
            obj
        };

        for (Iterator i = this.elementMappings.iterator(); i.hasNext();) {
            mapping = (Mapping) i.next();
            if (mapping.getMatch().isAssignableFrom(obj.getClass())) {
                try {
                    c = mapping.getHandler().getConstructor(constructorParams);
                    return (BeanElement) c.newInstance(params);
                }
                catch (Exception ex) {
                    System.err.println("Unable to create element of type " + mapping.getHandler().getName() + ": " + ex);
                    ex.printStackTrace();
                }
            }
        }

        try {
            c = defaultMapping.getHandler().getConstructor(constructorParams);
            return (BeanElement) c.newInstance(params);
        }
        catch (Exception ex) {
            System.err.println("Unable to create element of type " + defaultMapping.getHandler().getName());
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Only getter-like methods are called: no parameters, a return value, and a public declaring
     * class. Invoking a method whose declaring class is not public fails with
     * IllegalAccessException. Class.newInstance and clone are skipped because calling them creates
     * new objects.
     */
    private boolean isValidCallMethod(Method method) {
        if (method.getParameterTypes().length > 0)
            return false;

        if (method.getReturnType().getName().equals("void"))
            return false;

        if (!Modifier.isPublic(method.getDeclaringClass().getModifiers()))
            return false;

        if (method.getName().equals("newInstance") &&
            method.getDeclaringClass().getName().equals("java.lang.Class"))
            return false;

        if (method.getName().equals("clone"))
            return false;

        return true;
    }

    /**
     * Adds new preferred elements to the factory which should be preferred above
     * all previous set items when the given objects are checked.
     * If the given match class is null, the handler class is used as default class and
     * all previously set default mappings are discarded.
     * @param matchClass class or interface to match the given objects against
     * @param handlerClass the class which is to use if the given type matches
     */
    public void addElementMapping(Class matchClass, Class handlerClass) throws IllegalArgumentException {
        // The handler must be a concrete BeanElement subclass. The four-argument constructor that
        // getElementForObject needs is not checked here.
        if (handlerClass == null) {
            throw new IllegalArgumentException("Handler class must not be null!");
        }
        if (!BeanElement.class.isAssignableFrom(handlerClass)) {
            throw new IllegalArgumentException("Handler class \"" + handlerClass.getName() + "\" is not of type BeanElement!");
        }
        if (Modifier.isAbstract(handlerClass.getModifiers())) {
            throw new IllegalArgumentException("Handler class \"" + handlerClass.getName() + "\" must not be abstract!");
        }

        if (matchClass == null) {
            // replace default mapping.
            this.defaultMapping = new Mapping(null, handlerClass);
            return;
        }

        // A new list is built instead of inserting at index 0, so an iteration already running
        // over the previous list is not disturbed. The new mapping is placed first and so takes
        // precedence over all earlier ones.
        List previousMappings = elementMappings;
        elementMappings = new Vector(previousMappings.size() + 1);
        elementMappings.add(new Mapping(matchClass, handlerClass));
        elementMappings.addAll(previousMappings);
    }

    /**
     * Internal data structure for handling differences between matching
     * classes and handling classes.
     */
    private class Mapping {
        private Class match;
        private Class handler;

        public Mapping(Class match, Class handler) {
            this.match = match;
            this.handler = handler;
        }

        public Class getHandler() {
            return this.handler;
        }

        public Class getMatch() {
            return this.match;
        }
    }

    protected void setOwner(ZalvoTor document) {
        this.owner = document;
    }

    /**
     * Sets maximum depth into the tree for elements to be created
     * @param depth max depth into tree
     */
    public void setMaxDepth(int depth) {
        this.maxDepth = depth;
    }

    /**
     * Add an include filter to match parameters during adding
     * new childs
     * @param contentFilter filter to add
     */
    public void addIncludeFilter(BeanContentFilter contentFilter) {
        if (includeFilters == null) {
            includeFilters = new Vector();
        }
        includeFilters.add(contentFilter);
    }

    /**
     * Add an exclude filter to match parameters during adding
     * new childs
     * @param contentFilter filter to add
     */
    public void addExcludeFilter(BeanContentFilter contentFilter) {
        if (excludeFilters == null) {
            excludeFilters = new Vector();
        }
        excludeFilters.add(contentFilter);
    }

    /**
     * Depth is checked before any filter. One unit of maxDepth is used for node and one for each
     * of its ancestors. With maxDepth 2, a node whose parent is the root passes, and a node one
     * level deeper is rejected. A null node always passes the depth check.
     */
    public boolean filterOK(BeanBaseNode node, Object bean, String name, Object value) {
        int d = maxDepth;

        BeanBaseNode n = node;
        while (n != null) {
            n = n.parent;
            if (d-- <= 0) {
                return false; // maximum depth reached
            }
        }
        BeanContentFilter filter;

        // If any include filter is registered, the exclude filters are never consulted, and a
        // member is kept only if some include filter matches it. value must not be null, since its
        // class is passed to every filter.
        if (includeFilters != null) {
            for (Iterator i = includeFilters.iterator(); i.hasNext();) {
                filter = (BeanContentFilter) i.next();
                if (filter.match(bean.getClass(), name, value.getClass())) {
                    return true;
                }
            }

            return false;
        }
        else if (excludeFilters != null) {
            for (Iterator i = excludeFilters.iterator(); i.hasNext();) {
                filter = (BeanContentFilter) i.next();
                if (filter.match(bean.getClass(), name, value.getClass())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Every '$' becomes '_', so "this$0" becomes "this_0"; '$' is not allowed in XML names.
     */
    private String validName(String name) {
        String result = name;

        while (result.indexOf("$") != -1) {
            result = result.replace('$', '_');
        }

        return result;
    }

    /**
     * A missing class surfaces as NoClassDefFoundError, an Error that callers catching Exception
     * do not intercept.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class collectionClass;
    static Class beanCollectionElementClass;
    static Class enumerationClass;
    static Class objectArrayClass;
    static Class mapClass;
    static Class beanMapElementClass;
    static Class booleanClass;
    static Class beanSimpleTypeElementClass;
    static Class numberClass;
    static Class characterClass;
    static Class byteObjectArrayClass;
    static Class characterObjectArrayClass;
    static Class stringClass;
    static Class stringBufferClass;
}
