/*
 * Decides whether a bean member passes by checking up to five optional criteria: a regex or an
 * assignability test on the bean class, a regex on the member name, and a regex or an
 * assignability test on the member class. Each constructor sets the name form or the class form
 * for the bean and for the member, leaving the other of each pair null. match requires every
 * non-null criterion to hold and skips null ones, so passing nulls everywhere matches any member.
 */
package net.zalvotor;

/**
 * Simple implementation of a filter which matches class and member
 * names against regular expressions and classes by assignability
 */
public class SimpleBeanContentFilter implements BeanContentFilter {

    private final String beanClassNameFilter;
    private final Class beanClassFilter;

    private final String memberNameFilter;

    private final String memberClassNameFilter;
    private final Class memberClassFilter;

    public SimpleBeanContentFilter(String beanClassNameFilter, String memberNameFilter, String memberClassNameFilter) {
        this.beanClassNameFilter = beanClassNameFilter;
        this.beanClassFilter = null;
        this.memberNameFilter = memberNameFilter;
        this.memberClassNameFilter = memberClassNameFilter;
        this.memberClassFilter = null;
    }

    public SimpleBeanContentFilter(Class beanClassFilter, String memberNameFilter, String memberClassNameFilter) {
        this.beanClassNameFilter = null;
        this.beanClassFilter = beanClassFilter;
        this.memberNameFilter = memberNameFilter;
        this.memberClassNameFilter = memberClassNameFilter;
        this.memberClassFilter = null;
    }

    public SimpleBeanContentFilter(String beanClassNameFilter, String memberNameFilter, Class memberClassFilter) {
        this.beanClassNameFilter = beanClassNameFilter;
        this.beanClassFilter = null;
        this.memberNameFilter = memberNameFilter;
        this.memberClassNameFilter = null;
        this.memberClassFilter = memberClassFilter;
    }

    public SimpleBeanContentFilter(Class beanClassFilter, String memberNameFilter, Class memberClassFilter) {
        this.beanClassNameFilter = null;
        this.beanClassFilter = beanClassFilter;
        this.memberNameFilter = memberNameFilter;
        this.memberClassNameFilter = null;
        this.memberClassFilter = memberClassFilter;
    }

    public boolean match(Class beanClass, String memberName, Class memberClass) {
        if (beanClassNameFilter != null) {
            // String.matches must cover the whole name: "Foo" does not match "net.x.Foo", but
            // ".*Foo" does.
            if (!beanClass.getName().matches(this.beanClassNameFilter)) {
                return false;
            }
        }

        if (beanClassFilter != null) {
            // Assignability includes subclasses and implementations, so a filter of Object.class
            // accepts any bean class.
            if (!this.beanClassFilter.isAssignableFrom(beanClass)) {
                return false;
            }
        }

        if (memberNameFilter != null) {
            // With a null memberNameFilter any name passes, including names where '$' was already
            // replaced.
            if (!memberName.matches(this.memberNameFilter)) {
                return false;
            }
        }

        if (memberClassNameFilter != null) {
            if (!memberClass.getName().matches(this.memberClassNameFilter)) {
                return false;
            }
        }

        if (memberClassFilter != null) {
            // When called from BeanElementFactory.filterOK, memberClass is the runtime class of
            // the value, not the declared type, so a Map filter accepts a HashMap value.
            if (!this.memberClassFilter.isAssignableFrom(memberClass)) {
                return false;
            }
        }

        return true;
    }
}
